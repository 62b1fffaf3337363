/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a named contract (a cell of the info state, or a task of the
 * domain) and its attributes.
 */
package org.mitre.midiki.impl.mitre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mitre.midiki.state.Contract;

public class ContractImpl implements Contract {

	private final String name;
	private final List<AttributeImpl> attributes = new ArrayList<AttributeImpl>();

	public ContractImpl(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public void addAttribute(AttributeImpl attribute) {
		attributes.add(attribute);
	}

	public Iterator attributes() {
		return Collections.unmodifiableList(attributes).iterator();
	}

	public String toString() {
		return name + attributes;
	}
}
