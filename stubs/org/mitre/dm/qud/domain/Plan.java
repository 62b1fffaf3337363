/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: the plan of a task, a list of
 * steps for the dialogue-move engine to walk. It holds the steps only; executing them is the
 * engine's work.
 */
package org.mitre.dm.qud.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mitre.midiki.state.Contract;

public class Plan {

	/** The kinds of step, and their arguments (Step.args) in the order the add methods take them. */
	public enum Kind {
		/** [attribute]: ask the question attribute(X) until it is answered */
		FINDOUT,
		/** [functor, attribute]: inform functor(value of the attribute), e.g. inform(do(find_plans)) */
		INFORM,
		/** [attribute]: forget the attribute's value */
		FORGET,
		/** [move, Boolean]: a move of the system, e.g. greet or quit (the flag is true at every call here) */
		MOVE,
		/** [Contract]: run the plan of the task that the contract names */
		CALL,
		/** [attribute, value, Plan]: run the plan when the attribute has the value */
		IF_THEN,
		/** [attribute, value, Plan]: run the plan, again while the attribute has the value */
		DO_WHILE,
		/** [attribute, value]: give the attribute the value */
		ASSERT,
		/** [attribute, Object]: bind the attribute to the value */
		BIND,
		/** [Contract]: exec of the task the contract names (the top plans end with their own task) */
		EXEC
	}

	/** A step of the plan. */
	public static class Step {

		private final Kind kind;
		private final List<Object> args;

		Step(Kind kind, Object... args) {
			this.kind = kind;
			this.args = Collections.unmodifiableList(Arrays.asList(args));
		}

		public Kind kind() {
			return kind;
		}

		public List<Object> args() {
			return args;
		}

		public Object arg(int index) {
			return args.get(index);
		}

		public String toString() {
			return kind.name().toLowerCase() + args;
		}
	}

	private final Contract task;
	private final List<Step> steps = new ArrayList<Step>();

	public Plan(Contract task) {
		this.task = task;
	}

	public Contract getTask() {
		return task;
	}

	/** The steps in the order they were added. */
	public List<Step> steps() {
		return Collections.unmodifiableList(steps);
	}

	public void addFindout(String attribute) {
		steps.add(new Step(Kind.FINDOUT, attribute));
	}

	public void addInformPredicate(String functor, String attribute) {
		steps.add(new Step(Kind.INFORM, functor, attribute));
	}

	public void addForget(String attribute) {
		steps.add(new Step(Kind.FORGET, attribute));
	}

	public void addMove(String move, boolean flag) {
		steps.add(new Step(Kind.MOVE, move, flag));
	}

	public void addCall(Contract task) {
		steps.add(new Step(Kind.CALL, task));
	}

	public void addIfThen(String attribute, String value, Plan plan) {
		steps.add(new Step(Kind.IF_THEN, attribute, value, plan));
	}

	public void addDoWhile(String attribute, String value, Plan plan) {
		steps.add(new Step(Kind.DO_WHILE, attribute, value, plan));
	}

	public void addAssert(String attribute, String value) {
		steps.add(new Step(Kind.ASSERT, attribute, value));
	}

	public void addBind(String attribute, Object value) {
		steps.add(new Step(Kind.BIND, attribute, value));
	}

	public void addExec(Contract task) {
		steps.add(new Step(Kind.EXEC, task));
	}

	public String toString() {
		return (task == null ? "plan" : task.name()) + steps;
	}
}
