/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a rule, a condition and the update it executes when it holds.
 */
package org.mitre.midiki.agent;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.InfoState;

public abstract class ExistsRule {

	private final Condition condition;

	/** A rule whose condition always holds. */
	public ExistsRule() {
		this(new Condition());
	}

	public ExistsRule(Condition condition) {
		this.condition = condition == null ? new Condition() : condition;
	}

	public Condition getCondition() {
		return condition;
	}

	public abstract boolean execute(InfoState infoState, Bindings bindings);

	/**
	 * Tests the condition and executes the rule when it holds, with the same bindings; true when
	 * the rule was executed and returned true.
	 */
	public boolean apply(InfoState infoState, Bindings bindings) {
		return condition.test(infoState, bindings) && execute(infoState, bindings);
	}
}
