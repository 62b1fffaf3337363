package fr.dalnonex.emospeech.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.facilitator.Facilitator;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;
import com.sri.oaa2.lib.OAAEventListener;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.domain.ESDMgr;
import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.tests.OutputExport;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

/**
 * MidikiServerAgent.main (simulate) and SimulateGame with SimulateUser at the
 * facilitator on a free loopback port, on the seeded configurations, the system's texts and the
 * player utterances of 00_dialogueLucas's corpus logs (the simulated player's choices).
 */
public class AutonomousDialogueTest {

	@BeforeClass
	public static void seededDatabase() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
		OutputExport.main(new String[0]);
		// 00_dialogueLucas becomes the last configuration, the one the game starts at
		HibernateUtil.beginTransaction().createSQLQuery("update dialconf set id = 99 where id = 1").executeUpdate();
		// The configuration's goals follow it to id 99, or it would lose its mandatory G1.
		HibernateUtil.getSession().createSQLQuery("update dialgoal set dialconfid = 99 where dialconfid = 1").executeUpdate();
		HibernateUtil.commitTransaction();
		// Closed before the agents open their own sessions.
		HibernateUtil.closeSession();
		DialogueMgr dialMgr = new DialogueMgr();
		// listFiles returns null when interpreter/corpus is missing, and the loop then throws.
		for (File log : new File("interpreter/corpus").listFiles((dir, name) -> name.startsWith("Dial_"))) {
			List<String> lines = Files.readAllLines(log.toPath());
			if (lines.get(0).startsWith("dialogue: 00_dialogueLucas")) {
				// The 15 characters after "Dial_"; a name shorter than 20 characters throws.
				Dialogue dialogue = dialMgr.createDialogue("00_dialogueLucas", log.getName().substring(5, 20));
				for (String line : lines.subList(1, lines.size())) {
					// Drops the leading ">" and splits at ":" or at "||||" with its spaces:
					// ">Ben:oui |||| yes" gives Ben, oui, yes. A ":" inside the text would shift
					// the fields.
					String[] turn = line.substring(1).split(":|\\s*\\|\\|\\|\\|\\s*");
					if (turn[0].equals("Ben")) {
						// Only the player's turns are stored; they are what the simulated player
						// can choose from.
						dialMgr.createUtterance(dialogue, "Ben", turn[1], turn[2]);
					}
				}
			}
		}
	}

	private String portKey = ESConstants.PROP_FAC_PORT;
	private String port = ESConstants.DEFAULT_FAC_PORT;
	private String dir = System.getProperty("user.dir");
	private Facilitator facilitator;
	private BlockingQueue<String> ended = new LinkedBlockingQueue<String>();

	@Before
	public void agentsSettings() throws Exception {
		// Port 0 lets the facilitator take a free port, so parallel checkouts do not collide.
		facilitator = new Facilitator("localhost", 0);
		Path settings = Files.createTempDirectory("auto");
		// the agents' settings (GeneralConfig) and the dialogue system's (ESDMgr, under user.dir)
		ESConstants.PROP_FAC_PORT = "test.port";
		ESConstants.DEFAULT_FAC_PORT = String.valueOf(facilitator.getPort());
		Files.createDirectory(settings.resolve("etc"));
		// The appended key is the PROP_FAC_PORT set above, so the agents find this facilitator's
		// port.
		Files.writeString(settings.resolve("etc/midiki.properties"), Files.readString(Path.of("etc/midiki.properties"))
				+ "\ntest.port=" + facilitator.getPort() + "\n");
		// Set only after etc/ is written, and restored in @After for the other tests.
		System.setProperty("user.dir", settings.toString());
		// Records every endingDialogue goal, the dialogue and the goals it solved.
		agent("watcher", "[endingDialogue(X,Y)]", (goal, params, answers) -> ended.add(goal.toString()));
	}

	@After
	public void restoreSettings() throws Exception {
		ESConstants.PROP_FAC_PORT = portKey;
		ESConstants.DEFAULT_FAC_PORT = port;
		System.setProperty("user.dir", dir);
		facilitator.close();
	}

	private LibOaa agent(String name, String solvables, OAAEventListener callback) {
		LibOaa agent = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		agent.oaaRegisterCallback("app_do_event", callback);
		agent.getComLib().comConnect("parent", IclTerm.fromString("tcp(localhost," + facilitator.getPort() + ")"), new IclList());
		agent.oaaRegister("parent", name, IclTerm.fromString(solvables), new IclList());
		return agent;
	}

	/** Starts the game at the last configuration and waits until it stops. */
	private void playTheLastDialogue() throws Exception {
		SimulateGame game = new SimulateGame(12, "--", false);
		game.start();
		// not join(): the game waits on its own monitor, whose notify() join's wait would take
		for (int i = 0; i < 150 && game.isAlive(); i++) {
			Thread.sleep(1000);
		}
		assertFalse("the game stops after the last dialogue", game.isAlive());
	}

	@Test(timeout = 60000)
	public void aMandatoryDialogueIsPlayedAgainWhileItsMandatoryGoalIsUnsolved() throws Exception {
		List<String> started = new ArrayList<String>();
		LibOaa poster = agent("poster", "[]", (goal, params, answers) -> false);
		// a dialogue manager whose first dialogue solves no goal, the second 00_dialogueLucas's mandatory G1
		agent("manager", "[startDialogue(X)]", (goal, params, answers) -> {
			started.add(goal.toString());
			// The first run reports no goal solved, so G1 stays open; the second reports G1.
			String solved = started.size() == 1 ? "" : "G1";
			// block(false) lets the callback return without waiting for endingDialogue's solvers.
			poster.oaaInterpret(IclTerm.fromString("oaa_Solve(endingDialogue('00_dialogueLucas','" + solved + "'),[block(false)])"), new IclList(), new IclList());
			answers.add(goal);
			return true;
		});
		playTheLastDialogue();
		// Exactly two starts: replayed once while G1 was unsolved, then the game stops.
		assertEquals("[startDialogue('00_dialogueLucas'), startDialogue('00_dialogueLucas')]", started.toString());
	}

	@Test(timeout = 180000)
	public void theGamePlaysTheLastDialogueToItsEndAndStops() throws Exception {
		// The new log is found as the difference from this listing.
		List<File> before = List.of(new File("logs/dialogues").listFiles());
		try {
			MidikiServerAgent.main(new String[] { "simulate" });
			playTheLastDialogue();
			assertEquals("endingDialogue('00_dialogueLucas','G1')", ended.poll(10, TimeUnit.SECONDS));
		} finally {
			// In finally, so the dialogue system does not outlive a failing test.
			ESDMgr.terminate();
		}
		// the stored turns of the dialogue are the lines of its log (the texts as their tagged words), with their moves
		List<String> turns = new ArrayList<String>();
		for (Object row : HibernateUtil.beginTransaction().createQuery("from Utterance u where u.dialogue.wizard.id = 2 order by u.id").list()) {
			Utterance turn = (Utterance) row;
			turns.add(">" + turn.getSpeaker().getName() + ":" + turn.getContent() + " |||| " + turn.getMove());
		}
		HibernateUtil.closeSession();
		List<File> logs = new ArrayList<File>(List.of(new File("logs/dialogues").listFiles()));
		logs.removeAll(before);
		// The run writes exactly one new log.
		assertEquals(1, logs.size());
		List<String> log = Files.readAllLines(logs.get(0).toPath());
		assertTrue(log.get(0), log.get(0).startsWith("dialogue: 00_dialogueLucas-"));
		// Whitespace and case are dropped on both sides, since the log shows texts as their tagged
		// words.
		assertEquals(turns.toString().replaceAll("\\s", "").toLowerCase(), log.subList(1, log.size()).toString().replaceAll("\\s", "").toLowerCase());
		// the system asks, the player answers yes or no (or gives up), the system informs and quits
		assertTrue(log.toString(), log.get(1).startsWith(">Lucas:Il faut que tu trouves l' adresse") && log.get(1).endsWith("ask(task(X))"));
		assertTrue(log.toString(), log.get(2).startsWith(">Ben:"));
		assertTrue(log.toString(), log.get(log.size() - 1).equals(">Lucas:Allez ! |||| quit"));
	}
}
