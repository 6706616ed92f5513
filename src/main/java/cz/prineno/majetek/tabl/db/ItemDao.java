package cz.prineno.majetek.tabl.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cz.prineno.lib.db.ContentHandler;
import cz.prineno.lib.db.ContentUri;
import cz.prineno.lib.db.QueryBuilder;

public class ItemDao extends ContentUri {
	private static final String	TABLE	= "items";

	public ItemDao(Context context, SQLiteOpenHelper db, String authority) {
		super(context, db, authority);
	}

	/**
	 * Ids are ROWID strings, or null for no filter; room wins over building, so the building id is
	 * ignored whenever a room id is given. Example: buildings/3/rooms/7/items binds only 7.
	 */
	private QueryBuilder buildItemsQuery(
		String building, String room, String kind, String query, String[] partitions) {
		QueryBuilder q = new QueryBuilder();

		// The subquery sums expected and actual amounts per item, counts its records as roomcount
		// and keeps the highest touched value. With no building or room the join is LEFT, so items
		// without records still appear with null counts; with either filter it is INNER, keeping
		// only items that have records there.
		q.append("SELECT "
			+ "   items.rowid AS _id, "
			+ "   items.item, "
			+ "   items.kind, "
			+ "   items.name, "
			+ "   counts.expectedamount, "
			+ "   counts.actualamount, "
			+ "   counts.roomcount, "
			+ "   kinds.name AS kind_name, "
			+ "   counts.touched "
			+ "FROM "
			+ TABLE + " "
			+ (building == null && room == null ? " LEFT " : " INNER ")
			+ " JOIN ( "
			+ "   SELECT "
			+ "       item, "
			+ "       SUM(expectedAmount) AS expectedamount, "
			+ "       SUM(actualAmount) AS actualamount, "
			+ "       MAX(touched) AS touched, "
			+ "       COUNT(*) AS roomcount "
			+ "   FROM records ");

		// Filtering inside the subquery makes counts cover only the chosen room or building; each
		// ? is paired with the value passed to q.add right after it.
		if(room != null) {
			q.append(" INNER JOIN rooms ON(rooms.room = records.room AND rooms.building = records.building AND rooms.ROWID = ? )");
			q.add(room);
		} else if(building != null) {
			q.append(" INNER JOIN buildings ON( buildings.building = records.building AND buildings.ROWID = ? )");
			q.add(building);
		}

		q.append("   GROUP BY item"
			+ ") AS counts ON(counts.item = " + TABLE + ".item) ");

		// A kind id restricts items through an inner join; without one, the left join still
		// supplies kind_name and keeps items whose kind has no row.
		if(kind != null) {
			q.append(" INNER JOIN kinds ON( kinds.kind = " + TABLE + ".kind AND kinds.ROWID = ? )");
			q.add(kind);
		} else {
			q.append(" LEFT JOIN kinds ON(kinds.kind = " + TABLE + ".kind)");
		}

		// An always-true start lets each optional condition be appended with AND.
		q.append(" WHERE 1=1");
		if(query != null) {
			// The text is normalized with the flag false for search and true for searchNoSpace, so
			// either stored form can match; it is inlined inside LIKE wildcards rather than bound.
			q.append(" AND (search LIKE '%" + escapeString(normalizeForSearch(query, false)) + "%'"
				+ " OR searchNoSpace LIKE '%" + escapeString(normalizeForSearch(query, true))
				+ "%')");
		}

		// Condition for partition buttons
		if(partitions != null) {
			// Any non-null entry turns filtering on, while an all-null or empty array adds
			// nothing; once on, indexes 0 to 3 are read, so the array needs at least four entries.
			boolean empty = true;
			for(String partition : partitions)
				if(partition != null) {
					empty = false;
					break;
				}
			if(!empty) {
				// Starting from 1=0 makes the chosen partitions OR together: 0 touched but short,
				// 1 surplus, 2 exact, 3 never touched. Example: entries 1 and 3 set keep surplus
				// or untouched items; null amounts fail the three comparisons.
				q.append(" AND ( 1=0");
				if(partitions[0] != null)
					q.append(" OR (counts.touched IS NOT NULL AND counts.actualamount < counts.expectedamount)");
				if(partitions[1] != null)
					q.append(" OR counts.actualamount > counts.expectedamount");
				if(partitions[2] != null)
					q.append(" OR counts.actualamount = counts.expectedamount");
				if(partitions[3] != null)
					q.append(" OR counts.touched IS NULL");
				q.append(" )");
			}
		}

		q.append(" ORDER BY " + TABLE + ".item");
		return q;
	}

