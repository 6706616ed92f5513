/*
 * Answers room queries for several content URIs by building one SQL statement in buildRoomsQuery,
 * which varies it by building, item, room, search text and state filters. Without an item, each
 * room row carries counts of its records grouped by how actual amounts compare to expected ones,
 * taken from a grouped subquery. With an item, each row carries that item's amounts instead.
 * QueryBuilder gathers SQL text and bound values in call order, so the placeholders and the added
 * values must stay aligned. Rooms can also be looked up by EAN, inserted and deleted.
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
import cz.prineno.lib.db.QueryBuilder;

/**
 * Data access object for rooms
 */
public class RoomDao extends ContentUri {

    private static final String TABLE = "rooms";

    public RoomDao(Context context, SQLiteOpenHelper helper, String authority) {
        super(context, helper, authority);
    }

    /**
     * A null argument skips its part. When filters is non-null and has a non-null entry, it must
     * have at least four entries, read by index 0 to 3. They test existence columns, which are
     * joined in only when itemRowId is null.
     */
    private QueryBuilder buildRoomsQuery(final String buildingRowId, final String search, final String itemRowId, final String roomRowId, final String[] filters) {
        QueryBuilder qb = new QueryBuilder();
            qb.append("SELECT"
            + " rooms.ROWID AS _id,"
            + " rooms.building,"
            + " rooms.room,"
            + " rooms.name,"
            + " buildings.name AS building_name ");

        // only when item is selected
        if (itemRowId != null) {
                // With an item, the join below yields one row per record of that item in each
                // room, so these are that record's amounts.
                qb.append(", records.expectedAmount"
                + ", records.actualAmount ");
        } else {
                qb.append(", existence.total"
                + ", existence.greater"
                + ", existence.lesser"
                + ", existence.touched"
                + ", existence.equal ");
        }

                        qb.append("FROM rooms ");

        // items are filtered by item id
        if (itemRowId != null) {
                // Values are bound in placeholder order: the item rowid is added here, before the
                // building and room rowids added later, matching where their placeholders sit in
                // the SQL.
                qb.append("INNER JOIN records ON("
                + " rooms.building = records.building"
                + " AND rooms.room = records.room) "
                + "INNER JOIN items ON("
                + " records.item = items.item"
                + " AND items.ROWID = ?) ")
                .add(itemRowId);
        }
        // sub-query is used when returning all rooms, not only rooms that contain selected item
        else {
                // Counts each room's records: total; greater when actual exceeds expected; lesser
                // when it is below; equal when they match; and touched as the number of non-null
                // touched values. Records 5/5 touched, 6/4 touched and 2/3 with touched NULL give
                // total 3, greater 1, lesser 1, equal 1 and touched 2. A NULL amount makes each
                // CASE fall to 0. Rooms with no records drop out of the inner join.
                qb.append("INNER JOIN (SELECT "
                + " building,"
                + " room,"
                + " COUNT(*) AS total,"
                + " SUM(CASE WHEN actualAmount > expectedAmount THEN 1 ELSE 0 END) AS greater,"
                + " SUM(CASE WHEN actualAmount < expectedAmount THEN 1 ELSE 0 END) AS lesser,"
                + " COUNT(touched) touched,"
                + " SUM(CASE WHEN actualAmount = expectedAmount THEN 1 ELSE 0 END) AS equal"
                + " FROM records"
                + " GROUP BY building, room) AS existence"
                + " ON("
                + " rooms.building = existence.building"
                + " AND rooms.room = existence.room"
                + ") ");
        }

        // inner join with buildings when building row id is passed, left join otherwise
        if (buildingRowId != null) {
                // With a building, the inner join keeps only that building's rooms. Otherwise the
                // left join also keeps rooms with no matching building, and their building_name is
                // NULL.
                qb.append("INNER JOIN buildings ON("
                + " buildings.building = rooms.building"
                + ") "
                + "WHERE buildings.ROWID = ? ").add(buildingRowId);
        } else {
                // WHERE 1 = 1 lets every later condition start with AND, whichever branch ran.
                qb.append("LEFT JOIN buildings ON("
                + " buildings.building = rooms.building"
                + ") "
                + "WHERE 1 = 1 ");
        }

        // filter rooms by room row id if passed
        if (roomRowId != null) {
                qb.append(" AND rooms.ROWID = ? ").add(roomRowId);
        }

        // filter rooms by searched string and search the string in search columns
        if (search != null) {
                // The search text is built into the SQL text after normalizeForSearch and
                // escapeString instead of being bound. The form from normalizeForSearch with false
                // is matched against rooms.search and the form with true against
                // rooms.searchNoSpace, and a match on either one is enough.
                qb.append(" AND (rooms.search LIKE '%"
                + escapeString(normalizeForSearch(search, false)) + "%'")
                .append(" OR rooms.searchNoSpace LIKE '%"
                + escapeString(normalizeForSearch(search, true)) + "%')");
        }

        // any filters by existence state
        if (filters != null) {
            // A filter array with only null entries, or with none, adds no condition and so lists
            // every room.
            boolean empty = true;
            for (String filter : filters) {
                if (filter != null) {
                    empty = false;
                    break;
                }
            }
            if (!empty) {
                // Starting from 1=0 lets each selected filter be added with OR, so every selected
                // filter widens the result. For filters {x, null, x, null} the clause reads AND (
                // 1=0 OR (greater <= 0 AND touched > 0) OR (total = equal) ).
                qb.append(" AND ( 1=0");

                // touched, nothing greater
                if (filters[0] != null) {
                        qb.append(" OR (existence.greater <= 0"
                        + " AND existence.touched > 0)");

                }

                // greater
                if (filters[1] != null) {
                    qb.append(" OR (existence.greater > 0)");
                }

                // match
                if (filters[2] != null) {
                    qb.append(" OR (existence.total = existence.equal)");
                }

                // untouched
                if (filters[3] != null) {
                    qb.append(" OR (existence.touched <= 0)");
                }

                qb.append(" )");
            }
        }

        // Sorting by room before building puts rooms that share a room code in different buildings
        // next to each other.
        qb.append(" ORDER BY rooms.room, "
                        + "rooms.building");

        return qb;
    }

