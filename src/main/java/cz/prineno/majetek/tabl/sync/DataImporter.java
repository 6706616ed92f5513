/*
 * Replaces the buildings, rooms, kinds, items and records tables with rows from the five CSV files
 * of an import package. importPackage clears every table and reads the files in that order inside
 * one transaction, so an exception anywhere rolls back both the clearing and the inserts.
 * readLines parses each file and checks column counts, then hands each row to a LineReader that
 * converts fields with readValue and calls an insert helper. Rooms and items also get search
 * columns from normalizeForSearch. Errors carry the file name and the 1-based line and column.
 */
package cz.prineno.majetek.tabl.sync;

import android.content.ContentValues;
import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import cz.prineno.lib.lang.CsvConverter;
import cz.prineno.majetek.tabl.db.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.Date;

public class DataImporter extends Synchronizer {
	private interface LineReader {
		public void readLine(String[] line) throws ColumnException;
	}
	
	public static String escapeString(String string) {
		// Doubles each single quote for use inside an SQL string literal, e.g. it's becomes it''s.
		return string.replaceAll("'", "''");
	}

	protected static String normalizeForSearch(String string, boolean remSpaces) {
		// Strips diacritics, e.g. "Kancelář 2" becomes "Kancelar 2", or "Kancelar2" when remSpaces
		// is true.
		string = Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		if (remSpaces)
			string = string.replaceAll(" ", "");
		return string;
	}
	
	/**
	 * Null arguments are skipped and the rest are joined with "|", e.g. (false, "B1", null,
	 * "Sklad") gives "B1|Sklad"; with no arguments the result is "".
	 */
	protected static String normalizeForSearch(boolean remSpaces, String... strings) {
		if (strings.length < 1)
			return "";
		StringBuilder result = new StringBuilder(strings.length * 2 - 1);
		boolean first = true;
		for (String string : strings)
			if (string != null) {
				if (first)
					first = false;
				else
					result.append("|");
				result.append(normalizeForSearch(string, remSpaces));
			}
		return result.toString();
	}
	
	public static Long toDB(Date date) {
		// Stored as epoch milliseconds; a null date stays null.
		return date == null ? null : date.getTime();
	}
	
	private long insertBuilding(String building, String name) {
		ContentValues values = new ContentValues();
		values.put("building", building);
		values.put("name", name);
		return database.insert("buildings", null, values);
	}
	
	private long insertRoom(String building, String room, String name, String ean) {
		ContentValues values = new ContentValues();
		values.put("building", building);
		values.put("room", room);
		values.put("name", name);
		values.put("ean", ean);
		// search keeps spaces and joins building, room and name; searchNoSpace joins building,
		// room and EAN with all spaces removed.
		values.put("search", normalizeForSearch(false, building, room, name));
		values.put("searchNoSpace", normalizeForSearch(true, building, room, ean));
		return database.insert("rooms", null, values);
	}
	
	private long insertKind(String kind, String name) {
		ContentValues values = new ContentValues();
		values.put("kind", kind);
		values.put("name", name);
		return database.insert("kinds", null, values);
	}
	
	/**
	 * Parameters are positional; the items LineReader fills them from CSV columns that are not in
	 * this order.
	 */
	private long insertItem(String item, String kind, String ean, String name, String serialNumber, Date acquired,
			Double unitPrice, Integer totalCount,
			Double totalPrice, Integer roomsCount, Integer id) {
		ContentValues values = new ContentValues();
		values.put("item", item);
		values.put("kind", kind);
		values.put("ean", ean);
		values.put("name", name);
		values.put("serialNumber", serialNumber);
		values.put("acquired", toDB(acquired));
		values.put("unitPrice", unitPrice);
		values.put("totalCount", totalCount);
		values.put("totalPrice", totalPrice);
		values.put("roomsCount", roomsCount);
		values.put("id", id);
		values.put("search", normalizeForSearch(false, item, name));
		values.put("searchNoSpace", normalizeForSearch(true, item, ean));
		return database.insert("items", null, values);
	}
	
	private long insertRecord(String building, String room, String item,
			Integer expectedAmount, Integer actualAmount, Integer stickersToPrint, Integer rating) {
		ContentValues values = new ContentValues();
		values.put("building", building);
		values.put("room", room);
		values.put("item", item);
		values.put("expectedAmount", expectedAmount);
		values.put("actualAmount", actualAmount);
		values.put("stickersToPrint", stickersToPrint);
		values.put("rating", rating);
		return database.insert("records", null, values);
	}
	
	/**
	 * Runs inside importPackage's transaction, so these deletes are undone if the import throws.
	 */
	private void clearAll() {
		database.delete("buildings", null, null);
		database.delete("rooms", null, null);
		database.delete("kinds", null, null);
		database.delete("items", null, null);
		database.delete("records", null, null);
	}
	
	/**
	 * Any conversion failure is rethrown as a ColumnException with column + 1, e.g. index 4 is
	 * reported as column 5. Key columns pass skipTrimming so that surrounding spaces are kept.
	 */
	protected <T> T readValue(String[] line, int column, Class<T> dataType, boolean skipTrimming)
			throws ColumnException {
		try {
			return CsvConverter.fromCsv(dataType, skipTrimming ? line[column] : line[column].trim());
		} catch (Exception exc) {
			throw new ColumnException(exc, column + 1);
		}
	}
	
