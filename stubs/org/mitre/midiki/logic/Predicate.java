/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a compound term functor(arg,...). Arguments are Strings (atoms),
 * Variables, Predicates or Lists. toString gives the text form with no spaces or quotes, which
 * the code compares with strings such as "inform(do(help))"; parse reads that form back.
 */
package org.mitre.midiki.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Predicate {

	private final String functor;
	private final List<Object> arguments;

	public Predicate(String functor, Collection arguments) {
		this.functor = functor;
		this.arguments = Collections.unmodifiableList(new ArrayList<Object>(arguments));
	}

	public String functor() {
		return functor;
	}

	public Iterator arguments() {
		return arguments.iterator();
	}

	public int arity() {
		return arguments.size();
	}

	public Object argument(int index) {
		return arguments.get(index);
	}

	public boolean equals(Object o) {
		return o instanceof Predicate && ((Predicate) o).functor.equals(functor)
				&& ((Predicate) o).arguments.equals(arguments);
	}

	public int hashCode() {
		return functor.hashCode() * 31 + arguments.hashCode();
	}

	/** functor(arg,...), lists as [a,b]; a predicate without arguments prints as its functor. */
	public String toString() {
		return arguments.isEmpty() ? functor : functor + "(" + join(arguments) + ")";
	}

	static String text(Object term) {
		return term instanceof List ? "[" + join((List) term) + "]" : String.valueOf(term);
	}

	private static String join(List<?> terms) {
		StringBuilder sb = new StringBuilder();
		for (Object t : terms) {
			sb.append(sb.length() == 0 ? "" : ",").append(text(t));
		}
		return sb.toString();
	}

	/**
	 * Reads the text form back into a term: f(a,b) gives a Predicate, [a,b] a List, a name that
	 * starts with a capital or "_" a Variable, any other name (or 'quoted text') a String.
	 */
	public static Object parse(String text) {
		int[] pos = { 0 };
		Object term = parseTerm(text, pos);
		skipBlanks(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("unexpected '" + text.charAt(pos[0]) + "' at " + pos[0] + " in " + text);
		}
		return term;
	}

	private static Object parseTerm(String s, int[] pos) {
		skipBlanks(s, pos);
		if (pos[0] < s.length() && s.charAt(pos[0]) == '[') {
			pos[0]++;
			return parseArguments(s, pos, ']');
		}
		if (pos[0] < s.length() && s.charAt(pos[0]) == '\'') {
			int end = s.indexOf('\'', pos[0] + 1);
			if (end < 0) {
				throw new IllegalArgumentException("unclosed quote in " + s);
			}
			String atom = s.substring(pos[0] + 1, end);
			pos[0] = end + 1;
			return atom;
		}
		int start = pos[0];
		while (pos[0] < s.length() && "()[],' ".indexOf(s.charAt(pos[0])) < 0) {
			pos[0]++;
		}
		String name = s.substring(start, pos[0]);
		if (name.isEmpty()) {
			throw new IllegalArgumentException("a term is missing at " + start + " in " + s);
		}
		if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
			pos[0]++;
			return new Predicate(name, parseArguments(s, pos, ')'));
		}
		char first = name.charAt(0);
		return Character.isUpperCase(first) || first == '_' ? new Variable(name) : name;
	}

	private static List<Object> parseArguments(String s, int[] pos, char close) {
		List<Object> args = new ArrayList<Object>();
		skipBlanks(s, pos);
		if (pos[0] < s.length() && s.charAt(pos[0]) == close) {
			pos[0]++;
			return args;
		}
		while (true) {
			args.add(parseTerm(s, pos));
			skipBlanks(s, pos);
			char c = pos[0] < s.length() ? s.charAt(pos[0]) : 0;
			pos[0]++;
			if (c == close) {
				return args;
			}
			if (c != ',') {
				throw new IllegalArgumentException("expected ',' or '" + close + "' at " + (pos[0] - 1) + " in " + s);
			}
		}
	}

	private static void skipBlanks(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}
}
