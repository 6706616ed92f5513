/*
 * Holds a field-conversion failure and the 1-based column number that DataImporter.readValue
 * assigns to it.
 */
package cz.prineno.majetek.tabl.sync;

public class ColumnException extends Exception {
	private final Integer columnNumber;
	
	public ColumnException(Throwable throwable, Integer columnNumber) {
		super(throwable);
		this.columnNumber = columnNumber;
	}

	public Integer getColumnNumber() {
		return columnNumber;
	}
	
}
