/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the plain implementation of Bindings.
 */
package org.mitre.midiki.logic;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindingsImpl implements Bindings {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public BindingsImpl() {
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	public void reset() {
		values.clear();
	}

	public String toString() {
		return values.toString();
	}
}
