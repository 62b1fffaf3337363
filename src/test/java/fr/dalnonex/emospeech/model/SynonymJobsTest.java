/*
 * Exercises the synonym lookups, the random-indexing space and the Lefff loader on state that
 * input builds once. That state is three utterances of Julie, three TF-IDF words of the
 * configuration, six dictionary files and one SynSet row. The static dictionaries object is loaded
 * in input and read later by dictionariesFillSynsetdicts, so that test depends on the @BeforeClass
 * having run. Other tests write further files of their own under the two fixed roots.
 */
package fr.dalnonex.emospeech.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.agents.interpreter.ESSemanticSpace;
import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;
import fr.dalnonex.emospeech.util.tools.getSynsFromDictionaries;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The synonym, language-model and lexicon programs on a seeded database: a dialogue of 02_dialogueSamir with its vocabulary, the
 * dictionaries and a synset; the code reads and writes fixed folders under /home, where the input
 * is put.
 */
public class SynonymJobsTest {

	/**
	 * HOME holds the dictionary and Lefff input; RI is where creatingRIDocuments writes the corpus
	 * that the random-indexing test reads.
	 */
	private static final Path HOME = Path.of("/home/esuser/development/emospeech/analysis");
	private static final Path RI = Path.of("/home/user/development/emospeech/analysis/RI");
	private static getSynsFromDictionaries dictionaries = new getSynsFromDictionaries();

	@BeforeClass
	public static void input() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
		DialogueMgr dialogues = new DialogueMgr();
		Dialogue dialogue = dialogues.createDialogue("02_dialogueSamir", "20130110_100000");
		for (String text : new String[] { "Je cherche le joystick de la console.", "Je cherche la manette de la console.",
				"Tu emballes la manette ?" }) {
			dialogues.createUtterance(dialogue, "Julie", text, "ask(find_plans)");
		}
		DialogueConfMgrImpl confs = new DialogueConfMgrImpl();
		// These words form the configuration vocabulary that the 3L lookups return from: "manette"
		// for joystick and "emballes" for conditionnez.
		for (String word : new String[] { "manette", "console", "emballes" }) {
			confs.createTFIDFByDialConf(confs.exist("02_dialogueSamir"), word);
		}
		Files.createDirectories(HOME.resolve("synonyms"));
		// Five of the files are empty. robert has a header line and then two entries, written in
		// ISO-8859-1 to match the charset given to loadDict, since démissionner is not ASCII.
		for (String name : new String[] { "bailly", "duchaz", "guizot", "lafaye", "larousse", "robert" }) {
			Files.writeString(HOME.resolve("synonyms/" + name + ".txt"), name.equals("robert")
					? "<notes>\njoystick: manette, levier [technique]\ndémissionner: abandonner\n" : "",
					StandardCharsets.ISO_8859_1);
		}
		// Fills the in-memory synonym sets and the SynSetDicts rows that
		// dictionariesFillSynsetdicts checks.
		dictionaries.loadDict(null, "ISO-8859-1", false);
		// Links the source verb conditionner to the target verb emballer, so a form of
		// conditionner can lead to the vocabulary form "emballes".
		SynSet synset = new SynSet();
		synset.setEncodingWord("conditionner", SynSet.SOURCECONS);
		synset.setEncodingWord("emballer", SynSet.TARGETCONS);
		synset.setSourcePOS("VER");
		synset.setTargetPOS("VER");
		HibernateUtil.beginTransaction().save(synset);
		HibernateUtil.commitTransaction();
	}

	@Test
	public void dictionariesFillSynsetdicts() {
		// The bracketed note [technique] is dropped, leaving manette and levier for joystick.
		assertEquals(Set.of("manette", "levier"), dictionaries.getSynsSet().get("joystick"));
		assertNotNull(new SynSetDictsMgr().exists("démissionner", "abandonner"));
	}

	@Test
	public void synonymsInTheVocabularyOrNone() {
		SynSetDictsMgr dicts = new SynSetDictsMgr();
		List<String> vocabulary = List.of("abandonner");
		// A hit comes back with a trailing space; a word with no synonym in the vocabulary gives
		// the empty string.
		assertEquals("abandonner ", dicts.getClosestSynsetES(vocabulary, vocabulary, "demissionnons", "démissionner"));
		assertEquals("", dicts.getClosestSynsetES(vocabulary, vocabulary, "usine", "usine"));
		assertEquals("manette ", dicts.getClosestSynsetES(3L, "joystick"));
		SynSetMgr synsets = new SynSetMgr();
		assertEquals("emballes ", synsets.getClosestSynSetES(3L, "conditionnez", "conditionner", "VER:pres"));
		assertEquals("", synsets.getClosestSynSetES(3L, "usine", "usine", "NOM"));
	}

	@Test
	public void unknownWordIsReplacedBySynonym() {
		// The double space comes from the synonym's own trailing space plus the separator before
		// "console".
		assertEquals("manette  console", UtteranceFeatures.replacingUnknownWordsBySynonyms("02_dialogueSamir",
				"joystick console", "dic"));
	}

	@Test
	public void randomIndexingSpaceOfTheDialogueCorpus() throws Exception {
		Files.createDirectories(RI);
		// Writes one line per utterance, lower-cased, with punctuation split off by a space.
		new ParaphraseMgr().creatingRIDocuments("02_dialogueSamir", false);
		Path corpus = RI.resolve("02_dialogueSamir");
		assertEquals(List.of("je cherche le joystick de la console .", "je cherche la manette de la console .",
				"tu emballes la manette ?"), Files.readAllLines(corpus));
		Path space = Files.createTempDirectory("ri").resolve("space.sspace");
		ESSemanticSpace sspace = new ESSemanticSpace(corpus.toString(), space.toString());
		// joystick and manette appear in the same context "je cherche l... de la console", which
		// is why they come out as neighbours.
		sspace.processGWCorpus();
		assertTrue(sspace.findSynonyms("joystick").containsKey("manette"));
		assertTrue(Files.exists(space));
	}

	@Test
	public void lefffExtractIsLoadedAndCleaned() throws Exception {
		Path lefff = HOME.resolve("lexicon/Lefff/Lefff_2.5/lefff-public-2.5.txt");
		Files.createDirectories(lefff.getParent());
		// The extract holds one bracketed entry, a blank line and a line without brackets.
		Files.writeString(lefff, "infectées\t10\tadj\t[pred='infecté_____1',@fp]\tinfecté_____1\n\nsans crochet\tadv\n",
				StandardCharsets.ISO_8859_1);
		LefffMgr lefffMgr = new LefffMgr();
		lefffMgr.processLefffInstances();
		// processLefffInstances alone leaves "infectées" unstored; it is found only after main has
		// run.
		assertFalse(lefffMgr.exists("infectées"));
		LefffMgr.main(new String[0]);
		assertTrue(lefffMgr.exists("infectées"));
		assertFalse(lefffMgr.exists("sans crochet"));
	}
}
