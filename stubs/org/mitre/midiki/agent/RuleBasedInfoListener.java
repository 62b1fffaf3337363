/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a listener on an attribute of a cell (Cell.addInfoListener) that
 * applies its rule, with fresh bindings, each time the attribute is put.
 */
package org.mitre.midiki.agent;

import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.state.InfoState;

public class RuleBasedInfoListener {

	private final ExistsRule rule;

	public RuleBasedInfoListener(ExistsRule rule) {
		this.rule = rule;
	}

	/** Called by the info state after the attribute was put (see InfoState for when). */
	public void fire(InfoState infoState) {
		rule.apply(infoState, new BindingsImpl());
	}
}
