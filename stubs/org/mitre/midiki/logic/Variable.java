/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a logic variable, known by its name; its value lives in Bindings.
 */
package org.mitre.midiki.logic;

public class Variable {

	private final String name;
	private final Constraint constraint;

	public Variable(String name) {
		this(name, null);
	}

	public Variable(String name, Constraint constraint) {
		this.name = name;
		this.constraint = constraint;
	}

	public String name() {
		return name;
	}

	/** True when the constraint, if any, accepts the value. */
	boolean admits(Object value, Bindings bindings) {
		return constraint == null || constraint.test(value, bindings);
	}

	public boolean equals(Object o) {
		return o instanceof Variable && ((Variable) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	/** The name, as moves print: ask(task(X)). */
	public String toString() {
		return name;
	}
}
