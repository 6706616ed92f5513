/*
 * Content provider that opens one DatabaseHelper and hands it to six DAOs, each registering its
 * own URIs under the private authority.
 */
package cz.prineno.majetek.tabl.db;

import cz.prineno.lib.db.DistributedContentProvider;

public class MajetekProvider extends DistributedContentProvider {
	public static final String AUTHORITY_PRIVATE = "cz.prineno.majetek.provider";
	/**
	 * DAOs append a type name to these prefixes, for example MIME_TYPE_DIR plus item for item
	 * lists and MIME_TYPE_ITEM plus item for a single item.
	 */
	public static final String MIME_TYPE_DIR	 = "vnd.android.cursor.dir/vnd.cz.datax.majetek.tabl.provider.";
	public static final String MIME_TYPE_ITEM	 = "vnd.android.cursor.item/vnd.cz.datax.majetek.tabl.provider.";

    private DatabaseHelper db;

    @Override
    public boolean onCreate() {
		db = new DatabaseHelper(getContext());
		registerUri(new BuildingDao(getContext(), db, AUTHORITY_PRIVATE));
		registerUri(new RoomDao(getContext(), db, AUTHORITY_PRIVATE));
		registerUri(new KindDao(getContext(), db, AUTHORITY_PRIVATE));
		registerUri(new ItemDao(getContext(), db, AUTHORITY_PRIVATE));
		registerUri(new RecordDao(getContext(), db, AUTHORITY_PRIVATE));
		registerUri(new StatsDao(getContext(), db, AUTHORITY_PRIVATE));
        return true;
    }
}
