/*
 * Runs import, export and settings from the start screen's menu and checks the results through the
 * content provider, toasts, error dialogs and files in the sync folder. Import reads CSV files in
 * windows-1250 that TestData writes into the IMP directory; export writes a records file under EXP
 * that a later import can read back. Each test starts a fresh MainActivity, and background work is
 * awaited with TestData.waitFor.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import cz.prineno.majetek.tabl.activities.SettingsActivity;
import cz.prineno.majetek.tabl.sync.DataImporter;
import cz.prineno.majetek.tabl.sync.Synchronizer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, import and export as the start screen's menu runs them. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Import asks for confirmation first, so the menu click is followed by pressing the dialog's
     * positive button.
     */
    private void runImport() {
        shadowOf(activity).clickMenuItem(R.id.action_import);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String waitForToast() throws InterruptedException {
        TestData.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the latest dialog carries the sync error title, then returns its message for the
     * tests to search.
     */
    private String waitForErrorDialog() throws InterruptedException {
        String title = activity.getString(R.string.main_sync_error);
        TestData.waitFor(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void importReplacesDataFromPackage() throws Exception {
        TestData.writePackage(activity);
        runImport();
        assertEquals(activity.getString(R.string.main_sync_complete), waitForToast());

        try (Cursor buildings = TestData.query(activity, "buildings")) {
            assertEquals(2, buildings.getCount());
        }
        try (Cursor cursor = TestData.query(activity, "items/ean/0859012345678")) {
            cursor.moveToFirst();
            // Columns 4, 5, 12 and 6 hold name, serial number, kind name and acquisition date,
            // matching the K001 line in TestData.ITEMS.
            assertEquals("Židle", cursor.getString(4));
            assertEquals("SN-1", cursor.getString(5));
            assertEquals("Nábytek", cursor.getString(12));
            // GregorianCalendar months count from zero, so month 2 is March, matching the
            // "2014-03-15" field.
            assertEquals(new java.util.GregorianCalendar(2014, 2, 15).getTimeInMillis(), cursor.getLong(6));
        }
        assertEquals("Kancelář ředitele",
                TestData.first(activity, "rooms/" + TestData.roomId(activity, "101"), 3));
        // Column 4 of a record holds the expected amount, 2 for K001 in room 101 in
        // TestData.RECORDS.
        assertEquals("2", TestData.first(activity, TestData.recordPath(activity, TestData.roomId(activity, "101"), "K001"), 4));
    }

    @Test
    public void malformedFileIsReportedAndOldDataKept() throws Exception {
        TestData.load(activity);
        File dir = TestData.importDirectory(activity);
        // Only buildings and items are overwritten; the other files stay as TestData.load wrote
        // them.
        TestData.writeFile(new File(dir, Synchronizer.BUILDINGS), "B9;Nová");
        TestData.writeFile(new File(dir, Synchronizer.ITEMS), TestData.ITEMS[0],
                "K002;Stůl;0859012345685;NAB;2014-01-01;;cena;1;2500;1;2");
        runImport();

        String message = waitForErrorDialog();
        assertTrue(message, message.contains(activity.getString(R.string.main_sync_error_file) + " DTXKAR.CSV"));
        assertTrue(message, message.contains(activity.getString(R.string.main_sync_error_line) + " 2"));
        assertTrue(message, message.contains(activity.getString(R.string.main_sync_error_column) + " 7"));
        // Still the two buildings of the earlier load, not the single B9 of the broken package, so
        // a failed import leaves the old rows in place.
        try (Cursor buildings = TestData.query(activity, "buildings")) {
            assertEquals(2, buildings.getCount());
        }
    }

    @Test
    public void missingPackageShowsToast() throws Exception {
        // No package is written in this test, so confirming the import ends in the not-found
        // toast.
        shadowOf(activity).clickMenuItem(R.id.action_import);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.main_sync_package_not_found), waitForToast());
    }

    @Test
    public void exportIsReadBackByImport() throws Exception {
        TestData.load(activity);
        long room = TestData.roomId(activity, "101");
        long record = Long.parseLong(TestData.first(activity, TestData.recordPath(activity, room, "K001"), 0));
        ContentValues values = new ContentValues();
        values.put("actualAmount", 3);
        values.put("rating", 4);
        values.put("stickersToPrint", 2);
        values.put("note", "Poškozená");
        values.put("touched", 1400000000000L);
        // Sets the counted amount, rating, stickers, note and touch time of K001's record in room
        // 101 before exporting.
        activity.getContentResolver().update(Uri.parse(TestData.PROVIDER + "records/" + record), values, null, null);

        shadowOf(activity).clickMenuItem(R.id.action_export);
        assertEquals(activity.getString(R.string.main_sync_complete), waitForToast());

        File export = Synchronizer.getDirectory(activity, "EXP/" + Synchronizer.EXPORT);
        List<String> lines = Files.readAllLines(export.toPath(), Charset.forName("windows-1250"));
        // One line for each of the four records in TestData.RECORDS.
        assertEquals(4, lines.size());
        // The line starts with building, room, item, expected amount 2, counted amount 3 and the
        // touch time formatted as a date.
        assertTrue(lines.toString(), lines.get(0).startsWith("B1;101;K001;2;3;"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1400000000000L)) + ";"));
        // The note is expected with its accents removed, "Poškozená" becoming "Poskozena".
        assertTrue(lines.toString(), lines.get(0).endsWith(";4;2;Poskozena"));

        // The exported file becomes the records file of the import package, so importing it must
        // restore the edited values.
        Files.copy(export.toPath(), new File(TestData.importDirectory(activity), Synchronizer.RECORDS).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new DataImporter(activity).importPackage();
        try (Cursor cursor = TestData.query(activity, TestData.recordPath(activity, TestData.roomId(activity, "101"), "K001"))) {
            cursor.moveToFirst();
            // Expected 2, counted 3, rating 4 and stickers 2 come back in columns 4, 5, 7 and 9.
            assertEquals(2, cursor.getInt(4));
            assertEquals(3, cursor.getInt(5));
            assertEquals(4, cursor.getInt(7));
            assertEquals(2, cursor.getInt(9));
        }
    }

    @Test
    public void exportFolderThatCannotBeMadeShowsDialog() throws Exception {
        // A plain file named blocker sits where a parent directory would have to be, so no sync
        // folder can be created below it.
        File blocker = new File(activity.getCacheDir(), "blocker");
        blocker.createNewFile();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(Constants.PREF_SYNC_FOLDER, new File(blocker, "sync").getPath()).commit();

        shadowOf(activity).clickMenuItem(R.id.action_export);
        assertTrue(waitForErrorDialog().contains("Nelze vytvořit adresář pro export"));
    }

    @Test
    public void settingsListPairedReaders() {
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("Čtečka 1");
        // Pairs one named device so the settings list has exactly one entry.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment);
        ListPreference devices = (ListPreference) fragment.findPreference(Constants.PREF_READER_DEVICE);
        assertEquals(Arrays.asList("Čtečka 1"), Arrays.asList(devices.getEntries()));
        assertEquals(Arrays.asList("00:11:22:33:44:55"), Arrays.asList(devices.getEntryValues()));
        // With nothing stored, both check boxes read as checked, and by the time settings has been
        // set up the sync folder preference holds the default root directory's absolute path.
        assertTrue(((CheckBoxPreference) fragment.findPreference(Constants.PREF_READER_USE)).isChecked());
        assertTrue(((CheckBoxPreference) fragment.findPreference(Constants.PREF_SOUNDS_ENABLED)).isChecked());
        assertEquals(Synchronizer.getDefaultRootDirectory().getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(settings).getString(Constants.PREF_SYNC_FOLDER, null));
    }
}
