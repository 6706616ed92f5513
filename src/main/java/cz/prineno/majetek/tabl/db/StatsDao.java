/*
 * Answers summary-statistic queries: totals over all records, totals for one room, and counts of
 * rooms by state. buildItemsQuery counts records, optionally grouped and narrowed by a raw SQL
 * tail from the caller with its bound values. buildRoomsQuery counts rooms over a per-room grouped
 * subquery of records.
 */
package cz.prineno.majetek.tabl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cz.prineno.lib.db.ContentHandler;
import cz.prineno.lib.db.ContentUri;
import cz.prineno.lib.db.QueryBuilder;

public class StatsDao extends ContentUri {

    public StatsDao(Context context, SQLiteOpenHelper helper, String authority) {
        super(context, helper, authority);
    }

    /**
     * Returns record statistics grouped by the given columns
     */
    private QueryBuilder buildItemsQuery(final String[] groupBy, final String where, final String... whereParams) {

        // groupBy must be non-null, and an empty array gives one row over all records. where is
        // placed right after FROM records, so it can begin with a JOIN before its WHERE.
        // whereParams are added only when where is non-null, in the order of its placeholders.
        QueryBuilder qb = new QueryBuilder();
                qb.append("SELECT ");

                // existence statistics
                qb.append("COUNT(*) AS total, ");
                // A comparison with a NULL amount is not true, so such a record adds 0 to greater
                // and equal. COUNT(touched) counts only non-null touched values.
                qb.append("SUM(CASE WHEN actualAmount > expectedAmount THEN 1 ELSE 0 END) AS greater, ");
                qb.append("COUNT(touched) touched, ");
                qb.append("SUM(CASE WHEN actualAmount = expectedAmount THEN 1 ELSE 0 END) AS equal");

                // grouped columns
                if (groupBy.length > 0) {
            // The grouped columns are also selected, so each row shows which group it counts.
            for (String group : groupBy) {
                        qb.append(", ").append(group);
            }
        }
                qb.append(" FROM records");

        if (where != null) {
                        qb.append(" ").append(where).append(" ").addAll(whereParams);
        }

        if (groupBy.length > 0) {
                        qb.append(" GROUP BY ");

            // Joins the names with commas; for building and room this emits GROUP BY
            // records.building, records.room.
            for (int i = 0; i < groupBy.length; i++) {
                if (i > 0) {
                                qb.append(", ");
                }
                qb.append(groupBy[i]);
            }
        }

        return qb;
    }

    /**
     * Returns stats for rooms
     */
    private QueryBuilder buildRoomsQuery() {
        // Counts rooms rather than records. A room adds 1 to greater if any of its records exceeds
        // expected, to touched if any record is touched, and to equal only if all its records
        // match. A room with records 5/5 and 6/4, one of them touched, counts in greater and
        // touched but not in equal. Rooms without records are left out by the inner join, and no
        // values are bound.
        QueryBuilder qb = new QueryBuilder();

        // existence statistics
        qb.append("SELECT ");
        qb.append("COUNT(*) AS total, ");
        qb.append("SUM(CASE WHEN existence.greater > 0 THEN 1 ELSE 0 END) AS greater, ");
        qb.append("SUM(CASE WHEN existence.touched > 0 THEN 1 ELSE 0 END) AS touched, ");
        qb.append("SUM(CASE WHEN existence.equal = existence.total THEN 1 ELSE 0 END) AS equal");

                qb.append(" FROM rooms");

                qb.append(" INNER JOIN (SELECT");
                qb.append(" building,");
                qb.append(" room,");
                qb.append(" COUNT(*) AS total,");
                qb.append(" SUM(CASE WHEN actualAmount > expectedAmount THEN 1 ELSE 0 END) AS greater,");
                qb.append(" SUM(CASE WHEN actualAmount < expectedAmount THEN 1 ELSE 0 END) AS lesser,");
                qb.append(" COUNT(touched) touched,");
                qb.append(" SUM(CASE WHEN actualAmount = expectedAmount THEN 1 ELSE 0 END) AS equal");
                qb.append(" FROM records");
                qb.append(" GROUP BY building, room) AS existence ON(");
                qb.append(" rooms.building = existence.building AND");
                qb.append(" rooms.room = existence.room) ");

        return qb;
    }

    @Override
    public void onCreate() {
        // returns cursor with one record
        registerUri(new ContentHandler("rooms/#/stats", MajetekProvider.MIME_TYPE_ITEM + "stats") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

                // Joining rooms on the room and building pair and grouping by that pair gives one
                // row for the room with this rowid, or no row when it has no records.
                QueryBuilder qb = buildItemsQuery(new String[] { "records.building", "records.room" }, "INNER JOIN rooms"
                                + " ON(rooms.room = records.room"
                                + " AND rooms.building = records.building)"
                                + " WHERE rooms.rowid = ?", uri.getPathSegments().get(1));

                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns cursor with one record
        registerUri(new ContentHandler("stats", MajetekProvider.MIME_TYPE_ITEM + "stats") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Without GROUP BY the aggregate always returns one row; with no records, total is
                // 0 and the SUM columns are NULL.
                QueryBuilder qb = buildItemsQuery(new String[] {}, null);
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });

        // returns cursor with one record
        registerUri(new ContentHandler("roomStats", MajetekProvider.MIME_TYPE_ITEM + "stats") {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                QueryBuilder qb = buildRoomsQuery();
                return getReadableDatabase().rawQuery(qb.toString(), qb.toArray());
            }
        });
    }
}
