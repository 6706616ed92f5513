/*
 * Serves the kinds table to the content provider through two URIs: the plain one lists, inserts
 * and deletes kinds, and the room-scoped one lists only the kinds present in one room.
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

public class KindDao extends ContentUri {
	private static final String	TABLE	= "kinds";

	public KindDao(Context context, SQLiteOpenHelper db, String authority) {
		super(context, db, authority);
	}

	@Override
	public void onCreate() {
		registerUri(new ContentHandler(TABLE, MajetekProvider.MIME_TYPE_DIR + "kinds") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// Returns every kind ordered by name with ROWID as _id; the caller's projection,
				// selection and sort are ignored.
				return getReadableDatabase().query(
					TABLE, new String[]{"ROWID as _id", "kind", "name"},
					null, null, null, null, "name");
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return ContentUris.withAppendedId(
					uri, getWritableDatabase().insert(TABLE, null, values));
			}

			@Override
			public int delete(Uri uri, String selection, String[] selectionArgs) {
				return getWritableDatabase().delete(TABLE, selection, selectionArgs);
			}
		});
		registerUri(new ContentHandler("rooms/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "kinds") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// A kind is listed when at least one of its items has a record in the room whose
				// ROWID is segment 1 of rooms/#/kinds, matching rooms on both room and building
				// codes; the IN subquery keeps each kind once even when many items match.
				return getReadableDatabase().rawQuery("SELECT ROWID as _id, kind, name "
						+ "FROM " + TABLE + " "
						+ "WHERE kind IN "
						+ "(SELECT kind "
						+ "  FROM items "
						+ "  INNER JOIN records ON (items.item = records.item) "
						+ "  INNER JOIN rooms ON (records.room = rooms.room "
						+ "AND records.building = rooms.building) "
						+ "  WHERE rooms.ROWID = ?)",
					new String[]{uri.getPathSegments().get(1)});
			}
		});
	}
}
