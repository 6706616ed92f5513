/*
 * Shows one item's details from the content provider and manages its photo. The view is inflated
 * and a loader is started for the item named in the arguments. When the row arrives,
 * onLoadFinished fills the labels, stores the item's numeric ID and derives the photo file from
 * it, so itemID and photoFile stay null until then. Tapping the image shows an existing photo full
 * screen or starts the camera, a long press always retakes it, and a successful capture redraws
 * the image.
 */
package cz.prineno.majetek.tabl.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.prineno.lib.lang.UtilsString;
import cz.prineno.majetek.tabl.BaseFragment;
import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.activities.FullscreenImageActivity;
import cz.prineno.majetek.tabl.sync.DataExporter;

import java.io.File;
import java.util.Date;

public class ItemFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int INTENT_PHOTO = 1;
	private View rootView;
	private File photoFile;
	private Integer itemID;

	/**
	 * Keeps the ID for the full-screen viewer and derives the photo path from it; both image
	 * handlers and onActivityResult use the file set here.
	 */
	public void setItemID(int itemID) {
		this.itemID = itemID;		
		photoFile = DataExporter.getPhotoFile(getActivity(), itemID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void takePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Goes on only when some installed activity handles image capture; otherwise a toast says
		// the device has no camera.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoDir = photoFile.getParentFile();
			// The photo folder must exist before the camera app writes into it. mkdirs is tried
			// only when the folder is missing, and if it fails a toast is shown instead of
			// starting the camera.
			if (!photoDir.isDirectory() && !photoDir.mkdirs()) {
				Toast.makeText(getActivity(),
						"Nelze vytvořit adresář pro fotografie.", 5000).show();
			} else {
				// The camera app writes the image straight to photoFile, so onActivityResult
				// reloads that file instead of reading the result data.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, INTENT_PHOTO);
			}
		} else {
			Toast.makeText(getActivity(), "Zařízení nedisponuje fotoaparátem.", 5000).show();
		}			
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.item, container, false);
		// The loader reads the item ID from the fragment arguments in onCreateLoader, so they must
		// hold ARG_ITEM.
		getLoaderManager().initLoader(Constants.LOADER_ITEM, getArguments(), this);
		
		ImageView imageView = (ImageView) rootView.findViewById(R.id.imgPhoto);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// An existing photo opens full screen by item ID; without one, a tap starts the
				// camera.
				if (photoFile.exists()) {
					Intent intent = new Intent(getActivity(), FullscreenImageActivity.class);
					intent.putExtra(Constants.ARG_ITEM_ID, itemID);
					startActivity(intent);
				} else {
					takePicture();
				}
			}
		});
		imageView.setLongClickable(true);
		// A long press always takes a new photo at the same path; returning true consumes the
		// press so no click follows.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				takePicture();
				return true;
			}
		});
		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Uses the fragment arguments rather than args. A missing or negative item ID stops here
		// with an exception.
		Bundle arguments = getArguments();
        if (arguments == null) {
        	arguments = new Bundle();
        }
        Loader<Cursor> loader;
		switch (id) {
		case Constants.LOADER_ITEM:
			long item = arguments.getLong(Constants.ARG_ITEM, -1);
			if (item < 0) {
				throw new RuntimeException("Item ID is missing");
			}
			loader = new CursorLoader(getActivity(),
					Uri.parse("content://cz.prineno.majetek.provider/items/" + item), null,
					null, null, null);
			break;
		default:
			throw new IllegalArgumentException("unknown loader id: " + id);
		}
		return loader;
	}
	
	private void setText(int view, String text) {
		// Labels absent from the inflated layout are skipped instead of failing.
		TextView lblView = (TextView) rootView.findViewById(view);
		if (lblView != null)
			lblView.setText(text);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor leaves every label and the photo unchanged.
		if (cursor.moveToFirst()) {
			setText(R.id.lblCode, UtilsString.trim(cursor.getString(1)));
			setText(R.id.lblEan, UtilsString.trim(cursor.getString(3)));
			setText(R.id.lblSN, UtilsString.trim(cursor.getString(5)));
			// Column 6 holds milliseconds since the epoch and is formatted with the device's date
			// format.
			setText(R.id.lblAcquired, DateFormat
					.getDateFormat(getActivity()).format(
							new Date(cursor.getLong(6))));
			setText(R.id.lblUnitPrice, cursor.getString(7));
			setText(R.id.lblTotalCount, cursor.getString(8));
			setText(R.id.lblRoomCount, cursor.getString(10));
			setText(R.id.lblKind, cursor.getString(12));
			
			// Column 13 is the numeric ID that names the photo file; it must be set before the
			// existence check below.
			setItemID(cursor.getInt(13));
			if (photoFile.exists()) {
				ImageView imageView = (ImageView) rootView.findViewById(R.id.imgPhoto);
				imageView.setImageURI(Uri.fromFile(photoFile));
			}

			// Column 4, trimmed, becomes the action bar title.
			getParentActivity().getActionBar().setTitle(
					UtilsString.trim(cursor.getString(4)));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Before the item has loaded, photoFile is still null; onLoadFinished then shows the photo.
	    if (requestCode == INTENT_PHOTO && resultCode == Activity.RESULT_OK && photoFile != null){
	    	ImageView imageView = (ImageView) rootView.findViewById(R.id.imgPhoto);
	    	// Clearing first makes the ImageView decode the file again; setting the same URI it
	    	// already shows is ignored, so the new photo would not appear.
	    	imageView.setImageURI(null);
	    	imageView.setImageURI(Uri.fromFile(photoFile));
	    	imageView.invalidate();

	    } else {
	        // Any other request, or a cancelled capture, goes to the base fragment.
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
