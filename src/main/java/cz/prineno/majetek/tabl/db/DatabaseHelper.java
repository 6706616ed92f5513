/*
 * Defines the SQLite schema of five tables, buildings, rooms, kinds, items and records, where each
 * record ties a building and room to an item with expected and actual amounts. Any upgrade wipes
 * and rebuilds everything.
 */
package cz.prineno.majetek.tabl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
	 * the database is opened.
	 */
	private static final int	DATABASE_VERSION	= 8;
	private static final String	DATABASE_NAME		= "datax_majetek";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE buildings ("
			+ " building TEXT,"
			+ " name TEXT,"
			+ " PRIMARY KEY (building))");
		// Rooms are keyed by building plus room code, so one room code may recur in different
		// buildings, while ean must be unique across all rooms.
		db.execSQL("CREATE TABLE rooms ("
			+ " building TEXT,"
			+ " room TEXT,"
			+ " name TEXT,"
			+ " ean TEXT UNIQUE,"
			+ " search TEXT,"
			+ " searchNoSpace TEXT,"
			+ " PRIMARY KEY (building, room),"
			+ " FOREIGN KEY (building) REFERENCES buildings (building))");
		db.execSQL("CREATE TABLE kinds ("
			+ " kind TEXT,"
			+ " name TEXT,"
			+ " PRIMARY KEY (kind))");
		db.execSQL("CREATE TABLE items ("
			+ " item TEXT,"
			+ " kind TEXT,"
			+ " ean TEXT UNIQUE,"
			+ " name TEXT,"
			+ " description TEXT, "
			+ " serialNumber TEXT,"
			+ " acquired INTEGER,"
			+ " unitPrice NUMERIC,"
			+ " totalCount NUMERIC,"
			+ " totalPrice NUMERIC,"
			+ " roomsCount INTEGER,"
			+ " id INTEGER,"
			+ " photoChanged INTEGER,"
			+ " search TEXT,"
			+ " searchNoSpace TEXT,"
			+ " PRIMARY KEY (item),"
			+ " FOREIGN KEY (kind) REFERENCES kinds (kind))");
		db.execSQL("CREATE TABLE records ("
			+ " building TEXT,"
			+ " room TEXT,"
			+ " item TEXT,"
			+ " expectedAmount NUMERIC,"
			+ " actualAmount NUMERIC, "
			+ " note TEXT,"
			+ " rating INTEGER,"
			+ " touched INTEGER,"
			+ " stickersToPrint INTEGER,"
			+ " PRIMARY KEY (building, room, item),"
			+ " FOREIGN KEY (building) REFERENCES buildings (building),"
			+ " FOREIGN KEY (room) REFERENCES rooms (room),"
			+ " FOREIGN KEY (item) REFERENCES items (item))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table, deleting all stored data, starting with records since it refers to
		// the others, then recreates the schema; nothing is migrated.
		db.execSQL("DROP TABLE records");
		db.execSQL("DROP TABLE items");
		db.execSQL("DROP TABLE kinds");
		db.execSQL("DROP TABLE rooms");
		db.execSQL("DROP TABLE buildings");
		onCreate(db);
	}
}
