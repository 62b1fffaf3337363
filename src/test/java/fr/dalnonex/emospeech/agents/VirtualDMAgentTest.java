/*
 * Starts VirtualDMAgent at a facilitator on a free port, then posts each goal it solves from a
 * host agent. For every goal, the host checks that it is answered and records the follow-up goal
 * the agent posts back. The static port settings and the log root property are swapped for the
 * test and restored in finally. Afterwards the dialogue log in the temporary folder and the stored
 * utterance moves are checked against the two turns that were posted.
 */
package fr.dalnonex.emospeech.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.facilitator.Facilitator;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

/** VirtualDMAgent.main at the facilitator; a host plays the wizard's window and the game. */
public class VirtualDMAgentTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so the logs folder
	 * below holds only this test's file.
	 */
	@Rule
	public TemporaryFolder instanceRoot = new TemporaryFolder();

	/**
	 * The tables are recreated and seeded before the agent runs, so the seeded configuration and
	 * its goal exist.
	 */
	@BeforeClass
	public static void seededDatabase() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
	}

	@Test(timeout = 60000)
	public void eachSolverStoresOrLogsAndPostsItsFollowUpGoal() throws Exception {
		// Kept so finally can restore the static settings that later tests in the same JVM read.
		String portKey = ESConstants.PROP_FAC_PORT;
		String port = ESConstants.DEFAULT_FAC_PORT;
		try (Facilitator facilitator = new Facilitator("localhost", 0)) {
			// the settings point the agent at the facilitator on a free port, and its log at the folder
			ESConstants.PROP_FAC_PORT = "test.port";
			// The default carries the port the facilitator actually got.
			ESConstants.DEFAULT_FAC_PORT = String.valueOf(facilitator.getPort());
			// newFolder creates logs under the temporary root, and its parent is that root, so the
			// agent writes its dialogue log into root/logs, read after the try.
			System.setProperty("com.sun.aas.instanceRoot", instanceRoot.newFolder("logs").getParent());
			BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
			LibOaa host = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
			// Records each goal the agent posts and answers it, so the agent's own request gets a
			// reply.
			host.oaaRegisterCallback("app_do_event", (goal, params, answers) -> {
				posted.add(goal.toString());
				answers.add(goal);
				return true;
			});
			host.getComLib().comConnect("parent", IclTerm.fromString("tcp(localhost," + facilitator.getPort() + ")"), new IclList());
			// The host is the only solver of the five follow-up goals, so every goal the agent
			// posts ends up in posted.
			host.oaaRegister("parent", "host", IclTerm.fromString(
					"[setWDialogue(X,Y,Z),startGenerate(X),synthetize(X),startInterpret(X),endingDialogue(X,Y)]"), new IclList());
			// Run with no arguments; it connects to the port chosen above through ESConstants.
			VirtualDMAgent.main(new String[0]);
			// Each line pairs a goal with its follow-up: the dialogue start yields its goal list,
			// generate yields synthetize with the same text, and recognize yields startInterpret
			// with the recognized text.
			assertEquals("setWDialogue('00_dialogueLucas',['find_address'],'')", post(host, "startDialogue('00_dialogueLucas')", posted));
			// The interpreted player text and its move answer are stored and logged, which the
			// checks after the try depend on.
			assertEquals("startGenerate('')", post(host, "interpret('je cherche l\\'adresse','answer')", posted));
			assertEquals("synthetize('Bonjour Ben')", post(host, "generate('Bonjour Ben','greet')", posted));
			assertEquals("startInterpret('au revoir')", post(host, "recognize('au revoir','1.0')", posted));
			// Ending with the configuration's goal list reports the goal code G1 to
			// endingDialogue.
			assertEquals("endingDialogue('00_dialogueLucas','G1')", post(host, "endWDialogue('00_dialogueLucas',['find_address'])", posted));
		} finally {
			ESConstants.PROP_FAC_PORT = portKey;
			ESConstants.DEFAULT_FAC_PORT = port;
			System.clearProperty("com.sun.aas.instanceRoot");
		}
		// The folder was empty before the test, so logs[0] is the one dialogue log the agent
		// wrote.
		File[] logs = new File(instanceRoot.getRoot(), "logs").listFiles();
		String log = Files.readString(logs[0].toPath());
		// The log lists the turns in the order they were posted: first the interpreted player
		// line, then the generated system line.
		assertTrue(log, log.startsWith("dialogue: 00_dialogueLucas-")
				&& log.endsWith("\n>Ben:je cherche l'adresse |||| answer\n>Lucas:Bonjour Ben |||| greet\n"));
		// The database was reset for this class, so the only Utterance rows are the two stored by
		// this test.
		List<?> moves = HibernateUtil.beginTransaction().createQuery("select move from Utterance order by id").list();
		HibernateUtil.closeSession();
		assertEquals(List.of("answer", "greet"), moves);
	}

	/**
	 * Posts without block(false), so the call waits for the answer, which must echo the goal; it
	 * then waits up to 10 seconds for the follow-up, and returns null if none arrives, which fails
	 * the caller's assertion.
	 */
	private static String post(LibOaa host, String goal, BlockingQueue<String> posted) throws InterruptedException {
		IclList answers = new IclList();
		host.oaaInterpret(IclTerm.fromString("oaa_Solve(" + goal + ",[])"), new IclList(), answers);
		assertEquals("[" + goal + "]", answers.toString());
		return posted.poll(10, TimeUnit.SECONDS);
	}
}
