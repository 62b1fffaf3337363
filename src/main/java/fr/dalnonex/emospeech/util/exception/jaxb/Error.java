/*
 * Holds one application error for JAXB binding: with field access, message, cause and solution
 * become child elements in that order and id becomes a required attribute. The plain getters and
 * setters let code fill an instance before marshalling or read one after unmarshalling.
 */
package fr.dalnonex.emospeech.util.exception.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "message", "cause", "solution" })
public class Error {

	@XmlElement(name = "message", type = String.class)
	protected String message;

	@XmlElement(name = "cause", type = String.class)
	protected String cause;

	@XmlElement(name = "solution", type = String.class)
	protected String solution;
	
	// Required only in the XML schema sense; as an Integer field it can still be null when set
	// from Java.
	@XmlAttribute(required = true)
	protected Integer id;

	public void setId(Integer v) {
		this.id = v;
	}

	public Integer getId() {
		return id;
	}

	public void setMessage(String v) {
		this.message = v;
	}

	public String getMessage() {
		return message;
	}

	public void setCause(String v) {
		this.cause = v;
	}

	public String getCause() {
		return cause;
	}

	public void setSolution(String v) {
		this.solution = v;
	}

	public String getSolution() {
		return solution;
	}
}
