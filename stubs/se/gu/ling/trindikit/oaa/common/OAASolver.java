/*
 * Stand-in for TrindiKit's OAA solver (se.gu.ling.trindikit.oaa.common.OAASolver): the goals that
 * unify with its solvable, such as "recognize(RecognizedResult,Y)", are handed to solve, which adds
 * its solutions to answers.
 */
package se.gu.ling.trindikit.oaa.common;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;

public abstract class OAASolver {

	private final IclTerm solvable;

	public OAASolver(String solvable) {
		this.solvable = IclTerm.fromString(true, solvable);
	}

	public IclTerm getSolvable() {
		return solvable;
	}

	public abstract boolean solve(IclTerm goal, IclList params, IclList answers);
}
