package fr.dalnonex.emospeech.util.exception.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "error" })
public class ApplErrors {

	// With FIELD access JAXB binds this list directly, so an unmarshalled document with no error
	// elements leaves it null until first read.
	protected List<Error> error;

	/**
	 * Gets the value of the error property, creating the list on first access.
	 */
	public List<Error> getErrors() {
		// Lazy creation means callers always get a live list and add errors to it in place.
		if (error == null) {
			error = new ArrayList<Error>();
		}
		return this.error;
	}

}
