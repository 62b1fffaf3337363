/*
 * Hands all three SAX problem levels (warning, error and fatal error) to ErrorManager.setError; no
 * method rethrows, so recoverable validation errors do not stop the parse.
 */
package fr.dalnonex.emospeech.util.xmlParser;

import fr.dalnonex.emospeech.util.exception.ErrorManager;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {

  public void warning(SAXParseException exception) {
	ErrorManager.setError(exception);
  }

  public void error(SAXParseException exception) {
    ErrorManager.setError(exception);
  }

  public void fatalError(SAXParseException exception) {
    ErrorManager.setError(exception);
  }

}
