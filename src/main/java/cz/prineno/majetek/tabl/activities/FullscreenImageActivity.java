/*
 * Shows the photo stored for one item full screen, reading the item number from the launching
 * intent and loading the file found through DataExporter.
 */
package cz.prineno.majetek.tabl.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.sync.DataExporter;

import java.io.File;

public class FullscreenImageActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_image);
		int item = getIntent().getIntExtra(Constants.ARG_ITEM_ID, -1);
		// A missing extra defaults to -1, so an absent or negative id, or a photo file that does
		// not exist, leaves the layout's own image in place.
		if(item >= 0) {
			File image = DataExporter.getPhotoFile(this, item);
			if(image.exists()) {
				ImageView view = (ImageView)findViewById(R.id.imageView);
				view.setImageURI(Uri.fromFile(image));
			}
		}
	}
}
