/*
 * Edits the inventory record of one item in one room. onCreateView builds the widgets and then
 * restarts the item loader. onLoadFinished fills the widgets from fixed cursor columns and keeps a
 * copy of each editable value. onPause compares the widgets with those copies and sends one
 * provider update if anything differs. A barcode scan asks ItemsFragment.incrementCount for a new
 * count, then either updates the count here or opens the scanned item instead.
 */
package cz.prineno.majetek.tabl.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.prineno.lib.ui.SafeRunnable;
import cz.prineno.lib.ui.SimpleNumberPicker;
import cz.prineno.majetek.tabl.BaseFragment;
import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.SoundBeeper;
import cz.prineno.majetek.tabl.SpeechReceiver;

import java.util.Date;

/**
 * Shows and edits the record of one item in one room. The record is loaded once through the item
 * loader, and only changed fields are written back when the fragment pauses.
 */
public class RecordFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in code rather than in the layout; onPause treats a null value from either picker as
     * no change and leaves that column out of the update.
     */
    private SimpleNumberPicker nmbActualCount;
    private EditText edtNote;
    private SimpleNumberPicker nmbStickersToPrint;
    private RatingBar ratRating;
    private View rootView;
    private CheckBox chkComplete;

    /**
     * Stays null until the loader returns a row, and onPause writes nothing while it is null.
     */
    private Long record = null;
    private Long item = null;

    /**
     * Copies of the loaded values, compared against the widgets in onPause; receiveEan also moves
     * originalActualCount to the scanned count, so a scan alone does not count as an edit.
     */
    private int expectedCount;
    private int originalActualCount;
    private int originalRating;
    private String originalNote;
    private int originalStickersToPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundBeeper.prepare(getActivity());
    }

    private void initializeNumberPicker(NumberPicker numberPicker) {
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.record, container, false);

        // Each picker is placed into an empty placeholder group of the inflated layout, nmbPlace1
        // and nmbPlace2.
        this.nmbActualCount = new SimpleNumberPicker(getActivity());
        nmbActualCount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) rootView.findViewById(R.id.nmbPlace1)).addView(nmbActualCount);

        this.nmbStickersToPrint = new SimpleNumberPicker(getActivity());
        nmbStickersToPrint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) rootView.findViewById(R.id.nmbPlace2)).addView(nmbStickersToPrint);

        rootView.findViewById(R.id.btnSpeech).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getParentActivity().recognizeSpeech(new SpeechReceiver() {
                    @Override
                    public void receiveSpeech(String result) {
                        // The note is read from the view on each result, so manual edits are kept;
                        // the text is always added after a newline, even into an empty note, and
                        // the save trims it.
                        EditText note = (EditText) rootView.findViewById(R.id.edtNote);
                        note.setText(note.getText() + "\n" + result);
                    }
                });
            }
        });

        this.ratRating = (RatingBar) rootView.findViewById(R.id.ratRating);
        this.edtNote = (EditText) rootView.findViewById(R.id.edtNote);
        chkComplete = (CheckBox) rootView.findViewById(R.id.chkComplete);
        chkComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fills in the expected count and unchecking resets the count to 0, not
                // to the loaded value; onLoadFinished's setChecked also runs this.
                if (isChecked)
                    nmbActualCount.setValue(expectedCount);
                else
                    nmbActualCount.setValue(0);
            }
        });
        // restartLoader drops any earlier item loader, so every new view reloads the record from
        // the provider.
        getLoaderManager().restartLoader(Constants.LOADER_ITEM, getArguments(), this);
        return rootView;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing argument bundle becomes empty, so the checks below fail with a clear message.
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();

        switch (id) {
            case Constants.LOADER_ITEM: // initial
                long item = arguments.getLong(Constants.ARG_ITEM, -1);
                if (item < 0) {
                    throw new RuntimeException("Item ID is missing");
                }
                long room = arguments.getLong(Constants.ARG_ROOM, -1);
                if (room < 0) {
                    throw new RuntimeException("Room ID is missing");
                }
                return new CursorLoader(
                        getActivity(),
                        Uri.parse("content://cz.prineno.majetek.provider/rooms/" + room + "/items/"
                                + item + "/record"), null, null, null, null);
            default:
                throw new IllegalArgumentException("unknown loader id: " + id);
        }
    }

    private void setText(int view, String text) {
        TextView textView = (TextView) rootView.findViewById(view);
        // Layouts without this view are skipped silently.
        if (textView != null)
            textView.setText(text);
    }

    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Columns read by index: 0 record id, 4 expected, 5 actual, 6 note, 7 rating, 9 stickers,
        // 10 item; an empty cursor leaves record null, so nothing is saved later.
        if (cursor.moveToFirst()) {
            record = cursor.getLong(0);
            item = cursor.getLong(10);
            expectedCount = cursor.getInt(4);
            originalActualCount = cursor.getInt(5);
            originalStickersToPrint = cursor.getInt(9);
            originalRating = cursor.getInt(7);
            // Normalized so it compares like the edited text; a stored "  " becomes null and
            // matches an empty edit box.
            originalNote = normalizeNote(cursor.getString(6));
            setText(R.id.lblExpectedAmount, cursor.getString(4));
            nmbActualCount.setValue(originalActualCount);
            nmbStickersToPrint.setValue(originalStickersToPrint);
            edtNote.setText(cursor.getString(6));
            ratRating.setRating(originalRating);
            // Only checks the box; an unequal count leaves it as it is.
            if (originalActualCount == expectedCount)
                chkComplete.setChecked(true);
        }
    }

    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private boolean equalObjects(Object o1, Object o2) {
        // Two nulls count as equal; one null does not equal anything else.
        if (o1 == o2)
            return true;
        if (o1 == null || o2 == null)
            return false;
        return o1.equals(o2);
    }

    private String normalizeNote(String note) {
        // Trims the text and turns empty or whitespace-only text into null, so for example " ok "
        // becomes "ok" and "" becomes null.
        if (note != null) {
            note = note.trim();
            if (note.isEmpty())
                note = null;
        }
        return note;
    }

    @Override
    public void onPause() {
        if (record != null) {
            final Integer actual = nmbActualCount.getValue();
            final Integer stickers = nmbStickersToPrint.getValue();
            // The rating bar may hold halves; Math.round turns 3.5 into 4, matching the int stored
            // earlier.
            final int rating = Math.round(ratRating.getRating());
            final String note = normalizeNote(edtNote.getText().toString());

            // A note edit or a rating change alone is enough to make changed true; a picker that
            // returns null is ignored.
            boolean changed = !equalObjects(note, originalNote) || rating != originalRating;
            if (actual != null)
                changed = changed || !actual.equals(originalActualCount);
            if (stickers != null)
                changed = changed || !stickers.equals(originalStickersToPrint);

            if (changed) {
                // The values are captured as finals above, and run() is called right away, before
                // super.onPause.
                final SafeRunnable runnable = new SafeRunnable(getActivity(), new Runnable() {

                    public void run() {
                        ContentResolver resolver = getActivity().getContentResolver();
                        ContentValues values = new ContentValues();
                        // Omitted columns keep their stored values, while rating and note are
                        // always written, so a cleared note stores null.
                        if (actual != null)
                            values.put("actualAmount", actual);
                        if (stickers != null)
                            values.put("stickersToPrint", stickers);
                        values.put("rating", rating);
                        values.put("note", note);
                        // touched stores the save time in epoch milliseconds.
                        values.put("touched", (new Date()).getTime());
                        resolver.update(
                                Uri.parse("content://cz.prineno.majetek.provider/records/"
                                        + String.valueOf(record)), values, null, null);
                    }
                });
                runnable.run();
            }
        }
        super.onPause();
    }

    @Override
    protected boolean isBarcodeReaderUsed() {
        return true;
    }

    @Override
    protected void receiveEan(String ean) {
        try {
            Bundle arguments = getArguments();
            if (arguments == null)
                arguments = new Bundle();
            // A missing room or item falls back to -1.
            long room = arguments.getLong(Constants.ARG_ROOM, -1);
            long item = arguments.getLong(Constants.ARG_ITEM, -1);

            ItemsFragment.IncrementCountResult result = ItemsFragment.incrementCount(getActivity(), ean, room,
                    item, nmbActualCount.getValue(), true);

            if (result.isFound()) {
                // If the scan matched this item, only the picker and the stored copy change here;
                // otherwise the scanned item's screen is opened.
                if (result.getItem().equals(item)) {
                    nmbActualCount.setValue(result.getNewCount());
                    originalActualCount = result.getNewCount();
                } else
                    ItemsFragment.openItem(

                    getActivity(), result.getItem(), room);
            } else {
                Toast.makeText(getActivity(), "Karta nebyla nalezena", 2000).show();
            }
        } catch (Exception x) {
            // Any failure, including the helper's, is reported as a toast and not rethrown.
            Toast.makeText(getActivity(), x.toString(), 2000).show();
        }
    }
}
