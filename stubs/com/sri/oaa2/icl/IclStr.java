/*
 * Stand-in for OAA 2's ICL string (com.sri.oaa2.icl.IclStr): an atom or a number. Made by the
 * program it prints quoted, 'd12'; parsed from text it prints as it was written.
 */
package com.sri.oaa2.icl;

public class IclStr extends IclTerm {

	private final String text;
	private final boolean quoted;

	public IclStr(String text) {
		this(text, true);
	}

	IclStr(String text, boolean quoted) {
		this.text = text;
		this.quoted = quoted;
	}

	public String toUnquotedString() {
		return text;
	}

	@Override
	public String toString() {
		return quoted ? quote(text) : text;
	}

	/** the quoted form, on one line */
	static String quote(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
	}
}
