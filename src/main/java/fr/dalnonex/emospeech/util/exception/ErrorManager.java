/*
 * Holds one process-wide error record in static fields (code, message, cause, action) that the
 * setError overloads fill and the getters read back, so every call overwrites the previous error.
 * Non-negative codes are looked up in the XMLErrorMessages catalogue stored by
 * setXMLErrorMessages, which must be set before any lookup. The catalogue text has each "%s"
 * replaced by a "|"-separated value and is prefixed "ES-<code>:". Negative codes store the
 * caller's text unchanged. getExtMessage and getWarning also return a formatted text with an extra
 * "EXT-" prefix.
 */
package fr.dalnonex.emospeech.util.exception;

import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import fr.dalnonex.emospeech.util.exception.jaxb.Error;

public class ErrorManager {
	/**
	 * These fields are static, so they form the single current error shared by every caller and
	 * every instance.
	 */
	private static int eCode;
	private static String message = new String("");
	private static String cause = new String("");
	private static String sbAction = new String("");
	private static String messageClass = new String("");
	private static int errorLevel;
	private static String useArgument = new String("");
	public static final String APPLICATIONPREFIX = "ES-";
	public static final String COLONPREFIX = ":";
	public static final String EXTAPPLICATIONPREFIX = "EXT-";
	public static final String CARACTERTOREPLACE = "%s";
	public static final String MESSAGEVALUESEPARATOR = "|";
	public static final String NONE_ERROR_STRING = "None errors";
	public static final int NONE_ERROR_CODE = 0;
	public static final int MESSAGE_ID_NOT_EXISTS = -1000;
	public static final String MESSAGE_NOT_EXISTS = "Message %s does not exist";
	/**
	 * When true, the exception-based setError overloads print the stack trace.
	 */
	public static boolean TRACE = false;
	public static boolean PRINTOUT;
	/**
	 * Null until setXMLErrorMessages is called; any catalogue lookup before that throws
	 * NullPointerException.
	 */
	public static XMLErrorMessages xmlerrors;

	/**
	 * Because the fields are static, creating an instance resets the shared code and message.
	 */
	public ErrorManager() {
		super();
		eCode = 0;
		message = NONE_ERROR_STRING;
	}

	public static String getExtMessage(int code) throws ESException {
		return getExtMessage(code, "");
	}

	/**
	 * Falls back to the current stored message if the lookup throws ESException.
	 */
	public static String getWarning(int code) {
		String warning = "--";
		try {
			warning = getExtMessage(code, "");
		} catch (ESException e) {
			warning = message;
		}
		return warning;
	}

	public static int getCode() {
		return eCode;
	}

	public static String getMessage() {
		return message;
	}

	public static String getLongMessage() {
		String f = String.format("**  Error:  %s\n**  Cause:  %s\n**  Action: %s", message, cause,sbAction);
		return f;
	}

	public static String getCause() {
		return cause;
	}

	public static String getMessageClass() {
		return messageClass;
	}

	public static int getErrorLevel() {
		return errorLevel;
	}

	public static String getUseArgument() {
		return useArgument;
	}

	public static String getAction() {
		return sbAction;
	}

	public static void setErrorCode(int value) {
		eCode = value;
	}

	public static void setMessage(String value) {
		message = value;
	}

	public static void setCause(String value) {
		cause = value;
	}

	public static void setAction(String value) {
		sbAction = value;
	}

	public static void setNoneError() {
		setErrorCode(NONE_ERROR_CODE);
		setMessage(NONE_ERROR_STRING);
		setCause("");
		setAction("");
	}

	public static void setError(SAXParseException e) {
		// The code is stored first so that completeMsg reads "ES-1:" followed by the parser's
		// message.
		setErrorCode(1);
		String completeMsg = APPLICATIONPREFIX + eCode + COLONPREFIX
				+ e.getMessage();
		setMessage(completeMsg);
		if (TRACE) {
			printStack(e);
		}
	}

