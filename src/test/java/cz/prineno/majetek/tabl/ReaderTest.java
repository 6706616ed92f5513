/*
 * Drives the Bluetooth reader service through the Reader double and checks what each scan does on
 * the test screen, the room list, a room's item list and the item record screen. Each test gets a
 * fresh Reader whose paired device feeds codes into the service's socket, and the Reader is
 * stopped afterwards so the listening thread ends. Results are checked through started activities,
 * toasts, provider rows read with TestData and the sound resources the shadow SoundPool saw
 * played. TestData.waitFor advances the main looper between checks, because scans reach the UI
 * from a background thread.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.prineno.lib.bluetooth.SerialListener;
import cz.prineno.lib.bluetooth.SerialListenerActivity;
import cz.prineno.lib.bluetooth.SerialListenerService;
import cz.prineno.lib.ui.SimpleNumberPicker;
import cz.prineno.majetek.tabl.activities.ItemRecordActivity;
import cz.prineno.majetek.tabl.activities.ItemsActivity;
import cz.prineno.majetek.tabl.activities.RoomsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The reader service and the scans that the lists and the record screen take from it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built anew before each test, so every test pairs the device again and starts with no service
     * or feeder.
     */
    private Reader reader;

    @Before
    public void setUp() {
        reader = new Reader();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the feeder here ends the service's stream even when a test fails halfway, so no
        // listening thread outlives its test.
        reader.stop();
    }

    /**
     * The pool comes from SoundBeeper, so its shadow records the raw resources the app played.
     */
    private ShadowSoundPool sounds() {
        SoundPool pool = SoundBeeper.getPool(context);
        return shadowOf(pool);
    }

    /**
     * Lists which of the five sounds were played since the last clearPlayed, in this array's order
     * rather than the order they were played; an empty list means silence.
     */
    private List<Integer> played() {
        List<Integer> played = new ArrayList<>();
        for (int id : new int[] {R.raw.low, R.raw.high, R.raw.dual, R.raw.tone, R.raw.error}) {
            if (sounds().wasResourcePlayed(id)) {
                played.add(id);
            }
        }
        return played;
    }

    @Test
    public void serviceBroadcastsCodesAndStates() throws Exception {
        List<String> tokens = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        // Collects every token and state the service broadcasts; it must be registered before the
        // first scan or the early states are lost.
        SerialListener listener = new SerialListener(context) {
            @Override
            protected void readToken(String token) {
                tokens.add(token);
            }

            @Override
            public void readState(int state) {
                states.add(state);
            }
        };
        listener.register();
        reader.scan("859012345678");
        reader.scan("ABC");
        TestData.waitFor(() -> tokens.size() == 2);
        // The 12-digit scan "859012345678" is expected to arrive with a leading zero as
        // "0859012345678", while "ABC" passes through unchanged.
        assertEquals(Arrays.asList("0859012345678", "ABC"), tokens);
        // containsAll rather than equals, because states may repeat or arrive in a different
        // number across runs.
        assertTrue(states.toString(), states.containsAll(Arrays.asList(SerialListenerService.STATE_CONNECTING,
                SerialListenerService.STATE_CONNECTED)));
        // deliverStarts also returns the running service, whose last foreground notification must
        // carry the ongoing flag.
        Notification notification = shadowOf(reader.deliverStarts()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A reconnect closes the socket while the thread waits for the next byte. Robolectric's
        // closed socket still hands over the code; the thread must read it from its own connection.
        listener.reconnect();
        // Hands the reconnect's start requests to the service before the next code is fed.
        reader.deliverStarts();
        reader.scan("XYZ");
        TestData.waitFor(() -> tokens.size() == 3);

        // Cleared so that the wait below can only succeed on a disconnected state caused by this
        // disconnect.
        states.clear();
        listener.disconnect();
        reader.deliverStarts();
        reader.stop();
        TestData.waitFor(() -> states.contains(SerialListenerService.STATE_DISCONNECTED));
    }

    @Test
    public void testScreenShowsStateCodesAndButtons() throws Exception {
        SerialListenerActivity activity = Robolectric.setupActivity(SerialListenerActivity.class);
        TextView state = (TextView) activity.findViewById(R.id.lblState);
        // The click makes a start request, which the scan below delivers before it feeds the code.
        activity.findViewById(R.id.btnReconnect).performClick();
        reader.scan("1234");
        TestData.waitFor(() -> ((TextView) activity.findViewById(R.id.lblCodes)).getText().toString().contains("1234"));
        reader.deliverStarts();
        TestData.waitFor(() -> "Připojeno".equals(state.getText().toString()));
        // Once the label shows the connected text, both buttons are enabled.
        assertTrue(activity.findViewById(R.id.btnDisconnect).isEnabled());
        assertTrue(activity.findViewById(R.id.btnReconnect).isEnabled());

        activity.findViewById(R.id.btnDisconnect).performClick();
        reader.deliverStarts();
        reader.stop();
        TestData.waitFor(() -> "Odpojeno".equals(state.getText().toString()));
        // After disconnecting only the reconnect button stays enabled.
        assertFalse(activity.findViewById(R.id.btnDisconnect).isEnabled());
        assertTrue(activity.findViewById(R.id.btnReconnect).isEnabled());
    }

    @Test
    public void roomCodeOpensRoomItems() throws Exception {
        TestData.load(context);
        RoomsActivity activity = Robolectric.setupActivity(RoomsActivity.class);
        // Cleared after setup so only sounds caused by the scan are counted.
        sounds().clearPlayed();
        // This is room 101's code in TestData.ROOMS, so the list must open that room's items with
        // its row id and name, with the high sound.
        reader.scan("2000000000011");
        TestData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestData.roomId(context, "101"), intent.getLongExtra(Constants.ARG_ROOM, -1));
        assertEquals("Kancelář ředitele", intent.getStringExtra(Constants.ARG_ROOM_NAME));
        assertEquals(Arrays.asList(R.raw.high), played());

        sounds().clearPlayed();
        // A code matching no room gives the not-found toast and the error sound instead of
        // starting an activity.
        reader.scan("2999999999999");
        TestData.waitFor(() -> "Místnost nebyla nalezena".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(R.raw.error), played());
    }

    /**
     * Opens the item list of one room, passing its row id as ARG_ROOM.
     */
    private Activity roomItems(long room) {
        Intent start = new Intent(context, ItemsActivity.class).putExtra(Constants.ARG_ROOM, room);
        return Robolectric.buildActivity(ItemsActivity.class, start).setup().get();
    }

    /**
     * Reads one column of the record row for an item in a room; null if the provider returns no
     * row.
     */
    private String record(long room, String item, int column) {
        return TestData.first(context, TestData.recordPath(context, room, item), column);
    }

    @Test
    public void itemCodeInRoomCountsItem() throws Exception {
        TestData.load(context);
        long room = TestData.roomId(context, "101");
        Activity activity = roomItems(room);
        sounds().clearPlayed();

        // K001's EAN scanned in room 101 opens its record screen and raises the counted amount in
        // column 5 from "0" to "1".
        reader.scan("0859012345678");
        TestData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestData.itemId(context, "K001"), intent.getLongExtra(Constants.ARG_ITEM, -1));
        assertEquals(room, intent.getLongExtra(Constants.ARG_ROOM, -1));
        assertEquals("1", record(room, "K001", 5));
        assertTrue(record(room, "K001", 8) != null);
        assertEquals(Arrays.asList(R.raw.high), played());

        // K003 has no record in room 101: one is made, expected 0, and the count is over.
        sounds().clearPlayed();
        reader.scan("0859012345692");
        TestData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("0", record(room, "K003", 4));
        assertEquals("1", record(room, "K003", 5));
        assertEquals(Arrays.asList(R.raw.dual), played());

        sounds().clearPlayed();
        // A code matching no item shows the not-found toast and the error sound.
        reader.scan("7777777777777");
        TestData.waitFor(() -> "Karta nebyla nalezena".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(R.raw.error), played());
    }

    @Test
    public void soundsCanBeTurnedOff() throws Exception {
        TestData.load(context);
        // Written before the list opens, so the screen already sees sounds disabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREF_SOUNDS_ENABLED, false).commit();
        long room = TestData.roomId(context, "102");
        Activity activity = roomItems(room);
        sounds().clearPlayed();
        reader.scan("0859012345678");
        // No activity start is checked here, so the wait is on the record itself; K001 in room 102
        // goes from "0" to "1".
        TestData.waitFor(() -> "1".equals(record(room, "K001", 5)));
        assertEquals(Arrays.asList(), played());
    }

    @Test
    public void itemCodeOnRecordScreenRaisesPicker() throws Exception {
        TestData.load(context);
        long room = TestData.roomId(context, "101");
        Intent start = new Intent(context, ItemRecordActivity.class)
                .putExtra(Constants.ARG_ITEM, TestData.itemId(context, "K001"))
                .putExtra(Constants.ARG_ROOM, room);
        ItemRecordActivity activity = Robolectric.buildActivity(ItemRecordActivity.class, start).setup().get();
        // The expected amount label fills in asynchronously; the picker is only touched once the
        // record has loaded.
        TestData.waitFor(() -> !((TextView) activity.findViewById(R.id.lblExpectedAmount)).getText().toString().isEmpty());
        SimpleNumberPicker count = (SimpleNumberPicker) ((ViewGroup) activity.findViewById(R.id.nmbPlace1)).getChildAt(0);
        // Starting from 1, a scan of the same item must raise it to 2.
        count.setValue(1);
        sounds().clearPlayed();

        reader.scan("0859012345678");
        TestData.waitFor(() -> Integer.valueOf(2).equals(count.getValue()));
        // The picker's new value is also stored in the record's counted column, and the tone sound
        // replaces the high one.
        assertEquals("2", record(room, "K001", 5));
        assertEquals(Arrays.asList(R.raw.tone), played());
    }
}
