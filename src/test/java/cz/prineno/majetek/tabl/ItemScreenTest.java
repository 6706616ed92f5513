/*
 * Opens ItemRecordActivity on item K001 from the TestData fixture, either in room 101 or without a
 * room, and checks what the screen shows and writes back. With a room, it shows the item's labels,
 * place pickers, complete box, note and rating, and saves them to the room's record on pause.
 * Without a room, it lists the item's rooms; the copy opened from the record screen's menu ignores
 * clicks on them. The photo tests write a PNG whose width marks which image is shown, register a
 * camera activity and the HostShadows media store, and follow the capture request and its result,
 * including one delivered to a rebuilt screen.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cz.prineno.lib.ui.SimpleNumberPicker;
import cz.prineno.majetek.tabl.activities.FullscreenImageActivity;
import cz.prineno.majetek.tabl.activities.ItemRecordActivity;
import cz.prineno.majetek.tabl.sync.DataExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The item screen with its record, its distribution over rooms and its photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.FileImageDecoder.class)
public class ItemScreenTest {

    private Context context;
    /**
     * The ids are looked up by code after TestData.load, so no test depends on the ids the loaded
     * rows were given.
     */
    private long item;
    private long room;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.load(context);
        item = TestData.itemId(context, "K001");
        room = TestData.roomId(context, "101");
    }

    /**
     * A null room leaves out ARG_ROOM, which gives the roomless screen listing the item's rooms.
     * setup() takes the activity through create, start and resume before returning.
     */
    private ActivityController<ItemRecordActivity> open(Long inRoom) {
        Intent intent = new Intent(context, ItemRecordActivity.class).putExtra(Constants.ARG_ITEM, item);
        if (inRoom != null) {
            intent.putExtra(Constants.ARG_ROOM, inRoom.longValue());
        }
        return Robolectric.buildActivity(ItemRecordActivity.class, intent).setup();
    }

    /**
     * openInRoom treats an empty label as one the loaded data hasn't reached yet.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each place container holds its SimpleNumberPicker as its first child. The cast is unchecked,
     * so a layout change there shows up as a ClassCastException.
     */
    private static SimpleNumberPicker picker(Activity activity, int place) {
        return (SimpleNumberPicker) ((ViewGroup) activity.findViewById(place)).getChildAt(0);
    }

    private ActivityController<ItemRecordActivity> openInRoom() throws InterruptedException {
        ActivityController<ItemRecordActivity> controller = open(room);
        ItemRecordActivity activity = controller.get();
        // The item and its count for the room arrive asynchronously. Both the code label and the
        // expected-amount label must be filled before any assertion or click, or those would see
        // an empty screen.
        TestData.waitFor(() -> !text(activity, R.id.lblCode).isEmpty() && !text(activity, R.id.lblExpectedAmount).isEmpty());
        return controller;
    }

    /**
     * For tests that need only the loaded activity and no lifecycle steps from its controller.
     */
    private ItemRecordActivity openLoaded() throws InterruptedException {
        return openInRoom().get();
    }

    @Test
    public void recordScreenShowsItemAndSavesChangesOnPause() throws Exception {
        ActivityController<ItemRecordActivity> controller = openInRoom();
        ItemRecordActivity activity = controller.get();

        // Fixture values for K001: 3 units overall, 2 of them expected in room 101, none counted
        // yet, so picker 1 starts at 0 and complete is unticked.
        assertEquals("Židle", activity.getActionBar().getTitle().toString());
        assertEquals("0859012345678", text(activity, R.id.lblEan));
        assertEquals("SN-1", text(activity, R.id.lblSN));
        // The date is rendered with the device's short date format, so the check holds in any test
        // locale.
        assertEquals(DateFormat.getDateFormat(activity).format(new GregorianCalendar(2014, 2, 15).getTime()),
                text(activity, R.id.lblAcquired));
        assertEquals("1500.5", text(activity, R.id.lblUnitPrice));
        assertEquals("3", text(activity, R.id.lblTotalCount));
        assertEquals("2", text(activity, R.id.lblRoomCount));
        assertEquals("Nábytek", text(activity, R.id.lblKind));
        assertEquals("2", text(activity, R.id.lblExpectedAmount));
        assertEquals(Integer.valueOf(0), picker(activity, R.id.nmbPlace1).getValue());
        assertFalse(((CheckBox) activity.findViewById(R.id.chkComplete)).isChecked());

        // Each place picker gets one click on its first child; the record read back later holds 1
        // in columns 5 and 9.
        picker(activity, R.id.nmbPlace1).getChildAt(0).performClick();
        picker(activity, R.id.nmbPlace2).getChildAt(0).performClick();
        ((RatingBar) activity.findViewById(R.id.ratRating)).setRating(4);
        ((EditText) activity.findViewById(R.id.edtNote)).setText("  Poškozená  ");
        // Pausing is the step expected to write the screen's state; the record is read right
        // after, with no resume.
        controller.pause();

        // Columns are read by position, so they follow the order of the record URI's projection.
        // Column 6 holds the note trimmed of its surrounding spaces, column 7 the rating 4, and
        // column 8 only has to be non-null.
        try (Cursor record = TestData.query(context, "rooms/" + room + "/items/" + item + "/record")) {
            record.moveToFirst();
            assertEquals(1, record.getInt(5));
            assertEquals("Poškozená", record.getString(6));
            assertEquals(4, record.getInt(7));
            assertFalse(record.isNull(8));
            assertEquals(1, record.getInt(9));
        }
    }

    @Test
    public void completeBoxAndSpeechFillTheRecord() throws Exception {
        ItemRecordActivity activity = openLoaded();
        CheckBox complete = (CheckBox) activity.findViewById(R.id.chkComplete);
        // Ticking complete fills picker 1 with the expected amount of 2; unticking sets it back to
        // 0.
        complete.performClick();
        assertEquals(Integer.valueOf(2), picker(activity, R.id.nmbPlace1).getValue());
        complete.performClick();
        assertEquals(Integer.valueOf(0), picker(activity, R.id.nmbPlace1).getValue());

        EditText note = (EditText) activity.findViewById(R.id.edtNote);
        note.setText("Stará");
        // The speech button starts recognition for a result. The recognised phrase is appended to
        // the existing note on a new line instead of replacing it.
        activity.findViewById(R.id.btnSpeech).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("chybí noha")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Stará\nchybí noha", note.getText().toString());
    }

    @Test
    public void distributionListsRoomsAndOpensItemInRoom() throws Exception {
        // Without a room, the screen lists the item's rooms with 2 expected in 101 and 1 in 102,
        // adding up to the 3 units overall, with nothing counted yet.
        ItemRecordActivity activity = open(null).get();
        BaseListFragment fragment = (BaseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRecord);
        ListsTest.waitForColumn(fragment, R.id.column_room, "101", "102");
        assertEquals(Arrays.asList("2x", "1x"), ListsTest.column(fragment, R.id.column_expectedCount));
        assertEquals(Arrays.asList("0x", "0x"), ListsTest.column(fragment, R.id.column_actualCount));
        // The category selector is filled on its own and holds three entries once loaded.
        TestData.waitFor(() -> fragment.getCategorySelector().getCount() == 3);

        // Clicking the second row opens the same screen for the item, now in room 102.
        ListsTest.click(fragment, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(item, intent.getLongExtra(Constants.ARG_ITEM, -1));
        assertEquals(TestData.roomId(context, "102"), intent.getLongExtra(Constants.ARG_ROOM, -1));
    }

    @Test
    public void distributionMenuOpensRoomlessScreenThatPreventsClicks() throws Exception {
        ItemRecordActivity activity = openLoaded();
        // The options menu is built into a RoboMenu, and the distribution entry is found by its
        // title and clicked.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        menu.findMenuItem(context.getString(R.string.menu_umisteni)).click();
        // The started intent keeps the item but carries no room.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(item, intent.getLongExtra(Constants.ARG_ITEM, -1));
        assertFalse(intent.hasExtra(Constants.ARG_ROOM));

        // Unlike the screen from open(null), this one is expected to start nothing when a room row
        // is clicked.
        ItemRecordActivity distribution = Robolectric.buildActivity(ItemRecordActivity.class, intent).setup().get();
        BaseListFragment fragment = (BaseListFragment) distribution.getSupportFragmentManager().findFragmentById(R.id.fragmentRecord);
        ListsTest.waitForColumn(fragment, R.id.column_room, "101", "102");
        ListsTest.click(fragment, 0);
        assertNull(shadowOf(distribution).getNextStartedActivity());
    }

    /**
     * Writes a PNG of the given width and a height of 5; the tests tell photos apart by width
     * alone. Parent folders are created first so the file can be written where the app looks for
     * it.
     */
    private static void writePhoto(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns -1 when the view holds no BitmapDrawable, whether it shows a placeholder or nothing
     * at all.
     */
    private static int photoWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void presentPhotoOpensFullscreen() throws Exception {
        // A photo 7 pixels wide exists before the screen opens. It must be shown at once, and then
        // again by the fullscreen activity that a click starts.
        File photo = DataExporter.getPhotoFile(context, 1);
        writePhoto(photo, 7);
        ItemRecordActivity activity = openLoaded();
        ImageView view = (ImageView) activity.findViewById(R.id.imgPhoto);
        assertEquals(7, photoWidth(view));

        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), intent.getComponent().getClassName());
        // The fullscreen activity is built from the started intent alone, so that intent must
        // carry enough to load the same photo.
        FullscreenImageActivity fullscreen = Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
        assertEquals(7, photoWidth((ImageView) fullscreen.findViewById(R.id.imageView)));
    }

    /**
     * Registers an activity that answers ACTION_IMAGE_CAPTURE with the default category, which
     * implicit startActivity resolution requires, and HostShadows.MediaStore under the media
     * authority. SCANNED is cleared first, so the first scan gets id 1.
     */
    private void installCamera() {
        ComponentName camera = new ComponentName("cz.example.camera", "cz.example.camera.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        HostShadows.MediaStore.SCANNED.clear();
        Robolectric.buildContentProvider(HostShadows.MediaStore.class).create(media);
    }

    @Test
    public void absentPhotoIsTakenByCameraApp() throws Exception {
        installCamera();
        ItemRecordActivity activity = openLoaded();
        ImageView view = (ImageView) activity.findViewById(R.id.imgPhoto);
        // With no photo file, the view still shows a drawable, a placeholder.
        assertNotNull(view.getDrawable());

        view.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = DataExporter.getPhotoFile(context, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The platform hands the camera the media store's URI for the app's file.
        assertEquals(Arrays.asList(photo.getAbsolutePath()), HostShadows.MediaStore.SCANNED);
        // SCANNED held one path, so the URI handed to the camera ends in id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The photo is written before the result comes back, as the camera would write it. A
        // bitmap 9 pixels wide then proves that the view reloaded from the file.
        writePhoto(photo, 9);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(9, photoWidth(view));

        // A long click asks for a new photo even though one now exists.
        view.performLongClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraResultReachingRebuiltScreenBeforeItemLoads() throws Exception {
        installCamera();
        ActivityController<ItemRecordActivity> controller = openInRoom();
        controller.get().findViewById(R.id.imgPhoto).performClick();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Bundle state = new Bundle();
        // The screen is paused, its state saved and then stopped while the camera request is still
        // open.
        controller.pause().saveInstanceState(state).stop();

        // The system ended the app while the camera ran, and rebuilds the screen from its state.
        writePhoto(DataExporter.getPhotoFile(context, 1), 9);
        // The new activity is created and restored from the saved state but not resumed, so the
        // result arrives before the item has loaded. The photo must still appear after resume.
        ActivityController<ItemRecordActivity> rebuilt = Robolectric.buildActivity(ItemRecordActivity.class,
                controller.getIntent()).create(state).start().restoreInstanceState(state).postCreate(state);
        shadowOf(rebuilt.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        rebuilt.resume();
        ImageView view = (ImageView) rebuilt.get().findViewById(R.id.imgPhoto);
        TestData.waitFor(() -> photoWidth(view) == 9);
    }

    @Test
    public void noCameraAppShowsToast() throws Exception {
        ItemRecordActivity activity = openLoaded();
        activity.findViewById(R.id.imgPhoto).performClick();
        // Without installCamera, nothing answers the capture intent, so no activity starts and a
        // toast appears instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Zařízení nedisponuje fotoaparátem.", ShadowToast.getTextOfLatestToast());
    }
}
