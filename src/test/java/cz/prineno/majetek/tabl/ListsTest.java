/*
 * Runs RoomsActivity and ItemsActivity on the TestData fixture, after setUp writes actual counts
 * into three room records. It checks each list's rows, colours, counters, filters, search, speech
 * input and the activity a row click starts. Because list contents load asynchronously, checks go
 * through waitForColumn, which blocks until one column's texts equal an expected list. Those
 * column values come from views the adapter builds for each position. ItemScreenTest reuses these
 * static helpers for its distribution list.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import cz.prineno.majetek.tabl.activities.ItemRecordActivity;
import cz.prineno.majetek.tabl.activities.ItemsActivity;
import cz.prineno.majetek.tabl.activities.RoomsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rooms and items lists on imported data. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The counts are written after the load, so every test here sees the same three touched
        // records.
        context = RuntimeEnvironment.getApplication();
        TestData.load(context);
        // Room 101 touched but short, 102 counted in full, 201 over its count.
        count("101", "K001", 1);
        count("102", "K001", 1);
        count("201", "K003", 2);
    }

    /**
     * Finds the record id of an item in a room from column 0 of its record lookup, then writes the
     * actual amount and a touched timestamp through records/{id}, as a count on the record screen
     * would.
     */
    private void count(String room, String item, int actual) {
        String record = TestData.first(context, TestData.recordPath(context, TestData.roomId(context, room), item), 0);
        ContentValues values = new ContentValues();
        values.put("actualAmount", actual);
        values.put("touched", System.currentTimeMillis());
        context.getContentResolver().update(Uri.parse(TestData.PROVIDER + "records/" + record), values, null, null);
    }

    /**
     * Both list activities keep their list fragment at R.id.fragment.
     */
    static BaseListFragment fragment(Activity activity) {
        return (BaseListFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits for the list to hold the given values in the given column, in this order. */
    static void waitForColumn(BaseListFragment fragment, int column, String... expected) throws InterruptedException {
        // List equality is order-sensitive, so the right rows in the wrong sort order don't
        // satisfy the wait.
        List<String> wanted = Arrays.asList(expected);
        TestData.waitFor(() -> wanted.equals(column(fragment, column)));
    }

    static List<String> column(BaseListFragment fragment, int column) {
        List<String> values = new ArrayList<>();
        for (View row : rows(fragment)) {
            values.add(((TextView) row.findViewById(column)).getText().toString());
        }
        return values;
    }

    /**
     * Asks the adapter for a fresh view for each position with no view to reuse, so every row is
     * included even when the ListView hasn't laid it out on screen.
     */
    static List<View> rows(BaseListFragment fragment) {
        ListView list = fragment.getList();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /**
     * Passing the adapter's id for the row gives the click listener the same position and id a
     * real tap would.
     */
    static void click(BaseListFragment fragment, int position) {
        ListView list = fragment.getList();
        list.performItemClick(rows(fragment).get(position), position, list.getAdapter().getItemId(position));
    }

    /**
     * 0 stands for a row with no background; any background present is taken to be a
     * ColorDrawable.
     */
    private int background(View row) {
        return row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    private int color(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void roomsListFiltersAndOpensRoom() throws Exception {
        RoomsActivity activity = Robolectric.setupActivity(RoomsActivity.class);
        BaseListFragment fragment = fragment(activity);
        // Room 101 is short and shown blue, 102 matches its count and is green, and 201 is over
        // its count and red.
        waitForColumn(fragment, R.id.column_room, "101", "102", "201");
        List<View> rows = rows(fragment);
        assertEquals(color(R.color.lightBlue1), background(rows.get(0)));
        assertEquals(color(R.color.lightGreen1), background(rows.get(1)));
        assertEquals(color(R.color.lightRed1), background(rows.get(2)));

        // touched 3 rooms, 1 of them equal and 1 greater
        View root = fragment.getView();
        // The counters fill after the list, so the test waits on one of them and then reads the
        // rest directly.
        TestData.waitFor(() -> "1".equals(((TextView) root.findViewById(R.id.toggleTouched)).getText().toString()));
        assertEquals("1", ((TextView) root.findViewById(R.id.toggleGreater)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.toggleEqual)).getText().toString());
        assertEquals("0", ((TextView) root.findViewById(R.id.toggleUntouched)).getText().toString());

        ((ToggleButton) root.findViewById(R.id.toggleGreater)).setChecked(true);
        // With the greater toggle checked, only room 201, the one over its count, stays;
        // unchecking it restores all three rooms.
        waitForColumn(fragment, R.id.column_room, "201");
        ((ToggleButton) root.findViewById(R.id.toggleGreater)).setChecked(false);
        waitForColumn(fragment, R.id.column_room, "101", "102", "201");

        Spinner buildings = fragment.getCategorySelector();
        TestData.waitFor(() -> buildings.getCount() == 3);
        assertEquals(context.getString(R.string.list_category_all),
                ((TextView) buildings.getAdapter().getView(0, null, buildings).findViewById(android.R.id.text1)).getText().toString());
        // Position 0 of the building selector is the all-categories entry, so position 2 is the
        // second building, which holds only room 201.
        buildings.setSelection(2);
        waitForColumn(fragment, R.id.column_room, "201");
        buildings.setSelection(0);
        waitForColumn(fragment, R.id.column_room, "101", "102", "201");

        // The query is typed without the accents of the room name it is expected to match.
        fragment.getSearchText().setText("kancelar");
        waitForColumn(fragment, R.id.column_name, "Kancelář ředitele");
        fragment.getClearButton().performClick();
        waitForColumn(fragment, R.id.column_room, "101", "102", "201");

        // Opening the first room passes both its id and its name to the items screen.
        click(fragment, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestData.roomId(context, "101"), intent.getLongExtra(Constants.ARG_ROOM, -1));
        assertEquals("Kancelář ředitele", intent.getStringExtra(Constants.ARG_ROOM_NAME));
    }

    @Test
    public void leavingRightAfterTypingDropsDelayedRefresh() {
        // Typing is followed at once by leaving the screen. The looper then runs a second ahead so
        // that anything posted by the typing fires after destroy, and the test only requires that
        // nothing throws.
        ActivityController<RoomsActivity> controller = Robolectric.buildActivity(RoomsActivity.class).setup();
        fragment(controller.get()).getSearchText().setText("dilna");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void speechResultFillsSearchBox() {
        RoomsActivity activity = Robolectric.setupActivity(RoomsActivity.class);
        BaseListFragment fragment = fragment(activity);
        fragment.getSpeechButton().performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());

        Intent result = new Intent();
        // Of the two recognition results, only the first goes into the search box.
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("dílna", "dílny")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("dílna", fragment.getSearchText().getText().toString());
    }

    @Test
    public void allItemsFilterByKindAndOpenItem() throws Exception {
        ItemsActivity activity = Robolectric.setupActivity(ItemsActivity.class);
        BaseListFragment fragment = fragment(activity);
        waitForColumn(fragment, R.id.column_item, "K001", "K002", "K003");
        // The expected totals are summed over all rooms: 3 for K001 and 1 each for K002 and K003.
        assertEquals(Arrays.asList("3x", "1x", "1x"), column(fragment, R.id.column_expectedCount));

        Spinner kinds = fragment.getCategorySelector();
        TestData.waitFor(() -> kinds.getCount() == 3);
        // Position 0 is the all entry here too; position 2 narrows the list to the Notebook row,
        // K003.
        kinds.setSelection(2);
        waitForColumn(fragment, R.id.column_name, "Notebook");

        click(fragment, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestData.itemId(context, "K003"), intent.getLongExtra(Constants.ARG_ITEM, -1));
        // Opened from the all-items list, the record screen gets no room.
        assertEquals(false, intent.hasExtra(Constants.ARG_ROOM));
    }

    @Test
    public void roomItemsShowRoomCountsAndOpenItemInRoom() throws Exception {
        long room = TestData.roomId(context, "101");
        // Started with a room, the items screen takes the passed name as its title and lists only
        // that room's items.
        Intent start = new Intent(context, ItemsActivity.class)
                .putExtra(Constants.ARG_ROOM, room)
                .putExtra(Constants.ARG_ROOM_NAME, "Kancelář ředitele");
        ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, start).setup().get();
        assertEquals("Kancelář ředitele", activity.getTitle().toString());
        BaseListFragment fragment = fragment(activity);
        waitForColumn(fragment, R.id.column_item, "K001", "K002");
        assertEquals(Arrays.asList("1x", "1x"), column(fragment, R.id.column_actualCount));
        List<View> rows = rows(fragment);
        // Colours follow the rooms list: K001, counted 1 of its 2, is blue, and K002, counted in
        // full, is green.
        assertEquals(color(R.color.lightBlue1), background(rows.get(0)));
        assertEquals(color(R.color.lightGreen1), background(rows.get(1)));

        click(fragment, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestData.itemId(context, "K002"), intent.getLongExtra(Constants.ARG_ITEM, -1));
        assertEquals(room, intent.getLongExtra(Constants.ARG_ROOM, -1));
    }
}
