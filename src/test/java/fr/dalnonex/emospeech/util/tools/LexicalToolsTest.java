/*
 * Three independent checks of tools the lexical code relies on. LanguageModelAPI.getBest picks one
 * sentence from a file. Two value comparators order TreeMap keys. XMLParser flattens a validated
 * file into a map and reports validation failures through ErrorManager rather than by throwing.
 */
package fr.dalnonex.emospeech.util.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.agents.LanguageModelAPI;
import fr.dalnonex.emospeech.agents.interpreter.IntegerValueComparator;
import fr.dalnonex.emospeech.util.exception.ErrorManager;
import fr.dalnonex.emospeech.util.xmlParser.XMLParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The language model's choice (through the ngram stand-in, srilm/bin on the PATH), the value
 * comparators the rankings rest on, and the WOLF file's validation against the DTD beside it.
 */
public class LexicalToolsTest {

	@Test
	public void languageModelGivesTheSentenceOfLowestPerplexity() throws Exception {
		Path sentences = Files.createTempFile("lm", ".txt");
		// Only the second candidate has French word order; the other two are shuffles, so the
		// model should rank the second best.
		Files.write(sentences, List.of("manette la de moule le cherche je", "je cherche le moule de la manette", "le je moule"));
		assertEquals("je cherche le moule de la manette", new LanguageModelAPI().getBest(sentences.toString()));
	}

	@Test
	public void comparatorsOrderKeysByValueAndKeepTies() {
		Map<String, Double> similarity = Map.of("a", 0.5, "b", 0.9, "c", 0.5);
		// Doubles sort highest first (b at 0.9) and integers lowest first (y at 1). Equal values
		// must never compare as 0, or the TreeMap would keep only one of a and c.
		TreeMap<String, Double> bySimilarity = new TreeMap<String, Double>(new DoubleValueComparator(similarity));
		bySimilarity.putAll(similarity);
		assertEquals(List.of("b", "a", "c"), List.copyOf(bySimilarity.keySet()));
		Map<String, Integer> distance = Map.of("x", 3, "y", 1, "z", 3);
		TreeMap<String, Integer> byDistance = new TreeMap<String, Integer>(new IntegerValueComparator(distance));
		byDistance.putAll(distance);
		assertEquals(List.of("y", "x", "z"), List.copyOf(byDistance.keySet()));
	}

	@Test
	public void wolfFileIsValidatedAgainstTheDtdBesideIt() throws Exception {
		Path folder = Files.createTempDirectory("wolf");
		// The XML has no DOCTYPE; the parser validates it against wolf.dtd in the same folder.
		Files.writeString(folder.resolve("wolf.dtd"), "<!ELEMENT SYNSET (POS, SYNONYM)><!ELEMENT POS (#PCDATA)>"
				+ "<!ELEMENT SYNONYM (LITERAL+)><!ELEMENT LITERAL (#PCDATA)>");
		Files.writeString(folder.resolve("wolf.xml"), "<SYNSET><POS>n</POS><SYNONYM><LITERAL>manette</LITERAL>"
				+ "<LITERAL>levier</LITERAL></SYNONYM></SYNSET>");
		// ErrorManager is static, so any error left by an earlier test is cleared before the
		// message is checked.
		ErrorManager.setNoneError();
		XMLParser parser = new XMLParser(folder.resolve("wolf.xml").toString());
		parser.setDocumentDOM();
		parser.fullNodesProcessing();
		assertTrue(parser.isTagInChildrenMAP("SYNONYM"));
		// The key is built from the tag, its index, the child tag, "text" and the child's index,
		// so LITERAL index 1 is the second literal, levier.
		assertEquals("levier", parser.getFullChildrenMap().get("SYNONYM_0_LITERAL_text_1"));
		assertEquals(ErrorManager.NONE_ERROR_STRING, ErrorManager.getMessage());
		Files.writeString(folder.resolve("wolf.xml"), "<SYNSET><SYNONYM/></SYNSET>");
		// SYNSET lacks POS and SYNONYM has no LITERAL, so validation fails and the failure is
		// recorded in ErrorManager without an exception.
		new XMLParser(folder.resolve("wolf.xml").toString()).setDocumentDOM();
		assertFalse(ErrorManager.getMessage().equals(ErrorManager.NONE_ERROR_STRING));
	}
}
