/*
 * Runs the model's report jobs against one stored dialogue. dialogueStored runs once and stores
 * three utterances through DialogueMgr. It then reloads the middle one and the 02_dialogueSamir
 * configuration into static fields that every test reads. Each test calls a manager method and
 * then reads what it produced: captured standard output, a text file under
 * interpreter/resources/testdata, or serialised maps under etc. Nothing resets the database
 * between tests, so experiments, traces and keywords added by one test stay stored for the others.
 */
package fr.dalnonex.emospeech.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reports, on a dialogue of 02_dialogueSamir stored through DialogueMgr: the words of an
 * experiment, the McNemar counts of two experiments, the unlabelled test file, the keyword map and
 * the serialised configurations, dialogues and utterances.
 */
public class ReportJobsTest {

	/**
	 * Set once by dialogueStored; samir is the configuration looked up by the name the dialogue
	 * was created under.
	 */
	private static DialogueConf samir;
	private static Dialogue dialogue;
	/**
	 * The second utterance, Julie's, which is the only one the tests inspect word by word.
	 */
	private static Utterance question;

	@BeforeClass
	public static void dialogueStored() throws Exception {
		// Reset must come before seed, since the seeded rows include the configuration that
		// createDialogue and exist look up by name.
		TestDatabase.reset();
		TestDatabase.seed();
		DialogueMgr dialogues = new DialogueMgr();
		dialogue = dialogues.createDialogue("02_dialogueSamir", "20130110_100000");
		dialogues.createUtterance(dialogue, "Samir", "Bonjour, que voulez-vous ?", "ask(task(X0))");
		question = dialogues.createUtterance(dialogue, "Julie", "Je cherche les plans de la manette", "find_plans");
		dialogues.createUtterance(dialogue, "Samir", "Les plans sont dans le bureau.", "inform(do(find_plans))");
		// Replaced by the row read back by id. The tests index its words: word 0 is "Je" and word
		// 3 carries the lexical unit "plans".
		question = new UtteranceMgr().exist(question.getId());
		samir = new DialogueConfMgrImpl().exist("02_dialogueSamir");
	}

	@Test
	public void experimentReportsPrintWordsAndCompareExperiments() throws Exception {
		DialogueConfMgrImpl confs = new DialogueConfMgrImpl();
		// Two experiments on the same configuration that differ only in their last argument, so
		// the McNemar file compares them on the same utterance.
		DialExpe first = confs.createExperimentByDialConf(samir.getId(), "Real_kfold", 2L, "B_ri");
		DialExpe second = confs.createExperimentByDialConf(samir.getId(), "Real_kfold", 2L, "B-Le_ri");
		confs.createDialtfExpLu(first, question.getWords().get(3).getLexicalUnit());
		confs.createOtherWord(first, question.getWords().get(0));
		// The report is printed rather than returned, so printed captures standard output.
		// "plans", added as a training word, must show under trainingset. "Je", added as an other
		// word, must show both as unsolved and as not found in the dictionary.
		String report = printed(() -> confs.printUnsolvedAndTrainingWords(first.getId(), first.getId(), true));
		assertTrue(report, report.contains("02_dialogueSamir\n"));
		assertTrue(report, report.contains("trainingset:\nplans\n"));
		assertTrue(report, report.contains("unsolved:\nJe\n"));
		assertTrue(report, report.contains("unsolved not found in dictionary:\nJe\n"));

		InputTraceMgr traces = new InputTraceMgr();
		// The same utterance is traced in both experiments. Its last two arguments agree here and
		// differ in the next call, so only the first experiment counts as correct.
		traces.createInputTrace("je cherche les plans", "je cherche les plans", first, "u", question.getId(), "find_plans", "find_plans");
		traces.createInputTrace("je cherche les plans", "je cherche les plans", second, "u", question.getId(), "other", "find_plans");
		traces.buildConfusionMatrix(first.getId(), first.getId(), second.getId(), second.getId());
		// The name must match the file buildConfusionMatrix writes, built from the four ids;
		// experiment ids 1 and 2 would give mcnemarEXP_1-1_vs_2-2.txt.
		String name = "mcnemarEXP_" + first.getId() + "-" + first.getId() + "_vs_" + second.getId() + "-" + second.getId() + ".txt";
		// both correct, only the second, only the first, neither
		assertEquals(List.of("bcorr\tscorr\tfcorr\tbincorr", "0,0,1,0"),
				Files.readAllLines(Path.of("interpreter/resources/testdata", name)));
	}

	@Test
	public void testFileAndKeywordMapOfAConfiguration() throws Exception {
		new TestSetMgr().createTestSetFromCorpus(dialogue.getDialogueId(), dialogue.getDialogueId());
		// Only Julie's utterance reaches the unlabelled file, prefixed by "u" and its id and then
		// the goal, lower-cased, and ending in a bar; id 2 would read "u2 find_plans je cherche
		// les plans de la manette|".
		new TestSetMgr().generatingAllIntTestSets(false);
		assertEquals(List.of("u" + question.getId() + " find_plans je cherche les plans de la manette|"),
				Files.readAllLines(Path.of("interpreter/resources/testdata/playerUttsUnlabeled02_dialogueSamir.txt")));

		KeywordsByDialGoal keyword = new KeywordsByDialGoal();
		// Links the keyword to the configuration's find_plans goal and to the lexical unit of
		// "plans".
		keyword.setDialGoal(samir.getGoals().stream().filter(g -> g.getGoal().getName().equals("find_plans")).findFirst().get());
		keyword.setLexicalUnit(question.getWords().get(3).getLexicalUnit());
		// Committed and the session closed before getKeywordsbyGoalsMap reads the keywords back.
		HibernateUtil.beginTransaction().save(keyword);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		HashMap<String, String> keywords = new DialogueGoalMgrImpl().getKeywordsbyGoalsMap(samir);
		// The map goes from word to goal name, and the singular "plan" is present as well as the
		// stored "plans".
		assertEquals("find_plans", keywords.get("plans"));
		assertEquals("find_plans", keywords.get("plan"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void modelIsWrittenToSerialisedMaps() throws Exception {
		// Writes three serialised HashMaps: configuration id to configuration, configuration id to
		// its dialogues, and dialogue id to its utterances.
		new DBModelAPI().serializedDialUtts();
		try (ObjectInputStream confs = new ObjectInputStream(new FileInputStream("etc/dialconfs.ser"));
				ObjectInputStream dials = new ObjectInputStream(new FileInputStream("etc/dialspertype.ser"));
				ObjectInputStream utts = new ObjectInputStream(new FileInputStream("etc/uttsperdial.ser"))) {
			assertEquals("02_dialogueSamir", ((HashMap<Long, DialogueConf>) confs.readObject()).get(samir.getId()).getArteId());
			assertEquals(1, ((HashMap<Long, List<Dialogue>>) dials.readObject()).get(samir.getId()).size());
			List<Utterance> stored = ((HashMap<Long, List<Utterance>>) utts.readObject()).get(dialogue.getDialogueId());
			// All three utterances are kept in order, so index 1 is Julie's and its word 3 is
			// "plans".
			assertEquals(3, stored.size());
			assertEquals("plans", stored.get(1).getWords().get(3).getLexicalUnit().getName());
		}
	}

	/**
	 * Swaps System.out for an auto-flushing in-memory stream while the report runs and restores it
	 * in finally, even if the report throws; the bytes are decoded with the platform charset.
	 */
	private static String printed(Runnable report) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			report.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
