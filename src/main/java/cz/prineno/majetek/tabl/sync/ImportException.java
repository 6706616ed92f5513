/*
 * Import failure with its location: file name, 1-based line and column. DataImporter leaves column
 * null for non-field errors and all three null for failures outside file reading.
 */
package cz.prineno.majetek.tabl.sync;

public class ImportException extends Exception {
	private final String fileName;
	private final Integer lineNumber;
	private final Integer columnNumber;
	
	public ImportException(String fileName, Integer lineNumber, Integer columnNumber, Throwable throwable) {
		super(
				"Import souboru " + fileName + " selhal",
				throwable
			);
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}
	
	public ImportException(String fileName, Integer lineNumber, Integer columnNumber) {
		this(fileName, lineNumber, columnNumber, null);
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getLineNumber() {
		return lineNumber;
	}

	public Integer getColumnNumber() {
		return columnNumber;
	}

}
