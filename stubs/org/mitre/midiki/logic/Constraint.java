/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: what a Variable accepts as its value (Variable(String, constraint)).
 */
package org.mitre.midiki.logic;

public interface Constraint {

	/** True when the variable may be bound to this value (already dereferenced). */
	boolean test(Object value, Bindings bindings);
}
