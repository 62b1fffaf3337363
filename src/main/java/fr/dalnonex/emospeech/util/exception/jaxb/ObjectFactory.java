package fr.dalnonex.emospeech.util.exception.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in this package. An ObjectFactory allows
 * you to programatically construct new instances of the Java representation for
 * XML content.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * the classes of this package.
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ApplErrors }
	 * 
	 */
	public ApplErrors createApplErrors() {
		// Each call returns a fresh, empty root; its error list stays null until getErrors is
		// called.
		return new ApplErrors();
	}

	/**
	 * Create an instance of {@link Error }
	 * 
	 */
	public Error createError() {
		// All fields start null, including the required id, so callers must set it before
		// marshalling.
		return new Error();
	}

}