    @Override
    public void onCreate() {
        // returns one row or empty
        registerUri(new ContentHandler("rooms/#", MajetekProvider.MIME_TYPE_ITEM + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Segment 1 is the room rowid. The caller's selectionArgs act as state filters,
                // not as bound values, so at most one room comes back.
                QueryBuilder qb = buildRoomsQuery(null, null, null, uri.getPathSegments().get(1), selectionArgs);
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns cursor
        registerUri(new ContentHandler("rooms", MajetekProvider.MIME_TYPE_DIR + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Here selection carries the search text, not SQL, and selectionArgs carries the
                // filters; either may be null.
                QueryBuilder qb = buildRoomsQuery(null, selection, null, null, selectionArgs);
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                long id = getWritableDatabase().insert(TABLE, null, values);
                return ContentUris.withAppendedId(uri, id);
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                // Unlike the query, delete passes selection to SQLite as a WHERE clause, so a null
                // selection deletes every room.
                return getWritableDatabase().delete(TABLE, selection, selectionArgs);
            }
        });

        // returns cursor
        registerUri(new ContentHandler("buildings/#/rooms", MajetekProvider.MIME_TYPE_DIR + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Segment 1 of buildings/N/rooms is the building rowid, used for the inner join
                // with buildings.
                QueryBuilder qb = buildRoomsQuery(uri.getPathSegments().get(1), selection, null, null, selectionArgs);
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns cursor
        registerUri(new ContentHandler("items/#/rooms", MajetekProvider.MIME_TYPE_DIR + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Segment 1 is the item rowid. It switches the columns to that item's record
                // amounts and keeps only the rooms that hold the item.
                QueryBuilder qb = buildRoomsQuery(null, selection, uri.getPathSegments().get(1), null, selectionArgs);
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns cursor
        registerUri(new ContentHandler("items/#/buildings/#/rooms", MajetekProvider.MIME_TYPE_DIR + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // building id, search selection, item id
                QueryBuilder qb = buildRoomsQuery(uri.getPathSegments().get(3), selection, uri.getPathSegments().get(1), null, selectionArgs);
                // For items/7/buildings/3/rooms, 7 is the item rowid and 3 is the building rowid.
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns one row or empty
        registerUri(new ContentHandler("rooms/ean/*", MajetekProvider.MIME_TYPE_ITEM + "room") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                String query = "SELECT "
                                + "rooms.ROWID AS _id, "
                                + "rooms.building, "
                                + "rooms.room, "
                                + "rooms.name FROM rooms "
                                + "WHERE rooms.ean = ?";
                // Segment 2 of rooms/ean/CODE is the code, which must equal rooms.ean exactly. No
                // state columns are returned.
                return getReadableDatabase().rawQuery(query, new String[] { uri.getPathSegments().get(2) });
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                long id = getWritableDatabase().insert(TABLE, null, values);
                return ContentUris.withAppendedId(uri, id);
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return getWritableDatabase().delete(TABLE, selection, selectionArgs);
            }
        });
    }
}
