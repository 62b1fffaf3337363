/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the dialogue system's settings (etc/midiki.properties), a
 * properties file whose dotted keys make a tree (mediator.oaa.host is host under oaa under
 * mediator), in the file's order.
 */
package org.mitre.midiki.impl.mitre;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyTree {

	private final Map<String, String> values;

	private PropertyTree(Map<String, String> values) {
		this.values = values;
	}

	/** Reads the properties file; an unreadable file throws UncheckedIOException. */
	public static PropertyTree load(String path) {
		final Map<String, String> values = new LinkedHashMap<String, String>();
		Properties properties = new Properties() {
			public synchronized Object put(Object key, Object value) {
				values.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + path, e);
		}
		return new PropertyTree(values);
	}

	/** The value of a key, dotted from this node (e.g. "mediator.oaa.host"), or null. */
	public String get(String key) {
		return values.get(key);
	}

	/** The names of the children of this node, in the file's order. */
	public Set<String> names() {
		Set<String> names = new LinkedHashSet<String>();
		for (String key : values.keySet()) {
			names.add(key.contains(".") ? key.substring(0, key.indexOf('.')) : key);
		}
		return names;
	}

	/** The subtree under a name: its keys without "name." (empty when there is none). */
	public PropertyTree child(String name) {
		Map<String, String> sub = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (e.getKey().startsWith(name + ".")) {
				sub.put(e.getKey().substring(name.length() + 1), e.getValue());
			}
		}
		return new PropertyTree(sub);
	}
}
