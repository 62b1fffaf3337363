/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: unification of terms (Strings, Variables, Predicates, Lists).
 */
package org.mitre.midiki.logic;

import java.util.ArrayList;
import java.util.List;

public class Unify {

	private static final Unify INSTANCE = new Unify();

	public static Unify getInstance() {
		return INSTANCE;
	}

	/**
	 * Unifies the two terms, binding the unbound variables of either side (by name) in bindings;
	 * a variable is bound only to a value its constraint admits. Predicates match on functor,
	 * arity and arguments, lists item by item; a String matches an equal String or a predicate
	 * without arguments of that functor, other values match on their text. On failure the
	 * bindings are left as they were.
	 */
	public boolean matchTerms(Object pattern, Object term, Bindings bindings) {
		List<String> bound = new ArrayList<String>();
		if (unify(pattern, term, bindings, bound)) {
			return true;
		}
		for (String name : bound) {
			bindings.put(name, null);
		}
		return false;
	}

	/** Follows the bindings of a variable to its value; an unbound variable is returned as is. */
	public static Object deref(Object term, Bindings bindings) {
		while (term instanceof Variable && bindings.get(((Variable) term).name()) != null) {
			term = bindings.get(((Variable) term).name());
		}
		return term;
	}

	private boolean unify(Object a, Object b, Bindings bindings, List<String> bound) {
		a = deref(a, bindings);
		b = deref(b, bindings);
		if (a instanceof Variable) {
			return a.equals(b) || bind((Variable) a, b, bindings, bound);
		}
		if (b instanceof Variable) {
			return bind((Variable) b, a, bindings, bound);
		}
		if (a instanceof Predicate && b instanceof Predicate) {
			Predicate p = (Predicate) a;
			Predicate q = (Predicate) b;
			if (!p.functor().equals(q.functor()) || p.arity() != q.arity()) {
				return false;
			}
			for (int i = 0; i < p.arity(); i++) {
				if (!unify(p.argument(i), q.argument(i), bindings, bound)) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof List && b instanceof List) {
			List<?> l = (List<?>) a;
			List<?> m = (List<?>) b;
			if (l.size() != m.size()) {
				return false;
			}
			for (int i = 0; i < l.size(); i++) {
				if (!unify(l.get(i), m.get(i), bindings, bound)) {
					return false;
				}
			}
			return true;
		}
		if (a == null || b == null || a instanceof List || b instanceof List) {
			return a == b;
		}
		if ((a instanceof Predicate && ((Predicate) a).arity() > 0) || (b instanceof Predicate && ((Predicate) b).arity() > 0)) {
			return false;
		}
		return a.toString().equals(b.toString());
	}

	private boolean bind(Variable v, Object value, Bindings bindings, List<String> bound) {
		if (!v.admits(value, bindings)) {
			return false;
		}
		bindings.put(v.name(), value);
		bound.add(v.name());
		return true;
	}
}
