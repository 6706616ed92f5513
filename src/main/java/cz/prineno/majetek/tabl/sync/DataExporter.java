/*
 * Writes the records table to a semicolon-separated windows-1250 CSV file in the export directory,
 * one row per record. exportData creates the parent directory if needed and removes any earlier
 * file. It then passes an anonymous LineExporter to exportFile, which opens the cursor, turns each
 * row into fields, and closes the cursor and writers however it ends. Queries run on a readable
 * connection opened in the constructor, and getPhotoFile builds photo paths under the same EXP
 * subdirectory.
 */
package cz.prineno.majetek.tabl.sync;

import android.content.Context;
import android.database.Cursor;

import au.com.bytecode.opencsv.CSVWriter;

import cz.prineno.majetek.tabl.db.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataExporter extends Synchronizer {
	/**
	 * All rows share these formats; one touched timestamp is split into a date field and a time
	 * field, both in the default time zone.
	 */
	private static final SimpleDateFormat
			DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"),
			TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Supplies the query and the per-row conversion, so exportFile does not depend on which table
	 * is written.
	 */
	private interface LineExporter {
		public Cursor fetchCursor();
		public String[] buildRow(Cursor cursor);
	}
	
	private void exportFile(File outputFile, LineExporter exporter) throws ExportException {
		// The cursor is opened before the try so that the outer finally closes it, even when the
		// output file cannot be opened.
		Cursor cursor = exporter.fetchCursor();
		try {
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			try {
				OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "windows-1250");
				try {
					// '\0' is opencsv's no-quote marker, so fields are written unquoted and
					// separated only by SEPARATOR.
					CSVWriter csvWriter = new CSVWriter(outputWriter, SEPARATOR, '\0');
					try {
						while (cursor.moveToNext())
							csvWriter.writeNext(exporter.buildRow(cursor));
					} finally {
						csvWriter.close();
					}
				} finally {
					outputWriter.close();
				}
			} finally {
				outputStream.close();
			}
		} catch (IOException exc) {
			throw new ExportException(outputFile.getAbsolutePath(), exc);
		} finally {
			cursor.close();
		}
	}
	
	public void exportData() throws ExportException {
		// A missing parent directory is created; if that fails, the export stops before any file
		// is touched.
		if (!export.getParentFile().exists() && !export.getParentFile().mkdirs())
			throw new ExportException("Nelze vytvořit adresář pro export");
		export.delete();
		exportFile(
				export,
				new LineExporter() {
					@Override
					public Cursor fetchCursor() {
						// With no selection, every row of records is returned. Column positions
						// here are what buildRow indexes: 0 building through 6 rating, 7 touched,
						// 8 stickersToPrint.
						return database.query(
								"records",
								new String[] {
										"building",
										"room",
										"item",
										"expectedAmount",
										"actualAmount",
										"note",
										"rating",
										"touched",
										"stickersToPrint"
									},
								null,
								null,
								null,
								null,
								null
							);
					}
					
					@Override
					public String[] buildRow(Cursor cursor) {
						String date, time;
						// Index 7 is touched, read as epoch milliseconds; when it is null, both
						// the date and time fields stay null.
						if (cursor.isNull(7)) {
							date = null;
							time = null;
						} else {
							Date dateTimeObj = new Date(cursor.getLong(7));
							date = DATE_FORMAT.format(dateTimeObj);
							time = TIME_FORMAT.format(dateTimeObj);
						}
						String note = cursor.getString(5);
						// NFD splits accented letters into a base letter plus a combining mark,
						// and the regex drops every non-ASCII char, e.g. "Poškozená židle" becomes
						// "Poskozena zidle". Only the note is stripped.
						if (note != null)
							note = Normalizer.normalize(note, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
						// Output order is building, room, item, expected, actual, date, time,
						// rating, stickersToPrint, note. This places rating and stickers in
						// columns 7 and 8, where DataImporter reads them in the records file.
						return new String[] {
								cursor.getString(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								date,
								time,
								cursor.getString(6),
								cursor.getString(8),
								note
							};
					}
				}
			);
	}
	
	public DataExporter(Context context) {
		// Only queries run through this connection, so a readable database is requested, rooted at
		// the "EXP" subdirectory.
		super(context, new DatabaseHelper(context).getReadableDatabase(), "EXP");
	}
	
	/**
	 * For example, itemID 42 gives <root>/EXP/FOTKY/42.jpg, with root resolved as in getDirectory.
	 */
	public static File getPhotoFile(Context context, int itemID) {
		return Synchronizer.getDirectory(context, "EXP/" + PHOTOS + "/" + itemID + ".jpg");
	}
	
}
