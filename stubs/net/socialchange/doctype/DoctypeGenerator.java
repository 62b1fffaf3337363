/*
 * Stand-in for the DoctypeChanger library (net.socialchange.doctype): decides the document type
 * declaration a DoctypeChangerStream writes, from the one the document had (null when none).
 */
package net.socialchange.doctype;

public interface DoctypeGenerator {

	Doctype generate(Doctype old);
}
