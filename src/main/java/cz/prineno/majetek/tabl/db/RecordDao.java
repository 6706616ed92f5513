/*
 * Serves record rows through registered content URIs: inserting into the records table, reading
 * the record that links one room to one item, and updating a record by its rowid. Each handler is
 * an anonymous ContentHandler created in onCreate, and each reads its ids from the URI path
 * segments.
 */
package cz.prineno.majetek.tabl.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cz.prineno.lib.db.ContentHandler;
import cz.prineno.lib.db.ContentUri;

/**
 * Data access object for records
 */
public class RecordDao extends ContentUri {

    public RecordDao(Context context, SQLiteOpenHelper helper, String authority) {
        super(context, helper, authority);
    }

    @Override
    public void onCreate() {
        // Inserts the values as a new records row and returns the request URI with the new rowid
        // appended, or with -1 when SQLiteDatabase.insert fails.
        registerUri(new ContentHandler("records", MajetekProvider.MIME_TYPE_DIR + "record") {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                long id = getWritableDatabase().insert("records", null, values);
                return ContentUris.withAppendedId(uri, id);
            }
        });

        registerUri(new ContentHandler("rooms/#/items/#/record", MajetekProvider.MIME_TYPE_ITEM + "record") {

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

                // The columns are fixed, so projection, selection and sort order are ignored.
                // Items match records by item code and rooms by the building and room pair, so a
                // row comes back only when that room holds that item.
                String sql = "SELECT "
                        + " records.rowid AS _id, "
                        + " records.building, "
                        + " records.room, "
                        + " records.item, "
                        + " records.expectedAmount, "
                        + " records.actualAmount, "
                        + " records.note, "
                        + " records.rating, "
                        + " records.touched, "
                        + " records.stickersToPrint, "
                        + " items.rowid AS item_id"
                        + " FROM records"
                        + " INNER JOIN items ON("
                        + "items.item = records.item"
                        + ")"
                        + " INNER JOIN rooms ON("
                        + "rooms.building = records.building"
                        + " AND rooms.room = records.room"
                        + ")"
                        + " WHERE rooms.ROWID = ?"
                        + " AND items.ROWID = ?";

                        // For rooms/12/items/7/record the path segments are rooms, 12, items, 7,
                        // record, so index 1 is the room rowid and index 3 is the item rowid,
                        // bound in that order to the two placeholders.
                        String[] params = new String[] { uri.getPathSegments().get(1), uri.getPathSegments().get(3) };

                return getReadableDatabase().rawQuery(sql, params);
            }
        });

        // update record by id
        registerUri(new ContentHandler("records/#", MajetekProvider.MIME_TYPE_ITEM + "record") {
            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                // Segment 1 is the record rowid and the passed selection is not used; the result
                // is the number of updated rows, which is 0 when no row has that rowid.
                return getWritableDatabase().update("records", values, "rowid = ?", new String[] { uri.getPathSegments().get(1) });
            }
        });
    }
}
