/*
 * Runs the interpreter's k-fold evaluation, training and classification jobs, and the simulated
 * player, against one database reset, seeded and filled from the corpus logs. Class setup copies
 * every Dial_ log into the folder the loader reads. It then runs load.jsh in a jshell child
 * process on the compiled classes plus the classpath listed in target/classpath.txt, and fails
 * unless that process exits with 0. The tests then share that database and the files written under
 * interpreter/resources. Training must run before the classifier, or the player's training file
 * before its classifier, in each test that uses them.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import cc.mallet.types.InstanceList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The interpreter and the simulated player on the shipped corpus, loaded as the README loads it: the k-fold evaluation of a
 * dialogue configuration, the training of a live model and the live classifier, the simulated player.
 */
public class InterpreterJobsTest {

	@BeforeClass
	public static void corpusLoaded() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
		File folder = new File("/home/esuser/development/EmoSpeech/analysis/corpus/test");
		folder.mkdirs();
		// If interpreter/corpus is missing, listFiles returns null and the loop throws, failing
		// the whole class; REPLACE_EXISTING lets reruns overwrite earlier copies.
		for (File log : new File("interpreter/corpus").listFiles((dir, name) -> name.startsWith("Dial_"))) {
			Files.copy(log.toPath(), new File(folder, log.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The entries are joined with ':', and trim drops the trailing newline of the listed
		// classpath.
		String classpath = "target/classes:" + new String(Files.readAllBytes(new File("target/classpath.txt").toPath())).trim();
		// Output is discarded and stderr merged into it, so the child never blocks on a full pipe;
		// only its exit code is checked.
		Process load = new ProcessBuilder("jshell", "--class-path", classpath, "interpreter/corpus/load.jsh")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		assertEquals(0, load.waitFor());
	}

	@Test
	public void kfoldEvaluationWritesItsReportsAndRows() throws Exception {
		File report = new File("interpreter/resources/testdata/kfoldAllDials");
		// The report only grows across runs, so the line count is taken first; exactly one new
		// line is then expected, and an absent file counts as zero lines.
		int before = report.exists() ? Files.readAllLines(report.toPath()).size() : 0;
		// InterpreterAgent.main's run for one configuration
		new InterpreterAgent().creatingKFoldFiles("01_dialogueDirecteur", false, true, "ri", true, false);
		List<String> lines = Files.readAllLines(report.toPath());
		assertEquals(before + 1, lines.size());
		assertTrue(lines.get(before).startsWith("01_dialogueDirecteur\t"));
		assertTrue(new File("interpreter/resources/testdata/playerUttsClassified01_dialogueDirecteur").length() > 0);
		// One from and where clause for this configuration's experiments, reused both as a count
		// and as a subquery.
		String experiments = "from dialexpe e join dialconf c on c.id = e.dialconfid where c.arteid = '01_dialogueDirecteur'";
		// Exactly 10 experiment rows hold only on the database reset in setup, with this the one
		// evaluation of the configuration.
		assertEquals(10, count("select count(*) " + experiments));
		assertTrue(count("select count(*) from dialexpef1 where dialexpeid in (select e.id " + experiments + ")") >= 10);
		assertTrue(count("select count(*) from inputtrace where dialexpeid in (select e.id " + experiments + ")") > 0);
	}

	@Test
	public void trainedModelClassifiesNewSentences() throws Exception {
		// the steps of InterpreterAgent.trainAll for one configuration
		InterpreterAgent trainer = new InterpreterAgent();
		trainer.creatingTrainingFile("02_dialogueSamir", true, false);
		trainer.trainingClassifier("02_dialogueSamir", false, false, false);
		InstanceList model = InstanceList.load(new File("interpreter/resources/trainingIstanceList_02_dialogueSamir.mallet"));
		// Stop words are removed before training, so the model's data alphabet holds "plans" but
		// not "les".
		assertTrue(model.getDataAlphabet().contains("plans"));
		assertFalse(model.getDataAlphabet().contains("les"));
		assertEquals("cherche plans", UtteranceFeatures.removingStopWords("je cherche les plans"));
		// sentences that are not in the corpus, unaccented and in lower case as the dialogue manager passes them
		assertEquals("find_plans", classify("ou se trouvent les plans de la manette"));
		assertEquals("security_policies", classify("pourquoi la piece est protegee"));
		assertEquals("yes", classify("oui bien sur"));
		assertEquals("quit", classify("au revoir et bonne journee"));
		// words no model knows still get one of the configuration's moves
		assertTrue(model.getTargetAlphabet().contains(classify("xyzzy plugh")));
	}

	@Test
	public void aTrainingLineWithNoStoredUtteranceKeepsItsPlaceInTheFeatureFile() throws Exception {
		new InterpreterAgent().creatingTrainingFile("02_dialogueSamir", true, false);
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(
				"interpreter/resources/playerUttsLabeled02_dialogueSamir.txt").toPath()).subList(0, 2));
		// The inserted line is second of three, with fields split by " |||| ", an empty third
		// field and an id given no stored utterance.
		lines.add(1, "u999999 |||| je cherche les plans ||||  |||| find_plans");
		File labeled = File.createTempFile("labeled", ".txt");
		File features = File.createTempFile("features", ".txt");
		labeled.deleteOnExit();
		features.deleteOnExit();
		Files.write(labeled.toPath(), lines);
		// Temporary files keep the real labeled and feature files untouched; deleteOnExit removes
		// them when the JVM ends.
		new CreateData(labeled.getPath(), features.getPath()).writeData(false, false, false);
		List<String> rows = Files.readAllLines(features.toPath());
		assertEquals(3, rows.size());
		// The inserted line still yields the second row, with its label and its text as written,
		// stop words included.
		assertTrue(rows.get(1), rows.get(1).startsWith("1 find_plans je cherche les plans"));
	}

	@Test
	public void simulatedPlayerAnswersWithAStoredUtteranceOfTheClassifiedMove() throws Exception {
		// the step of SimulateUser.trainAll for one configuration
		SimulateUser player = new SimulateUser();
		player.creatingTrainingFile("02_dialogueSamir", false);
		// the turn as SimulateGame passes it, with the dialogue manager's moves (X where the corpus has X0)
		String turn = "voulez vous en savoir plus ? greet ask(task(X)) inform(do(find_plans)) ask(domore(X))";
		String move = player.callingClassifier("02_dialogueSamir", turn);
		assertEquals("the corpus players' answer", "yes", move);
		String input = player.simulateInput("02_dialogueSamir", turn, false);
		Long dialConf = new DialogueConfMgrImpl().exist("02_dialogueSamir").getId();
		// The simulated input must be one of the stored player utterances of this configuration
		// for the classified move.
		assertTrue(move + ": " + input, new UtteranceMgr().getUsrUtterances(dialConf, move).containsKey(input));
	}

	private static String classify(String sentence) {
		// Each call builds a fresh InterpreterAgent that reads the configuration's saved model.
		return new InterpreterAgent().callingClassifier("02_dialogueSamir", sentence, false);
	}

	private static int count(String sql) {
		// Cast to Number, since the type of a native count result depends on the JDBC driver; the
		// session is closed after each count.
		int count = ((Number) HibernateUtil.beginTransaction().createSQLQuery(sql).uniqueResult()).intValue();
		HibernateUtil.closeSession();
		return count;
	}
}
