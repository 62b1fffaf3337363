/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: the variable only matches an
 * unbound variable, as in the question ask(task(X)) before the task is known.
 */
package org.mitre.dm.qud.domain;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.Constraint;
import org.mitre.midiki.logic.Variable;

public class UnboundConstraint implements Constraint {

	public UnboundConstraint() {
	}

	public boolean test(Object value, Bindings bindings) {
		return value instanceof Variable;
	}
}
