/*
 * Stand-in for the DoctypeChanger library (net.socialchange.doctype): a document type
 * declaration and its text.
 */
package net.socialchange.doctype;

public class DoctypeImpl implements Doctype {

	private final String rootElement;
	private final String publicId;
	private final String systemId;
	private final String internalSubset;

	public DoctypeImpl(String rootElement, String publicId, String systemId, String internalSubset) {
		this.rootElement = rootElement;
		this.publicId = publicId;
		this.systemId = systemId;
		this.internalSubset = internalSubset;
	}

	public String getRootElement() {
		return rootElement;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getInternalSubset() {
		return internalSubset;
	}

	/** The declaration; a public id is only written with a system id, as XML requires. */
	public String toString() {
		StringBuilder decl = new StringBuilder("<!DOCTYPE ").append(rootElement);
		if (systemId != null) {
			decl.append(publicId != null ? " PUBLIC \"" + publicId + "\" \"" : " SYSTEM \"").append(systemId).append('"');
		}
		if (internalSubset != null) {
			decl.append(" [").append(internalSubset).append(']');
		}
		return decl.append('>').toString();
	}
}
