/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: an attribute of a contract, its name and its type (for the
 * domain, the name of the value set in DomainCell's attributeMap, or null).
 */
package org.mitre.midiki.impl.mitre;

public class AttributeImpl {

	private final String name;
	private final Object type;

	/** The third argument is null at every call in this code; it is kept and not used. */
	public AttributeImpl(String name, Object type, Object extra) {
		this.name = name;
		this.type = type;
	}

	public String name() {
		return name;
	}

	public Object type() {
		return type;
	}

	public String toString() {
		return name + ":" + type;
	}
}