	public static void printOut(String value) {
		if (PRINTOUT) {
			System.out.println("\n******* EXCEPTION MESSAGE *****");
			System.out.println(value);
			System.out.println("********** END MESSAGE ********");
		}
	}

	public static void printStack(SQLException e) {
		e.printStackTrace();
	}

	public static void printStack(Exception e) {
		e.printStackTrace();
	}

	public static void printStack(ESException e) {
		e.printStackTrace();
	}

	/**
	 * Stores the exception text raw with code -1 and no "ES-" prefix; SQLException and other
	 * non-SAX exceptions land here.
	 */
	public static void setError(Exception e) {
		setErrorCode(-1);
		setMessage(e.getMessage());
		if (TRACE) {
			printStack(e);
		}
	}

	public static void setXMLErrorMessages(XMLErrorMessages xmlerrolist) {
		xmlerrors = xmlerrolist;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a||b" yields two values, not three.
	 */
	private static Vector prepateMessageValue(String value) {
		Vector valueVector = new Vector();
		StringTokenizer st = new StringTokenizer(value, MESSAGEVALUESEPARATOR);
		String sbTmp;
		while (st.hasMoreTokens()) {
			sbTmp = st.nextToken();
			valueVector.add(sbTmp);
		}

		return valueVector;
	}

	/**
	 * Splits the template on "%s" and interleaves the values. For "Message %s does not exist" with
	 * "42", the parts are "Message " and " does not exist", the loop gives "Message 42", and the
	 * one extra part is appended. An empty value returns the template with its placeholders left
	 * in.
	 */
	private static String prepareMessageConcat(String description, String value) {

		if (value.length() == 0)
			return description;
		String temdesc = new String("");
		Vector valueVector = prepateMessageValue(value);
		int nuPos = 0;
		// The split argument is a regex, but "%s" contains no special characters, so it matches
		// literally.
		String[] tempStr = description.split(ErrorManager.CARACTERTOREPLACE);
		if (tempStr.length > 0) {
			for (int i = 0; i < tempStr.length && i < valueVector.size(); i++) {
				temdesc = temdesc + tempStr[i] + valueVector.elementAt(i);
			}
			if ((tempStr.length - valueVector.size()) == 1) {
				temdesc = temdesc + tempStr[tempStr.length - 1];
			}
		} else {
			temdesc = description;
		}

		return temdesc;

	}

	/**
	 * Produces e.g. "ES-12:" + the filled template for code 12.
	 */
	private static String prepareMessage(int code, String description,
			String value) {

		description = prepareMessageConcat(description, value);
		description = ErrorManager.APPLICATIONPREFIX + code
				+ ErrorManager.COLONPREFIX + description;
		return description;

	}

	private static void setErrorFromXML(int code, String value)
			throws ESException {
		// A missing entry makes the stored code MESSAGE_ID_NOT_EXISTS and the message
		// "ES--1000:Message 42 does not exist" for code 42.
		Error xmlerror = xmlerrors.getError(code);
		if (xmlerror != null) {
			// Called only to copy the entry's id, message, cause and solution into the static
			// fields; the returned instance is discarded.
			createErrorManager(xmlerror);
			String temp = ErrorManager.prepareMessage(code,
					ErrorManager.getMessage(), value);
			ErrorManager.setMessage(temp);
		} else {
			String temp = ErrorManager
					.prepareMessage(ErrorManager.MESSAGE_ID_NOT_EXISTS,
							ErrorManager.MESSAGE_NOT_EXISTS,
							(new Integer(code)).toString());
			ErrorManager.setErrorCode(ErrorManager.MESSAGE_ID_NOT_EXISTS);
			ErrorManager.setMessage(temp);

		}
	}

	/**
	 * The setters are static, so this writes the shared state; the returned object carries no data
	 * of its own.
	 */
	private static ErrorManager createErrorManager(Error error) {
		ErrorManager errMgr = new ErrorManager();
		errMgr.setErrorCode(error.getId());
		errMgr.setMessage(error.getMessage());
		errMgr.setCause(error.getCause());
		errMgr.setAction(error.getSolution());
		return errMgr;
	}

	/**
	 * A non-negative code becomes a catalogue lookup, and a negative one is stored with value as
	 * its literal message. A thrown ESException carries the caller's code even when the lookup set
	 * the stored code to -1000.
	 */
	public static void setError(int code, String value, boolean raiseException)
			throws ESException {
		if (code >= 0) {
			setNoneError();
			setErrorFromXML(code, value);
		} else {
			setNoneError();
			setErrorCode(code);
			setMessage(value);

		}
		if (raiseException) {
			throw new ESException(code, message);
		}
	}

	public static void setError(int code, String sbValue) throws ESException {
		setError(code, sbValue, false);
	}

	public static void setError(int code, int value) throws ESException {
		Integer nuCode = new Integer(value);
		setError(code, nuCode.toString());
	}

	public static void setError(int code, int value, boolean raiseException)
			throws ESException {
		Integer nuCode = new Integer(value);
		setError(code, nuCode.toString(), raiseException);
	}

	public static void setError(int code) throws ESException {
		setError(code, "");
	}

	/**
	 * Equivalent to setError(code, "", raiseException).
	 */
	public static void setError(int code, boolean raiseException)
			throws ESException {
		setError(code, "");
		if (raiseException) {
			throw new ESException(code, message);
		}
	}

	/**
	 * Skips the catalogue entirely and stores the given code and text without any prefix.
	 */
	public static void setExtError(int codeError, String stringError,
			boolean raiseException) throws ESException {
		setNoneError();
		setErrorCode(codeError);
		setMessage(stringError);
		if (raiseException) {
			throw new ESException(codeError, stringError);
		}
	}

	public static String getExtMessage(int code, String value)
			throws ESException {
		// Clears cause and action so that an unknown code leaves no text from an earlier error.
		setNoneError();
		Error xmlerror = xmlerrors.getError(code);
		ErrorManager error = xmlerror != null ? createErrorManager(xmlerror) : null;
		Integer nuCode = new Integer(code);
		// For an unknown code the returned text has no "EXT-" prefix, unlike the found case.
		if (error == null) {
			String temp = ErrorManager
					.prepareMessage(ErrorManager.MESSAGE_ID_NOT_EXISTS,
							ErrorManager.MESSAGE_NOT_EXISTS, nuCode.toString());
			ErrorManager.setErrorCode(ErrorManager.MESSAGE_ID_NOT_EXISTS);
			ErrorManager.setMessage(temp);
			return temp;
		} else {
			// The stored message keeps the raw template; only the returned string is filled and
			// prefixed, e.g. code 7, template "Bad %s", value "x" gives "EXT-ES-7:Bad x".
			return ErrorManager.EXTAPPLICATIONPREFIX
					+ ErrorManager.prepareMessage(code,
							ErrorManager.getMessage(), value);
		}

	}

	/**
	 * Never throws: an unknown code yields the "does not exist" text with that code in it.
	 */
	public static String getWarning(int code, String value) {
		String warning = "--";
		setNoneError();
		Error xmlerror = xmlerrors.getError(code);
		ErrorManager error = xmlerror != null ? createErrorManager(xmlerror) : null;
		Integer nuCode = new Integer(code);
		if (error == null) {
			String temp = ErrorManager
					.prepareMessage(ErrorManager.MESSAGE_ID_NOT_EXISTS,
							ErrorManager.MESSAGE_NOT_EXISTS, nuCode.toString());
			ErrorManager.setErrorCode(ErrorManager.MESSAGE_ID_NOT_EXISTS);
			ErrorManager.setMessage(temp);
			warning=temp;
		} else {
			// Same formatting as getExtMessage; the stored message keeps the unfilled template.
			warning =  ErrorManager.EXTAPPLICATIONPREFIX
					+ ErrorManager.prepareMessage(code,
							ErrorManager.getMessage(), value);
		}
		return warning;
	}

}