	protected <T> T readValue(String[] line, int column, Class<T> dataType) throws ColumnException {
		return readValue(line, column, dataType, false);
	}
	
	/**
	 * Returns the number of lines read, counting blank ones.
	 */
	private int readLines(File csvFile, int minColumns, int maxColumns, LineReader lineReader) throws ImportException {
		int lineNumber = 0;
		// The reader, and with it the file, is closed however the loop ends.
		try (CSVReader csvReader = new CSVReader(
					new InputStreamReader(
							new FileInputStream(csvFile),
							"windows-1250"
					),
					SEPARATOR,
					QUOTE
			)) {
			String[] line;
			while ((line = csvReader.readNext()) != null) {
				// A blank line parses as one empty field. It is skipped but still counted, so
				// reported line numbers match the file.
				if (line.length == 1 && line[0].trim().isEmpty()) {//blank line
				} else {
					if (line.length < minColumns)
						throw new Exception(
								"Invalid column count " + line.length + " (expected min. " + minColumns + ")"
						);
					if (line.length > maxColumns)
						throw new Exception(
								"Invalid column count " + line.length + " (expected max. " + maxColumns + ")"
						);
					lineReader.readLine(line);
				}
				// Counts finished lines, so lineNumber + 1 is the 1-based number of the line that
				// failed, e.g. 3 for a failure on the third line.
				++lineNumber;
			}
			return lineNumber;
		} catch (ColumnException exc) {
			throw new ImportException(
					csvFile.getName(),
					lineNumber + 1,
					exc.getColumnNumber(),
					exc.getCause()
			);
		} catch (Exception exc) {
			throw new ImportException(
					csvFile.getName(),
					lineNumber + 1,
					null,
					exc
			);
		}
	}
	
	private int readLines(File csvFile, int expectedColumns, LineReader lineReader) throws ImportException {
		return readLines(csvFile, expectedColumns, expectedColumns, lineReader);
	}
	
	public void importPackage() throws ImportException {
		try {
			database.beginTransaction();
			try {
				// Clearing happens inside the transaction, so the old rows return if any file
				// fails.
				clearAll();
				// Files are read as buildings, rooms, kinds, items, then records; a failure stops
				// all later files.
				readLines(
						buildings,
						2,
						new LineReader() {
							@Override
							public void readLine(String[] line) throws ColumnException {
								insertBuilding(
										readValue(line, 0, String.class, true),
										readValue(line, 1, String.class)
									);
							}
						}
					);
				readLines(
						rooms,
						4,
						new LineReader() {
							@Override
							public void readLine(String[] line) throws ColumnException {
								insertRoom(
										readValue(line, 0, String.class, true),
										readValue(line, 1, String.class, true),
										readValue(line, 2, String.class),
										readValue(line, 3, String.class)
									);
							}
						}
					);
				readLines(
						kinds,
						2,
						new LineReader() {
							@Override
							public void readLine(String[] line) throws ColumnException {
								insertKind(
										readValue(line, 0, String.class, true),
										readValue(line, 1, String.class)
									);
							}
						}
					);
				readLines(
						items,
						11,
						new LineReader() {
							@Override
							public void readLine(String[] line) throws ColumnException {
								// Items columns are 0 item, 1 name, 2 EAN, 3 kind, 4 acquired, 5
								// serial number, 6 unit price, 7 total count, 8 total price, 9
								// rooms count, 10 id.
								insertItem(
										readValue(line, 0, String.class, true),
										readValue(line, 3, String.class),
										readValue(line, 2, String.class),
										readValue(line, 1, String.class),
										readValue(line, 5, String.class),
										readValue(line, 4, Date.class),
										readValue(line, 6, Double.class),
										readValue(line, 7, Integer.class),
										readValue(line, 8, Double.class),
										readValue(line, 9, Integer.class),
										readValue(line, 10, Integer.class)
									);
						}
					}
				);
				// Records may have 9 or 10 columns; columns 5, 6 and the optional 9 are not read,
				// column 8 is stickersToPrint and column 7 is rating.
				readLines(
						records,
						9,
						10,
						new LineReader() {
							@Override
							public void readLine(String[] line) throws ColumnException {
								insertRecord(
										readValue(line, 0, String.class, true),
										readValue(line, 1, String.class, true),
										readValue(line, 2, String.class, true),
										readValue(line, 3, Integer.class),
										readValue(line, 4, Integer.class),
										readValue(line, 8, Integer.class),
										readValue(line, 7, Integer.class)
									);
							}
						}
					);
				// Reached only after all five files are read; without it endTransaction rolls
				// everything back.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				// Each importer opens its own connection, used by this one import only.
				database.close();
			}
		} catch (ImportException exc) {
			// Errors from readLines already hold their file and line and pass unchanged; other
			// failures, such as transaction calls, are wrapped with no location.
			throw exc;
		} catch (Exception exc) {
			throw new ImportException(null, null, null, exc);
		}
	}

	public DataImporter(Context context) {
		super(context, new DatabaseHelper(context).getWritableDatabase(), "IMP");
	}
	
}
