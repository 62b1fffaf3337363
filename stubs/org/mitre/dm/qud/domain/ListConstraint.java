/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: the variable only matches a list,
 * as in ask([a,b,c]).
 */
package org.mitre.dm.qud.domain;

import java.util.List;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.Constraint;

public class ListConstraint implements Constraint {

	public ListConstraint() {
	}

	public boolean test(Object value, Bindings bindings) {
		return value instanceof List;
	}
}
