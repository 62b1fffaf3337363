/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a test on the info state. A plain Condition holds when every
 * condition it was extended with holds (none: always); subclasses override test.
 */
package org.mitre.midiki.agent;

import java.util.ArrayList;
import java.util.List;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class Condition {

	private final List<Condition> parts = new ArrayList<Condition>();

	public Condition() {
	}

	/** Adds a condition that must hold too. */
	public void extend(Condition condition) {
		parts.add(condition);
	}

	public boolean test(ImmutableInfoState infoState, Bindings bindings) {
		for (Condition part : parts) {
			if (!part.test(infoState, bindings)) {
				return false;
			}
		}
		return true;
	}
}
