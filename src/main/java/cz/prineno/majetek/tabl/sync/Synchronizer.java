/*
 * Holds the database connection and the file paths of one synchronization directory, shared by
 * DataImporter and DataExporter. The protected constructor resolves the directory from the
 * sync-folder preference or the default root. The private constructors then derive the five
 * package files and the export file inside it. allFiles lists only the five package files, so
 * isPackagePresent and removePackage ignore the export file.
 */
package cz.prineno.majetek.tabl.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import cz.prineno.majetek.tabl.Constants;

import java.io.File;

public abstract class Synchronizer {
	protected final SQLiteDatabase database;
	protected final File
			buildings,
			rooms,
			kinds,
			items,
			records,
			export,
			allFiles[];
	
	public enum StorageRoot {
		internalStorage,
		SDCard
	}
	
	/**
	 * Returns true only when all five package files exist; a single missing file gives false.
	 */
	public boolean isPackagePresent() {
		for (File file : allFiles)
			if (!file.exists())
				return false;
		return true;
	}
	
	public void removePackage() {
		for (File file : allFiles)
			file.delete();
	}
	
	private Synchronizer(
			SQLiteDatabase database,
			File buildings, File rooms, File kinds, File items, File records, File export) {
		this.database = database;
		this.buildings = buildings;
		this.rooms = rooms;
		this.kinds = kinds;
		this.items = items;
		this.records = records;
		this.export = export;
		allFiles = new File[] {
				buildings,
				rooms,
				kinds,
				items,
				records
		};
	}
	
	private Synchronizer(SQLiteDatabase database, File directory) {
		this(
				database,
				new File(directory, BUILDINGS),
				new File(directory, ROOMS),
				new File(directory, KINDS),
				new File(directory, ITEMS),
				new File(directory, RECORDS),
				new File(directory, EXPORT)
			);
	}
	
	private static File getStorageRoot(StorageRoot storageRoot) {
		switch (storageRoot) {
		case internalStorage:
			return Environment.getExternalStorageDirectory();
		case SDCard:
			return Environment.getDataDirectory();
		default:
			return null;
		}
	}
	
	public static File getDefaultRootDirectory() {
		// DIRECTORY is appended only to this default root, not to a root taken from preferences.
		return new File(getStorageRoot(StorageRoot.internalStorage), DIRECTORY);
	}

	/**
	 * With no preference, subdirectory "IMP" resolves to <default root>/IMP; with the preference
	 * "/mnt/x" it becomes /mnt/x/IMP.
	 */
	public static File getDirectory(Context context, String subDirectory) {
		String rootString = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constants.PREF_SYNC_FOLDER, null);
		File root;
		if (rootString == null)
			root = getDefaultRootDirectory();
		else
			root = new File(rootString);
		return new File(root, subDirectory);
	}

	protected Synchronizer(Context context, SQLiteDatabase database, String subDirectory) {
		this(database, getDirectory(context, subDirectory));
	}
	
	public static final String
			DIRECTORY = "DATAX/DHM",
			BUILDINGS = "DTXBUD.CSV",
			ROOMS = "DTXMIS.CSV",
			KINDS = "DTXDRU.CSV",
			ITEMS = "DTXKAR.CSV",
			RECORDS = "DTXZAZ.CSV",
			EXPORT = "DTXEXP.CSV",
			PHOTOS = "FOTKY";
	
	/**
	 * Reading uses both characters; writing uses only SEPARATOR and leaves fields unquoted.
	 */
	public static final char
			SEPARATOR = ';',
			QUOTE = '"';
	
}
