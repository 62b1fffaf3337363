/*
 * Stand-in for the QUD sample domain of MITRE's Midiki toolkit (org.mitre.dm.qud), which no
 * registry serves, written from the way this project calls it: a lexicon rule, an input pattern
 * (a move, with variables) and the output pieces that make its text. match unifies a move with
 * the pattern; generate joins the pieces as they are, no space added, variables replaced by their
 * values: "c'est bon, " P "." gives "c'est bon, x." for ack(x).
 */
package org.mitre.dm.qud.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.logic.Unify;

public class AtomMatcher {

	private Object pattern;
	/** Text, or a String[] {variable} or {variable, separator, last separator}. */
	private final List<Object> output = new ArrayList<Object>();

	public AtomMatcher() {
	}

	/** The pattern is the atom, e.g. greet. */
	public void addInputString(String atom) {
		pattern = atom;
	}

	/** The pattern is functor(argument); the argument is an atom, a Variable or a Predicate. */
	public void addInputPredicate(String functor, Object argument) {
		pattern = new Predicate(functor, Arrays.asList(argument));
	}

	/** The pattern is outer(inner(argument)), e.g. inform(do(find_plans)). */
	public void addInputNestedPredicate(String outer, String inner, Object argument) {
		addInputPredicate(outer, new Predicate(inner, Arrays.asList(argument)));
	}

	public Object getPattern() {
		return pattern;
	}

	public void addOutputTokens(String text) {
		output.add(text);
	}

	public void addOutputString(String text) {
		output.add(text);
	}

	/** The value bound to the variable. */
	public void addOutputVariable(String variable) {
		output.add(new String[] { variable });
	}

	/**
	 * The items of the list bound to the variable, as "a, b ou c" for the separators "," and "ou".
	 */
	public void addOutputAlternatives(String variable, String separator, String lastSeparator) {
		output.add(new String[] { variable, separator, lastSeparator });
	}

	/** True when the move unifies with the pattern; the bindings then hold its variables. */
	public boolean match(Object move, Bindings bindings) {
		return pattern != null && Unify.getInstance().matchTerms(pattern, move, bindings);
	}

	/** The output text, with the variables' values from the bindings of a match. */
	public String generate(Bindings bindings) {
		StringBuilder text = new StringBuilder();
		for (Object piece : output) {
			if (piece instanceof String) {
				text.append(piece);
				continue;
			}
			String[] p = (String[]) piece;
			Object value = Unify.deref(bindings.get(p[0]), bindings);
			if (p.length == 1 || !(value instanceof Collection)) {
				text.append(value == null ? p[0] : value);
				continue;
			}
			Iterator items = ((Collection) value).iterator();
			for (int i = 0; items.hasNext(); i++) {
				Object item = items.next();
				if (i > 0) {
					text.append(items.hasNext() ? p[1] + " " : " " + p[2] + " ");
				}
				text.append(item);
			}
		}
		return text.toString();
	}

	public String toString() {
		List<Object> pieces = new ArrayList<Object>();
		for (Object piece : output) {
			pieces.add(piece instanceof String ? "\"" + piece + "\"" : Arrays.asList((String[]) piece));
		}
		return pattern + " -> " + pieces;
	}
}
