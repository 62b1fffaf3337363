/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the description of an info-state cell (or of a task, for Plan):
 * its name and its attributes (AttributeImpl).
 */
package org.mitre.midiki.state;

import java.util.Iterator;

public interface Contract {

	String name();

	/** The attributes, AttributeImpl objects, in the order they were added. */
	Iterator attributes();
}
