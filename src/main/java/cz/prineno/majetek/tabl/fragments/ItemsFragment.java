/*
 * Lists items, optionally narrowed by room, kind, search text and button filters, and handles
 * barcode scans for them. A scan inside a room counts the item through incrementCount, which
 * raises an existing room record by one or inserts a new record, and then opens the item. A scan
 * without a room only looks the item up through findItem. Both helpers are static and take a beep
 * flag; the tone reports not found, below, exactly at or over the expected count, and the row
 * colours show the same comparison.
 */
package cz.prineno.majetek.tabl.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.prineno.majetek.tabl.BaseListFragment;
import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.SoundBeeper;
import cz.prineno.majetek.tabl.activities.ItemRecordActivity;

import java.util.Date;

public class ItemsFragment extends BaseListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null
				&& arguments.containsKey(Constants.ARG_ROOM_NAME)) {
			// A room name in the arguments becomes the activity title.
			getActivity().setTitle(arguments.getString(Constants.ARG_ROOM_NAME));
		}
		SoundBeeper.prepare(getActivity());
	}

	@Override
	protected void receiveEan(String ean) {
		try {
			Bundle arguments = getArguments();
			if (arguments == null) {
				arguments = new Bundle();
			}
			long room = arguments.getLong(Constants.ARG_ROOM, -1);
			// A room of -1 means none. With a room, a scan counts the item there; without one, it
			// is only looked up. A miss in either case shows a toast.
			if (room > -1) {
				IncrementCountResult result = incrementCount(getActivity(), ean, room, null, null, true);
				if (result.isFound()) {
					openItem(result.getItem());
				} else {
					Toast.makeText(getActivity(), "Karta nebyla nalezena", 2000).show();
				}
			} else {
				FindItemResult result = findItem(getActivity(), ean, true);
				if (result.isFound()) {
					openItem(result.getId());
				} else {
					Toast.makeText(getActivity(), "Karta nebyla nalezena", 2000).show();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing room row in incrementCount, is shown as a toast
			// rather than thrown.
			Toast.makeText(getActivity(), e.toString(), 2000).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		TextView categoryLabel = (TextView) v
				.findViewById(R.id.list_category_label);
		// The shared list layout's category label reads as item kinds here.
		categoryLabel.setText(R.string.items_kind);
		return v;
	}

	@Override
	protected View createItemView(Context context, Cursor cursor,
			ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(
				R.layout.item_row, parent, false);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.column_item)).setText(cursor
				.getString(1));
		((TextView) view.findViewById(R.id.column_name))
				.setText(cursor.getString(3));
		((TextView) view.findViewById(R.id.column_expectedCount))
				.setText(cursor.getInt(4) + "x");
		// The kind and actual-count columns are filled only when the row layout contains them.
		TextView kindLabel = (TextView) view.findViewById(R.id.column_kindName);
		if (kindLabel != null)
			kindLabel.setText(cursor.getString(7));
		TextView actualAmount = (TextView) view
				.findViewById(R.id.column_actualCount);
		if (actualAmount != null) {
			int expected = cursor.getInt(4);
			int actual = cursor.getInt(5);
			actualAmount.setText(actual + "x");
			// The background reports the count: red when over the expected count (for example 3 of
			// 2), green when exact, blue when under with column 8 set, and 0 clears the colour
			// otherwise.
			if (actual > expected) {
				view.setBackgroundColor(getResources().getColor(
						R.color.lightRed1));
			} else if (actual == expected) {
				view.setBackgroundColor(getResources().getColor(
						R.color.lightGreen1));
			} else if (!cursor.isNull(8)) {
				view.setBackgroundColor(getResources().getColor(
						R.color.lightBlue1));
			} else {
				view.setBackgroundColor(0);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader;
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		switch (id) {
		// The category loader loads kinds, the item loader the item list and the stats loader the
		// stats. A room of -1 falls back to the unscoped URIs.
		case Constants.LOADER_CATEGORY:
			long room = arguments.getLong(Constants.ARG_ROOM, -1);
			if (room > -1)
				loader = new CursorLoader(getActivity(), Uri.parse("content://cz.prineno.majetek.provider/"
						+ "rooms/" + room + "/kinds"), null, null, null, null);
			else
				loader = new CursorLoader(getActivity(), Uri.parse("content://cz.prineno.majetek.provider/"
						+ "kinds"), null, null, null, null);
			break;
		case Constants.LOADER_ITEM:
			room = arguments.getLong(Constants.ARG_ROOM, -1);
			// Room comes from the fragment arguments, but category and search come from the loader
			// args. The search string is passed as the selection and the button states as its
			// arguments; for example, room 7 with kind 3 gives rooms/7/kinds/3/items.
			long category = args.getLong(Constants.ARG_LIST_CATEGORY, -1);
			String search = args.getString(Constants.ARG_LIST_SEARCH);
			String[] buttonStates = getButtonStates();
			if (room > -1) {
				if (category > -1) {
					loader = new CursorLoader(getActivity(), Uri
							.parse("content://cz.prineno.majetek.provider/"
								+ "rooms/"
								+ room
								+ "/kinds/"
								+ category 
								+ "/items"),
							null, search, buttonStates, null);

				} else {
					loader = new CursorLoader(getActivity(), Uri
							.parse("content://cz.prineno.majetek.provider/"
									+ "rooms/"
									+ room
									+ "/items"),
							null, search, buttonStates, null);
				}
			} else {
				if (category > -1) {
					loader = new CursorLoader(getActivity(), Uri
							.parse("content://cz.prineno.majetek.provider/"
								+ "kinds/"
								+ category
								+ "/items"),
							null, search, buttonStates, null);

				} else {
					loader = new CursorLoader(getActivity(),
							Uri.parse("content://cz.prineno.majetek.provider/" + "items"), null,
							search, buttonStates, null);
				}
			}
			break;
		case Constants.LOADER_STATS:
			room = arguments.getLong(Constants.ARG_ROOM, -1);
			if (room > -1)
				loader = new CursorLoader(getActivity(), Uri.parse("content://cz.prineno.majetek.provider/"
						+ "rooms/" + room + "/stats"), null, null, null, null);
			else
				loader = new CursorLoader(getActivity(),
						Uri.parse("content://cz.prineno.majetek.provider/" + "stats"), null, null,
						null, null);
			break;
		default:
			throw new IllegalArgumentException("unknown loader id: " + id);
		}
		return loader;
	}
	
	public static void openItem(Context context, long id, Long room) {
		Intent intent = new Intent(context, ItemRecordActivity.class);
		intent.putExtra(Constants.ARG_ITEM, id);
		// With a room, the record screen is scoped to it, and CLEAR_TOP clears any activities
		// above an ItemRecordActivity already in the task.
		if (room != null) {
			intent.putExtra(Constants.ARG_ROOM, room);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
        context.startActivity(intent);
	}
	
	private void openItem(long id) {
		Bundle args = getArguments();
		Long room = null;
		if (args != null) {
			room = args.getLong(Constants.ARG_ROOM, -1);
		}
		// getLong gives -1 when no room is set; that value becomes null so the item opens
		// unscoped.
		if (room != null && room.equals(-1L)) {
			room = null;
		}
		openItem(getActivity(), id, room);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		openItem(id);
	}
	
	/**
	 * Outcome of an EAN lookup; every field stays null when no item matched.
	 */
	public static class FindItemResult {
		
		private Long id;
		private String item;
		private String name;
		
		public Long getId() {
			return id;
		}
		
		public String getItem() {
			return item;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isFound() {
			return id != null;
		}
	}
	
	/**
	 * Looks the EAN up through the provider and uses only the first matching row: column 0 is the
	 * ID, 1 the item code and 2 the name. With beep set, a hit sounds high and a miss sounds the
	 * error tone. The cursor is closed even if reading fails.
	 */
	public static FindItemResult findItem(Context context, String ean, boolean beep) {
		FindItemResult result = new FindItemResult();
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://cz.prineno.majetek.provider/"
				+ "items/ean/" + ean), null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				result.id = cursor.getLong(0);
				result.item = cursor.getString(1);
				result.name = cursor.getString(2);
				if (beep)
					SoundBeeper.beep(context, SoundBeeper.BEEP_HIGH);
			} else {
				if (beep)
					SoundBeeper.beep(context, SoundBeeper.BEEP_ERROR);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Outcome of counting a scan: a null item means the EAN matched nothing, and added is true
	 * when a new record was inserted rather than an existing one raised.
	 */
	public static class IncrementCountResult {
		
		private Long item;
		private Long record;
		private int expectedCount = 0;		
		private int newCount = 0;
		private boolean added = false;
		
		public int getNewCount() {
			return newCount;
		}
		
		public boolean isAdded() {
			return added;
		}
		
		public Long getRecord() {
			return record;
		}
		
		public Long getItem() {
			return item;
		}		
		
		public boolean isFound() {
			return item != null;
		}
		
		public int getExpectedCount() {
			return expectedCount;
		}
	}
	
	/**
	 * Counts one scanned piece of an item in a room. selectedItem and selectedCount let the caller
	 * supply the count to raise when the scanned item is the selected one.
	 */
	public static IncrementCountResult incrementCount(
			Context context, String ean, long room, Long selectedItem, Integer selectedCount, boolean beep) {
		IncrementCountResult result = new IncrementCountResult();
		ContentResolver cresolver = context.getContentResolver();
		
		// Looked up without a beep so that only the single beep chosen below sounds for each scan.
		FindItemResult foundItem = findItem(context, ean, false);
		if (!foundItem.isFound()) {
			if (beep)
				SoundBeeper.beep(context, SoundBeeper.BEEP_ERROR);
		} else {
			result.item = foundItem.getId();
			Cursor cursor = cresolver.query(Uri
					.parse("content://cz.prineno.majetek.provider/"
							+ "rooms/" + room + "/items/" + result.item + "/record"), null, null, null,
							null);
			try {
				// An existing record supplies its ID, its expected count from column 4, and its
				// stored actual count from column 5 plus one.
				if (cursor.moveToFirst()) {
					result.record = cursor.getLong(0);
					result.expectedCount = cursor.getInt(4);
					result.newCount = cursor.getInt(5) + 1;
				}
			} finally {
				cursor.close();
			}
			if (result.record != null) {
				// When the scanned item is the selected one and a count is given, that count plus
				// one replaces the stored value; for example, a selected count of 4 stores 5
				// whatever the record held.
				if (result.item.equals(selectedItem) && selectedCount != null) {
					result.newCount = selectedCount + 1;
				}
				ContentValues values = new ContentValues();
				values.put("actualAmount", result.newCount);
				values.put("touched", new Date().getTime());

				cresolver.update(Uri
						.parse("content://cz.prineno.majetek.provider/" + "records/" + result.record), values,
						null, null);
				
				// The beep compares the new count with the expected count. A stored 1 of 2 becomes
				// 2, which is exact and sounds the tone; 3 of 2 sounds dual; anything below sounds
				// high.
				if (result.newCount > result.expectedCount) {
					if (beep)
						SoundBeeper.beep(context, SoundBeeper.BEEP_DUAL);
				} else if (result.newCount == result.expectedCount) {
					if (beep)
						SoundBeeper.beep(context, SoundBeeper.BEEP_TONE);
				} else {
					if (beep)
						SoundBeeper.beep(context, SoundBeeper.BEEP_HIGH);
				}
			} else {						
				// No record exists for this item in the room yet. The inserted record has expected
				// 0 and actual 1, so it always counts as over and gets the dual beep.
				ContentValues values = new ContentValues();
				values.put("expectedAmount", 0);
				values.put("actualAmount", 1);
				values.put("rating", 1);
				values.put("stickersToPrint", 0);
				values.put("touched", new Date().getTime());
				values.put("item", foundItem.getItem());

				cursor = cresolver.query(Uri
						.parse("content://cz.prineno.majetek.provider/" + "rooms/" + room), null, null, null,
						null);
				try {
					if (cursor.moveToFirst()) {
						// The record takes the room's building and room values from columns 1 and
						// 2; an unknown room ID throws before anything is inserted.
						values.put("building", cursor.getString(1));
						values.put("room", cursor.getString(2));
					} else {
						throw new RuntimeException("Místnost nebyla nalezena");
					}
				} finally {
					cursor.close();
				}
				
				// The new record's ID is the last path segment of the URI returned by the insert.
				result.record = Long.valueOf(cresolver
						.insert(Uri.parse("content://cz.prineno.majetek.provider/" + "records"), values)
						.getLastPathSegment());
				result.added = true;
				if (beep)
					SoundBeeper.beep(context, SoundBeeper.BEEP_DUAL);
			}
		}
		return result;
	}
	
	@Override
	protected boolean isBarcodeReaderUsed() {
		return true;
	}	

}
