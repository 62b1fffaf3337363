/*
 * Builds an Utterance from one sentence and walks its Segment from getStart to getEnd inclusive.
 * Each word's position must equal its index. Elided J', l' and qu' become tokens of their own,
 * aujourd'hui and dis-tu stay whole, and each punctuation mark is a separate token.
 */
package fr.dalnonex.emospeech.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The words the tagger receives from a French sentence. */
public class UtteranceTest {

	@Test
	public void textIsSplitIntoPositionedTokens() {
		Segment segment = new Utterance("J'ai vu l'usine aujourd'hui, qu'en dis-tu ?").getSegment();
		List<String> tokens = new ArrayList<String>();
		for (int i = segment.getStart(); i <= segment.getEnd(); i++) {
			assertEquals(Integer.valueOf(i), segment.getWord(i).getPosition());
			tokens.add(segment.getWord(i).getContent());
		}
		assertEquals(List.of("J'", "ai", "vu", "l'", "usine", "aujourd'hui", ",", "qu'", "en", "dis-tu", "?"), tokens);
	}
}
