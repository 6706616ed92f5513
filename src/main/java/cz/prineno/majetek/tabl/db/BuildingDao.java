/*
 * Serves the buildings table through the content provider, where a single URI lists buildings,
 * inserts rows and deletes by selection.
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

public class BuildingDao extends ContentUri {
	private static final String	TABLE	= "buildings";

	public BuildingDao(Context context, SQLiteOpenHelper db, String authority) {
		super(context, db, authority);
	}

	@Override
	public void onCreate() {
		registerUri(new ContentHandler(TABLE, MajetekProvider.MIME_TYPE_DIR + "building") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// Ignores the projection, selection and sort arguments and returns every building
				// ordered by name, exposing ROWID as _id for cursor adapters.
				return getReadableDatabase().query(
					TABLE, new String[]{"ROWID as _id", "building", "name"},
					null, null, null, null, "name");
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				// Returns the table URI with the new row id appended; insert yields -1 on failure,
				// so the URI then ends in -1.
				return ContentUris.withAppendedId(
					uri, getWritableDatabase().insert(TABLE, null, values));
			}

			@Override
			public int delete(Uri uri, String selection, String[] selectionArgs) {
				return getWritableDatabase().delete(TABLE, selection, selectionArgs);
			}
		});
	}
}
