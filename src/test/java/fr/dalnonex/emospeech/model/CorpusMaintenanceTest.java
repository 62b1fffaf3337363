/*
 * Checks two corpus maintenance jobs on dialogues stored through DialogueMgr. Their input files
 * are written at the fixed absolute paths the jobs read, and the parent folders are created first.
 * deletingQuitDials reads a list of dialogue ids and removes each dialogue with its log file,
 * utterances, words and timeline rows. cleanningUtterances reads corrected texts keyed by
 * utterance id and stores tagged words for an utterance that has none.
 */
package fr.dalnonex.emospeech.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Corpus maintenance on dialogues stored through DialogueMgr, with the files at the paths the code reads: a listed
 * dialogue is deleted with its log, utterances, words and timeline; an utterance without words gets
 * the tagged words of its corrected text.
 */
public class CorpusMaintenanceTest {

	/**
	 * Fresh seeded tables, so the configuration used by both tests exists and no earlier dialogue
	 * shares their identifiers.
	 */
	@BeforeClass
	public static void seeded() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
	}

	@Test
	public void listedDialogueIsDeletedWithItsLogAndRows() throws Exception {
		DialogueMgr dialogues = new DialogueMgr();
		Dialogue quit = dialogues.createDialogue("02_dialogueSamir", "20130110_100000");
		Long utterance = dialogues.createUtterance(quit, "Julie", "au revoir", "quit").getId();
		// The log is named Dial_ followed by the dialogue's timestamp, with the header and turn
		// line as the manager writes them.
		File log = new File("/home/esuser/development/emospeech/mdkDM/logs/dialogues/Dial_20130110_100000.txt");
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "dialogue: 02_dialogueSamir-20130110_100000\n>Julie:au revoir |||| quit\n");
		File list = new File("/home/esuser/development/emospeech/mdkDM/test/emptyDials.txt");
		list.getParentFile().mkdirs();
		// One dialogue id per line; this list holds only the dialogue to delete.
		Files.writeString(list.toPath(), quit.getDialogueId() + "\n");

		dialogues.deletingQuitDials();
		// exist returns null once the row is gone; the same check is then run on the utterance.
		assertNull(dialogues.exist(quit.getDialogueId()));
		assertNull(new UtteranceMgr().exist(utterance));
		// Counted with SQL so the word and timeline rows are checked even after their owner is
		// deleted.
		assertEquals(0, count("select count(*) from word where utterid = :id", utterance));
		assertEquals(0, count("select count(*) from timeline where dialoid = :id", quit.getDialogueId()));
		assertFalse(log.exists());
	}

	@Test
	public void utteranceWithoutWordsIsTagged() throws Exception {
		DialogueMgr dialogues = new DialogueMgr();
		Dialogue dialogue = dialogues.createDialogue("02_dialogueSamir", "20130111_100000");
		Long utterance = dialogues.createUtterance(dialogue, "Julie", "je cherche le moule", "find_plans").getId();
		// Removes the utterance's words directly and commits, so the job sees an utterance that
		// has no words.
		HibernateUtil.beginTransaction().createSQLQuery("delete from word where utterid = :id").setLong("id", utterance).executeUpdate();
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		File corrections = new File("/home/devuser/development/allegroChat/database/querToCorrect.txt");
		corrections.getParentFile().mkdirs();
		// Line format: u, the utterance id, a tab, then the corrected text.
		Files.writeString(corrections.toPath(), "u" + utterance + "\tje cherche les plans\n");

		new UtteranceMgr().cleanningUtterances();
		List<Word> words = new UtteranceMgr().exist(utterance).getWords();
		// The words come from the corrected text, four words, not from the stored text; the fourth
		// gives unit plans, lemma plan.
		assertEquals(4, words.size());
		assertEquals("plans", words.get(3).getLexicalUnit().getName());
		assertEquals("plan", words.get(3).getLemma().getName());
		assertTrue(words.get(1).getPosTag().getName().startsWith("VER"));
	}

	private static int count(String sql, Long id) {
		// Cast to Number, because the Java type of a native count depends on the driver.
		int count = ((Number) HibernateUtil.beginTransaction().createSQLQuery(sql).setLong("id", id).uniqueResult()).intValue();
		HibernateUtil.closeSession();
		return count;
	}
}
