package cz.prineno.majetek.tabl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cz.prineno.majetek.tabl.sync.DataImporter;
import cz.prineno.majetek.tabl.sync.Synchronizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Writes a small import package in the layout the importer reads and helps tests wait for the UI. */
public final class TestData {

    public static final String PROVIDER = "content://cz.prineno.majetek.provider/";

    /** Item K001 "Židle": 2 expected in room 101 and 1 in room 102; K002 "Stůl": 1 of 1 in 101. */
    public static final String[] BUILDINGS = {"B1;Hlavní budova", "B2;Sklad"};
    public static final String[] ROOMS = {
            "B1;101;Kancelář ředitele;2000000000011",
            "B1;102;Zasedačka;2000000000028",
            "B2;201;Dílna;2000000000035",
            "B2;202;Chodba;2000000000042"};
    public static final String[] KINDS = {"NAB;Nábytek", "PC;Počítače"};
    public static final String[] ITEMS = {
            "K001;Židle;0859012345678;NAB;2014-03-15;SN-1;1500.5;3;4501.5;2;1",
            "K002;Stůl;0859012345685;NAB;03/2014;;2500;1;2500;1;2",
            "K003;Notebook;0859012345692;PC;2015-01-20;NB-77;20000;1;20000;1;3"};
    public static final String[] RECORDS = {
            "B1;101;K001;2;0;;;1;0",
            "B1;102;K001;1;0;;;1;0",
            "B1;101;K002;1;1;;;1;0",
            "B2;201;K003;1;0;;;1;0"};

    private TestData() {
    }

    public static File importDirectory(Context context) {
        return Synchronizer.getDirectory(context, "IMP");
    }

    public static void writeFile(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "windows-1250")) {
            for (String line : lines) {
                writer.write(line + "\r\n");
            }
        }
    }

    public static void writePackage(Context context) throws IOException {
        File dir = importDirectory(context);
        writeFile(new File(dir, Synchronizer.BUILDINGS), BUILDINGS);
        writeFile(new File(dir, Synchronizer.ROOMS), ROOMS);
        writeFile(new File(dir, Synchronizer.KINDS), KINDS);
        writeFile(new File(dir, Synchronizer.ITEMS), ITEMS);
        writeFile(new File(dir, Synchronizer.RECORDS), RECORDS);
    }

    /** Fills the database through the app's importer. */
    public static void load(Context context) throws Exception {
        writePackage(context);
        new DataImporter(context).importPackage();
    }

    public static Cursor query(Context context, String path) {
        return context.getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null);
    }

    /** Returns the first row's column of the provider's answer. */
    public static String first(Context context, String path, int column) {
        try (Cursor cursor = query(context, path)) {
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        }
    }

    public static long id(Context context, String path, int column, String value) {
        try (Cursor cursor = query(context, path)) {
            while (cursor.moveToNext()) {
                if (value.equals(cursor.getString(column))) {
                    return cursor.getLong(0);
                }
            }
        }
        throw new AssertionError(value + " not found in " + path);
    }

    /** The provider path of an item's record in a room, by room row id and item code. */
    public static String recordPath(Context context, long room, String item) {
        return "rooms/" + room + "/items/" + itemId(context, item) + "/record";
    }

    public static long roomId(Context context, String room) {
        return id(context, "rooms", 2, room);
    }

    public static long itemId(Context context, String item) {
        return id(context, "items", 1, item);
    }

    /**
     * Runs the main looper, its clock a tenth of a second further each time, until the condition
     * holds, giving background threads up to ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
