package fr.dalnonex.emospeech.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A head word with its dependents, each under the relation the parser gave it; dependents are
 * numbered from 0 in the order they are added.
 */
public class Dependency {

	private final Word head;
	private final Map<Integer, String> relations = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Word> dependents = new HashMap<Integer, Word>();

	public Dependency(Word head) {
		this.head = head;
	}

	public void addDependent(Word dependent, String relation) {
		// The index is the count so far: 0, 1, 2, and so on. Both maps share it; relations keeps
		// the adding order for getRelations.
		Integer index = dependents.size();
		dependents.put(index, dependent);
		relations.put(index, relation);
	}

	public Word getHead() {
		return head;
	}

	public Map<Integer, String> getRelations() {
		return relations;
	}

	public Word getDependent(Integer index) {
		return dependents.get(index);
	}
}
