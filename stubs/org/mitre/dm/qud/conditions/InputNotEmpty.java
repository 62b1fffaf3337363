/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: holds when the "is" cell's input
 * is set and not empty.
 */
package org.mitre.dm.qud.conditions;

import java.util.Collection;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class InputNotEmpty extends Condition {

	public InputNotEmpty() {
	}

	public boolean test(ImmutableInfoState infoState, Bindings bindings) {
		Object input = infoState.cell("is").get("input");
		if (input instanceof Collection) {
			return !((Collection) input).isEmpty();
		}
		return input != null && !input.toString().isEmpty();
	}
}
