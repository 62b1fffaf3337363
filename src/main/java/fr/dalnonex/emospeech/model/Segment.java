package fr.dalnonex.emospeech.model;

import java.util.List;

/**
 * The word sequence of an utterance, indexed from 0 to getEnd() (inclusive). The tagger works on
 * it: it reads each word's content and fills its lexical unit, lemma, tag and position in place.
 */
public class Segment {

	private final List<Word> words;

	public Segment(List<Word> words) {
		// The list is shared, not copied, so the tagger's changes reach the utterance's words.
		this.words = words;
	}

	public List<Word> getWords() {
		return words;
	}

	public int getSize() {
		return words.size();
	}

	public Word getWord(Integer index) {
		return words.get(index);
	}

	public int getStart() {
		return 0;
	}

	public int getEnd() {
		// An empty segment gives -1, so a start..end loop runs zero times.
		return words.size() - 1;
	}

	public boolean isEmpty() {
		return words.isEmpty();
	}
}
