/*
 * Lists the rooms that hold one item, with the expected and actual count for each room. It reuses
 * the room list from RoomsFragment but supplies its own row layout and content URI. Tapping a room
 * opens that item's record scoped to the tapped room, unless the arguments ask for clicks to be
 * blocked.
 */
package cz.prineno.majetek.tabl.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;

public class DistributionFragment extends RoomsFragment {

	/**
	 * Read from the arguments each time a row view is created; while it is true, row taps do
	 * nothing.
	 */
	boolean preventItemClick = false;

	@Override
	protected View createItemView(Context context, Cursor cursor,
			ViewGroup parent) {
		preventItemClick = getArguments().getBoolean(
				Constants.ARG_PREVENT_ITEM_CLICK);
		return getActivity().getLayoutInflater().inflate(R.layout.distribution_row, parent,
				false);
	}

	@Override
	protected Uri getItemsUri(Bundle args) {
		// A category of -1 means none was given, so every room holding the item is listed;
		// otherwise rooms are narrowed to that building. For example, item 12 with category 4
		// gives items/12/buildings/4/rooms.
		long listCategory = args.getLong(Constants.ARG_LIST_CATEGORY, -1);
		long item = args.getLong(Constants.ARG_ITEM, -1);
		if (item < 0) {
			throw new RuntimeException("Missing item ID");
		}
		if (listCategory > -1)
			return Uri.parse("content://cz.prineno.majetek.provider/items/" + item
					+ "/buildings/" + listCategory + "/rooms");
		else
			return Uri
					.parse("content://cz.prineno.majetek.provider/items/" + item + "/rooms");
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		// The base binding fills the shared columns first; columns 5 and 6 then add the expected
		// and actual counts, shown as, for example, 3x.
		super.bindItemView(view, context, cursor);
		((TextView) view.findViewById(R.id.column_expectedCount))
				.setText(cursor.getInt(5) + "x");
		((TextView) view.findViewById(R.id.column_actualCount))
				.setText(cursor.getInt(6) + "x");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (!preventItemClick) {
			Bundle arguments = getArguments();
			long fromItem = -1;
			if (arguments != null) {
				fromItem = arguments.getLong(Constants.ARG_ITEM, -1);
			}
			// The fragment's item ID is passed as the item to open and the row ID, which is a room
			// here, as the room. With no arguments the item ID is -1.
			ItemsFragment.openItem(getActivity(), fromItem, id);
		}
	}

	@Override
	protected boolean hasExtendedRecord() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The stats area from the base layout is hidden in this view.
		v.findViewById(R.id.stats).setVisibility(View.GONE);
		return v;
	}

}
