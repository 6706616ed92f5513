/*
 * Export failure that carries the failing file's path, or null when only a message is given, such
 * as when directory creation fails.
 */
package cz.prineno.majetek.tabl.sync;

public class ExportException extends Exception {
	private final String fileName;
	
	public ExportException(String fileName, Throwable throwable) {
		super(
				"Export souboru " + fileName + " selhal",
				throwable
			);
		this.fileName = fileName;
	}
	
	public ExportException(String message) {
		super(message);
		this.fileName = null;
	}

	public String getFileName() {
		return fileName;
	}
	
}
