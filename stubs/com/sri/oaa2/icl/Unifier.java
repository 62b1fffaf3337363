/*
 * Stand-in for OAA 2's unifier (com.sri.oaa2.icl.Unifier): unification of ICL terms, variables
 * known by name, atoms compared without their quotes.
 */
package com.sri.oaa2.icl;

import java.util.HashMap;

public class Unifier {

	private static final Unifier INSTANCE = new Unifier();

	public static Unifier getInstance() {
		return INSTANCE;
	}

	/** Unifies the terms; the map gets, by name, each variable bound, holding its value. */
	public boolean matchTerms(IclTerm first, IclTerm second, HashMap<String, IclVar> bindings) {
		first = resolve(first, bindings);
		second = resolve(second, bindings);
		if (first instanceof IclVar || second instanceof IclVar) {
			IclVar var = (IclVar) (first instanceof IclVar ? first : second);
			IclTerm other = var == first ? second : first;
			if (!var.name.equals("_") && !(other instanceof IclVar && ((IclVar) other).name.equals(var.name))) {
				IclVar bound = new IclVar(var.name);
				bound.value = other;
				bindings.put(var.name, bound);
			}
			return true;
		}
		if (first.getClass() != second.getClass() || first.getNumChildren() != second.getNumChildren()
				|| first instanceof IclStr && !((IclStr) first).toUnquotedString().equals(((IclStr) second).toUnquotedString())
				|| first instanceof IclStruct && !((IclStruct) first).getFunctor().equals(((IclStruct) second).getFunctor())) {
			return false;
		}
		for (int i = 0; i < first.getNumChildren(); i++) {
			if (!matchTerms(first.getTerm(i), second.getTerm(i), bindings)) {
				return false;
			}
		}
		return true;
	}

	/** Whether a goal unifies with a solvable, the solvable's variables kept apart from the goal's. */
	public boolean matchesApart(IclTerm goal, IclTerm solvable) {
		return matchTerms(goal, apart(solvable), new HashMap<String, IclVar>());
	}

	private static IclTerm resolve(IclTerm term, HashMap<String, IclVar> bindings) {
		while (term instanceof IclVar && bindings.containsKey(((IclVar) term).name)) {
			term = bindings.get(((IclVar) term).name).value;
		}
		return term;
	}

	private static IclTerm apart(IclTerm term) {
		IclTerm copy;
		if (term instanceof IclVar) {
			String name = ((IclVar) term).name;
			return new IclVar(name.equals("_") ? name : "solvable#" + name);
		} else if (term instanceof IclStruct) {
			copy = new IclStruct(((IclStruct) term).getFunctor());
		} else if (term instanceof IclList) {
			copy = new IclList();
		} else {
			return term;
		}
		for (IclTerm child : term.children) {
			copy.children.add(apart(child));
		}
		return copy;
	}
}
