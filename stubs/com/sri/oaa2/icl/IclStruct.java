/*
 * Stand-in for OAA 2's ICL compound term (com.sri.oaa2.icl.IclStruct): functor(arg,...).
 */
package com.sri.oaa2.icl;

import java.util.Arrays;

public class IclStruct extends IclTerm {

	private final String functor;

	public IclStruct(String functor) {
		this.functor = functor;
	}

	public IclStruct(String functor, IclTerm... arguments) {
		this(functor);
		children.addAll(Arrays.asList(arguments));
	}

	public String getFunctor() {
		return functor;
	}

	public void add(IclTerm argument) {
		children.add(argument);
	}

	@Override
	public boolean isStruct() {
		return true;
	}

	@Override
	public String toString() {
		String name = functor.matches("[a-z][A-Za-z0-9_]*") ? functor : IclStr.quote(functor);
		return children.isEmpty() ? name : name + "(" + childrenString() + ")";
	}
}
