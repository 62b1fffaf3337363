package fr.dalnonex.emospeech.agents.interpreter;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, lowest first, for a TreeMap built over that map (the
 * smallest distance or id comes first). Keys with equal values are ordered by the key, so none is
 * lost.
 */
public class IntegerValueComparator implements Comparator<String> {

	private Map<String, Integer> base;

	public IntegerValueComparator(Map<String, Integer> base) {
		this.base = base;
	}

	public int compare(String a, String b) {
		// Every compared key must be in base; a missing key throws NullPointerException. A value
		// changed after insertion breaks the TreeMap's order.
		int byValue = base.get(a).compareTo(base.get(b));
		// Without the key tie-break, a TreeMap would treat keys with equal values as one key.
		return byValue != 0 ? byValue : a.compareTo(b);
	}
}
