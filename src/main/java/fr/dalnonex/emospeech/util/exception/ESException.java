package fr.dalnonex.emospeech.util.exception;

/**
 * Checked exception of the application: either wraps the exception that caused it, or carries the
 * code and the text of an error of the catalogue (see ErrorManager).
 */
public class ESException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public ESException(Exception cause) {
		super(cause);
		// The code is whatever ErrorManager.getCode() reports when this exception is built.
		this.code = ErrorManager.getCode();
	}

	public ESException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
