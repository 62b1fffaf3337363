package fr.dalnonex.emospeech.util.tools;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, highest first, for a TreeMap built over that map:
 * the most similar word comes first, and lastKey() gives the key of the lowest value. Keys with
 * equal values are ordered by the key, so none is lost.
 */
public class DoubleValueComparator implements Comparator<String> {

	private Map<String, Double> base;

	public DoubleValueComparator(Map<String, Double> base) {
		this.base = base;
	}

	public int compare(String a, String b) {
		// b against a gives highest first. Every compared key must be in base, or get returns null
		// and this throws.
		int byValue = base.get(b).compareTo(base.get(a));
		// Without this tie-break a TreeMap would take two keys with equal values as one and keep
		// only one.
		return byValue != 0 ? byValue : a.compareTo(b);
	}
}
