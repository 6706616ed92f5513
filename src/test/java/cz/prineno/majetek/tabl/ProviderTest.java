/*
 * Drives the app's content provider through a ContentResolver alone, with no screen. It inserts a
 * building, two rooms, a kind, an item and a record, reads them back by EAN and by room, updates
 * the record, and deletes the rows again. It also checks the record's MIME type and the errors for
 * unsupported calls. No fixture is loaded, and each step depends on the rows that earlier steps
 * made.
 */
package cz.prineno.majetek.tabl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's insert, update and delete handlers that no screen reaches. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse(TestData.PROVIDER + path);
    }

    /**
     * Builds values from alternating column names and values, all stored as strings. An odd number
     * of arguments fails with ArrayIndexOutOfBoundsException at the last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private int count(String path) {
        try (Cursor cursor = TestData.query(context, path)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertUpdateAndDeleteThroughEveryHandler() {
        // The new building's id comes back as the URI's last segment, and it is expected to be 1
        // because no other building exists yet.
        assertEquals("1", resolver.insert(uri("buildings"), values("building", "B7", "name", "Archiv")).getLastPathSegment());
        resolver.insert(uri("rooms"), values("building", "B7", "room", "701", "name", "Sklep", "ean", "7000000000001"));
        resolver.insert(uri("rooms/ean/7000000000002"),
                values("building", "B7", "room", "702", "name", "Půda", "ean", "7000000000002"));
        resolver.insert(uri("kinds"), values("kind", "NAB", "name", "Nábytek"));
        resolver.insert(uri("items"), values("item", "I7", "kind", "NAB", "ean", "7100000000001", "name", "Skříň"));
        String record = resolver.insert(uri("records"),
                values("building", "B7", "room", "701", "item", "I7", "expectedAmount", "2", "actualAmount", "0"))
                .getLastPathSegment();

        // Rows are looked up by EAN and read by column position: the room name at 3 and the item
        // name at 4.
        assertEquals("Sklep", TestData.first(context, "rooms/ean/7000000000001", 3));
        assertEquals("Skříň", TestData.first(context, "items/ean/7100000000001", 4));
        assertEquals("Nábytek", TestData.first(context, "rooms/" + TestData.roomId(context, "701") + "/kinds", 2));

        assertEquals(1, resolver.update(uri("records/" + record), values("actualAmount", "2"), null, null));
        try (Cursor cursor = TestData.query(context, TestData.recordPath(context, TestData.roomId(context, "701"), "I7"))) {
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("actualAmount")));
            // getColumnIndexOrThrow fails on any missing column, so this loop checks that the
            // record projection includes all four.
            for (String column : new String[] {"note", "rating", "touched", "stickersToPrint"}) {
                cursor.getColumnIndexOrThrow(column);
            }
        }
        assertEquals("1", TestData.first(context, "stats", 3));
        // An update on the unknown record id 99 reports no rows changed instead of failing.
        assertEquals(0, resolver.update(uri("records/99"), values("actualAmount", "2"), null, null));

        // Each delete handler removes exactly one row. Afterwards the items, kinds and buildings
        // lists are empty, and the EAN lookup finds no room.
        assertEquals(1, resolver.delete(uri("items"), "item = ?", new String[] {"I7"}));
        assertEquals(1, resolver.delete(uri("rooms/ean/7000000000002"), "room = ?", new String[] {"702"}));
        assertEquals(1, resolver.delete(uri("rooms"), "room = ?", new String[] {"701"}));
        assertEquals(1, resolver.delete(uri("kinds"), null, null));
        assertEquals(1, resolver.delete(uri("buildings"), null, null));
        assertEquals(0, count("items") + count("kinds") + count("buildings"));
        assertEquals(0, count("rooms/ean/7000000000001"));

        assertEquals("vnd.android.cursor.item/vnd.cz.datax.majetek.tabl.provider.record",
                resolver.getType(uri("records/" + record)));
        // Deleting a single record and querying an unknown path are both expected to be rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri("records/" + record), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("unknown"), null, null, null, null));
    }
}
