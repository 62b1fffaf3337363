/*
 * Stand-in for OAA 2's ICL list (com.sri.oaa2.icl.IclList): [a,b,...].
 */
package com.sri.oaa2.icl;

public class IclList extends IclTerm {

	public IclList() {
	}

	public void add(IclTerm element) {
		children.add(element);
	}

	@Override
	public boolean isEmptyList() {
		return children.isEmpty();
	}

	@Override
	public String toString() {
		return "[" + childrenString() + "]";
	}
}
