/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a cell of the info state, read-only.
 */
package org.mitre.midiki.state;

public interface ImmutableCell {

	/** The attribute's value, or null when it was never put. */
	Object get(String attribute);
}
