/*
 * Stand-in for the DoctypeChanger library (net.socialchange.doctype), which no registry serves:
 * the document type declaration of an XML document, written from the way XMLParser uses it.
 */
package net.socialchange.doctype;

public interface Doctype {

	String getRootElement();

	String getPublicId();

	String getSystemId();

	String getInternalSubset();
}
