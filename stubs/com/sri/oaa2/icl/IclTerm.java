/*
 * Stand-in for OAA 2's ICL term (com.sri.oaa2.icl.IclTerm), written from how this project calls it:
 * the base of the terms that agents exchange through the facilitator, and the parser of their text
 * form: atoms, 'quoted atoms' (backslash escapes), numbers, variables (a capital or _ first),
 * structs f(a,...) and lists [a,...].
 */
package com.sri.oaa2.icl;

import java.util.ArrayList;
import java.util.List;

public abstract class IclTerm {

	/** the arguments of a struct, the elements of a list */
	final List<IclTerm> children = new ArrayList<IclTerm>();

	public static IclTerm fromString(String text) {
		return fromString(true, text);
	}

	/** Parses one term; the flag is not used here. Text that is no term throws IllegalArgumentException. */
	public static IclTerm fromString(boolean flag, String text) {
		Parser parser = new Parser(text);
		IclTerm term = parser.term();
		parser.skip();
		if (parser.pos < text.length()) {
			throw parser.error();
		}
		return term;
	}

	public IclTerm getTerm(int index) {
		return children.get(index);
	}

	public int getNumChildren() {
		return children.size();
	}

	public void replaceElement(int index, IclTerm term) {
		children.set(index, term);
	}

	public boolean isStruct() {
		return false;
	}

	public boolean isEmptyList() {
		return false;
	}

	String childrenString() {
		StringBuilder text = new StringBuilder();
		for (IclTerm child : children) {
			text.append(text.length() == 0 ? "" : ",").append(child);
		}
		return text.toString();
	}

	private static final class Parser {
		private final String text;
		private int pos;

		Parser(String text) {
			this.text = text;
		}

		IclTerm term() {
			skip();
			if (pos >= text.length()) {
				throw error();
			}
			char c = text.charAt(pos);
			if (c == '[') {
				pos++;
				return arguments(new IclList(), ']');
			}
			boolean quoted = c == '\'';
			String name = quoted ? quoted() : word();
			if (!quoted && (Character.isUpperCase(name.charAt(0)) || name.charAt(0) == '_')) {
				return new IclVar(name);
			}
			if (pos < text.length() && text.charAt(pos) == '(') {
				pos++;
				return arguments(new IclStruct(name), ')');
			}
			return new IclStr(name, quoted);
		}

		private IclTerm arguments(IclTerm parent, char close) {
			skip();
			if (pos < text.length() && text.charAt(pos) == close) {
				pos++;
				return parent;
			}
			while (true) {
				parent.children.add(term());
				skip();
				char c = pos < text.length() ? text.charAt(pos++) : 0;
				if (c == close) {
					return parent;
				}
				if (c != ',') {
					throw error();
				}
			}
		}

		/** an atom, a variable name or a number such as -3 or 1.0 */
		private String word() {
			int start = pos;
			if (text.charAt(pos) == '-') {
				pos++;
			}
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'
					|| text.charAt(pos) == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))
					&& text.substring(start, pos).matches("-?[0-9]+"))) {
				pos++;
			}
			if (pos == start || text.charAt(pos - 1) == '-') {
				throw error();
			}
			return text.substring(start, pos);
		}

		private String quoted() {
			StringBuilder name = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= text.length()) {
					throw error();
				}
				char c = text.charAt(pos++);
				if (c == '\'') {
					return name.toString();
				}
				if (c == '\\' && pos < text.length()) {
					c = text.charAt(pos++);
					c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
				}
				name.append(c);
			}
		}

		void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("not an ICL term at " + pos + ": " + text);
		}
	}
}
