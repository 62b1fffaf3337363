/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: holds when the "is" cell's
 * program_state is the given state (e.g. "quitting").
 */
package org.mitre.dm.qud.conditions;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class ProgramStateIs extends Condition {

	private final String state;

	public ProgramStateIs(String state) {
		this.state = state;
	}

	public boolean test(ImmutableInfoState infoState, Bindings bindings) {
		Object value = infoState.cell("is").get("program_state");
		return value != null && value.toString().equals(state);
	}
}
