/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the values that variables are bound to, by variable name.
 */
package org.mitre.midiki.logic;

public interface Bindings {

	/** The value bound to the variable of this name, or null when it is unbound. */
	Object get(String name);

	/** Binds the variable; a null value unbinds it. */
	void put(String name, Object value);

	/** Unbinds every variable. */
	void reset();
}
