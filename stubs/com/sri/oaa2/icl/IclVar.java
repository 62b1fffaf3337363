/*
 * Stand-in for OAA 2's ICL variable (com.sri.oaa2.icl.IclVar): X, Result, _ (each _ a new one).
 * The variables that Unifier.matchTerms puts in its map carry the term they are bound to, and print
 * as it.
 */
package com.sri.oaa2.icl;

public class IclVar extends IclTerm {

	final String name;
	/** the bound term, for the variables of a matchTerms map */
	IclTerm value;

	public IclVar(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return value != null ? value.toString() : name;
	}
}