	/**
	 * Looks up one item by ROWID, or by EAN when no ROWID is given; kinds is left-joined so an
	 * item whose kind has no row is still returned.
	 */
	private QueryBuilder buildItemQuery(String item, String ean) {
		QueryBuilder q = new QueryBuilder();
		q.append("SELECT "
			+ " items.rowid, items.item, items.kind, items.ean, items.name, items.serialNumber,"
			+ " items.acquired, items.unitPrice, items.totalCount, items.totalPrice,"
			+ " items.roomsCount, items.photoChanged, kinds.name AS kindname, items.id"
			+ " FROM items LEFT JOIN kinds ON(items.kind = kinds.kind)");
		if(item != null) {
			q.append(" WHERE items.ROWID = ?");
			q.add(item);
		} else {
			q.append(" WHERE items.ean = ?");
			q.add(ean);
		}
		return q;
	}

	@Override
	public void onCreate() {
		registerUri(new ContentHandler(TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// On the bare items URI the selection string serves as search text and
				// selectionArgs as the partition flags, not as SQL; projection and sort order are
				// ignored.
				QueryBuilder q = buildItemsQuery(null, null, null, selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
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
		registerUri(new ContentHandler("buildings/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// Path segments alternate name and id, so ids sit at odd indexes, for example
				// buildings/3/items gives segment 1 = 3.
				QueryBuilder q = buildItemsQuery(
					uri.getPathSegments().get(1), null, null, selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("buildings/#/kinds/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					uri.getPathSegments().get(1), null,
					uri.getPathSegments().get(3), selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("buildings/#/rooms/#/kinds/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// Here segments 1, 3 and 5 are building, room and kind, and the building id is
				// still dropped because a room is given.
				QueryBuilder q = buildItemsQuery(
					uri.getPathSegments().get(1),
					uri.getPathSegments().get(3),
					uri.getPathSegments().get(5),
					selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("buildings/#/rooms/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					uri.getPathSegments().get(1),
					uri.getPathSegments().get(3),
					null, selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("buildings/#/kinds/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					uri.getPathSegments().get(1), null,
					uri.getPathSegments().get(3), selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("kinds/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					null, null,
					uri.getPathSegments().get(1), selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("rooms/#/kinds/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					null, uri.getPathSegments().get(1),
					uri.getPathSegments().get(3), selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler("rooms/#/" + TABLE, MajetekProvider.MIME_TYPE_DIR + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				QueryBuilder q = buildItemsQuery(
					null, uri.getPathSegments().get(1),
					null, selection, selectionArgs);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
		registerUri(new ContentHandler(TABLE + "/#", MajetekProvider.MIME_TYPE_ITEM + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// For items/#, segment 1 is the item ROWID.
				QueryBuilder q = buildItemQuery(
					uri.getPathSegments().get(1), null);
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}

		});
		registerUri(new ContentHandler(TABLE + "/ean/*", MajetekProvider.MIME_TYPE_ITEM + "item") {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection,
			                    String[] selectionArgs, String sortOrder) {
				// For items/ean/code, segment 1 is the literal ean and segment 2 the code.
				QueryBuilder q = buildItemQuery(
					null, uri.getPathSegments().get(2));
				return getReadableDatabase().rawQuery(q.toString(), q.toArray());
			}
		});
	}
}
