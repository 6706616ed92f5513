/*
 * Lists rooms, either all of them or those of one building chosen as the list category, and opens
 * ItemsActivity for a tapped or scanned room. onCreateLoader answers three loader ids: the
 * building categories, the room rows, and room statistics. When the extended record is enabled,
 * each row is colored by its counting progress. A barcode scan looks up a room by its EAN code,
 * beeps, and then either opens the room or shows a not-found message.
 */
package cz.prineno.majetek.tabl.fragments;

import android.content.ContentResolver;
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
import cz.prineno.majetek.tabl.activities.ItemsActivity;

public class RoomsFragment extends BaseListFragment {

    @Override
    protected boolean isBarcodeReaderUsed() {
        return true;
    }

    @Override
    protected void receiveEan(String ean) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            // Row column 0 is the room id and column 3 its name, the same name shown in
            // column_name.
            Cursor cursor = resolver.query(Uri.parse("content://cz.prineno.majetek.provider/rooms/ean/" + ean), null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    SoundBeeper.beep(getActivity(), SoundBeeper.BEEP_HIGH);
                    openRoom(cursor.getLong(0), cursor.getString(3));
                }
                else {
                    SoundBeeper.beep(getActivity(), SoundBeeper.BEEP_ERROR);
                    Toast.makeText(getActivity(), "Místnost nebyla nalezena", 2000).show();
                }
            } finally {
                // Closed in finally, so it is released even when opening the room throws.
                cursor.close();
            }
        } catch (Exception x) {
            // Failures of the lookup or of opening the room end as a toast with the exception
            // text.
            Toast.makeText(getActivity(), x.toString(), 2000).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundBeeper.prepare(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.list_category_label)).setText(R.string.rooms_building);
        return v;
    }

    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.room_row, parent, false);
    }

    protected boolean hasExtendedRecord() {
        return true;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.column_building)).setText(cursor.getString(1));
        ((TextView) view.findViewById(R.id.column_room)).setText(cursor.getString(2));
        ((TextView) view.findViewById(R.id.column_name)).setText(cursor.getString(3));
        // The building-name column exists only in some row layouts, so a missing view is skipped.
        TextView lbl = (TextView) view.findViewById(R.id.column_buildingName);
        if (lbl != null)
            lbl.setText(cursor.getString(4));
        if (hasExtendedRecord()) {
            // Extended rows carry five count columns: 5 item count, 6 records, 7 completed, 8
            // touched, 9 counted.
            int count = cursor.getInt(5);
            int records = cursor.getInt(6);
            int completed = cursor.getInt(7);
            int touched = cursor.getInt(8);
            int counted = cursor.getInt(9);
            // First match wins: green when counted equals count (also 0 and 0), else red when any
            // record exists, else blue when touched, else color 0; for example, count 10, counted
            // 4, records 2 gives red.
            if (counted == count)
                view.setBackgroundColor(getResources().getColor(R.color.lightGreen1));
            else if (records > 0)
                view.setBackgroundColor(getResources().getColor(R.color.lightRed1));
            else if (touched > 0)
                view.setBackgroundColor(getResources().getColor(R.color.lightBlue1));
            else
                view.setBackgroundColor(0);
        }
    }

    protected Uri getItemsUri(Bundle arguments) {
        long building = arguments.getLong(Constants.ARG_LIST_CATEGORY, -1);
        return building > -1 ? Uri
                .parse("content://cz.prineno.majetek.provider/buildings/" + building + "/rooms") : Uri
                .parse("content://cz.prineno.majetek.provider/rooms");
    }

    @SuppressWarnings("deprecation")
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        CursorLoader result = null;
        switch (id) {
            case Constants.LOADER_CATEGORY:
                result = new CursorLoader(getActivity(),
                        Uri.parse("content://cz.prineno.majetek.provider/buildings"), null, null,
                        null, null);
                break;

            case Constants.LOADER_ITEM:
                String search = arguments.getString(Constants.ARG_LIST_SEARCH);
                // The search text goes in as the selection and the button states as its arguments,
                // both left for the provider to interpret.
                result = new CursorLoader(getActivity(), getItemsUri(arguments), null, search,
                        getButtonStates(), null);
                break;

            case Constants.LOADER_STATS:
                result = new CursorLoader(getActivity(),
                        Uri.parse("content://cz.prineno.majetek.provider/roomStats"), null, null,
                        null, null);
                break;

            default:
                throw new IllegalArgumentException("unknown loader id: " + id);
        }
        return result;
    }

    private void openRoom(long roomId, String roomName) {
        Intent intent = new Intent(getActivity(), ItemsActivity.class);
        intent.putExtra(Constants.ARG_ROOM, roomId);
        intent.putExtra(Constants.ARG_ROOM_NAME, roomName);
        startActivity(intent);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The name is read from the row's view, and id is the row id the list passes in.
        String name = ((TextView) view.findViewById(R.id.column_name)).getText().toString();
        openRoom(id, name);
    }
}
