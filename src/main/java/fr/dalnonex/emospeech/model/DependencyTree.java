/*
 * Keeps one Dependency per head word in insertion order, a repeated head replacing the earlier
 * one; getDTRoot lists the heads that no dependency names as a dependent.
 */
package fr.dalnonex.emospeech.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dependencies of one parsed utterance, one per head word.
 */
public class DependencyTree {

	private final Map<Word, Dependency> dependencies = new LinkedHashMap<Word, Dependency>();

	public void addDependency(Word head, Dependency dependency) {
		dependencies.put(head, dependency);
	}

	public boolean containsHead(Word head) {
		return dependencies.containsKey(head);
	}

	public Dependency getDependency(Word head) {
		return dependencies.get(head);
	}

	/**
	 * The roots: heads that are nobody's dependent.
	 */
	public List<Word> getDTRoot() {
		List<Word> roots = new ArrayList<Word>(dependencies.keySet());
		for (Dependency dependency : dependencies.values()) {
			for (Integer index : dependency.getRelations().keySet()) {
				// Keys are unique, so removing one occurrence clears that word; a dependent that
				// is not itself a head changes nothing.
				roots.remove(dependency.getDependent(index));
			}
		}
		return roots;
	}
}
