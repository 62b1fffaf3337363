/*
 * Starts an OAA facilitator on a free loopback port and a game client registered on it. It then
 * drives the dialogue system built by ESDMgr through its info-state cells and through CallSession,
 * comparing what the system says, what the pages show and which goals reach the game. Setup resets
 * and seeds the database, runs OutputExport and writes a copy of the midiki settings into a
 * temporary folder with the facilitator's port. The game's callback queues each goal it gets as
 * text in posted, and the handler queues each page the session sends in pages. The dialogue helper
 * stores the wizard's parameters in the session and polls both queues. tearDown stops the dialogue
 * system, disconnects the game and closes the facilitator.
 */
package fr.dalnonex.emospeech.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.InfoState;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.facilitator.Facilitator;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.nlpServer.CallSession;
import fr.dalnonex.emospeech.nlpServer.DMSource;
import fr.dalnonex.emospeech.nlpServer.NLPServer;
import fr.dalnonex.emospeech.nlpServer.RequestHandler;
import fr.dalnonex.emospeech.tests.OutputExport;
import fr.dalnonex.emospeech.util.config.ESConstants;

/**
 * The dialogue system spawned by ESDMgr on the seeded configurations, the
 * Wizard-of-Oz dialogues through the session and DialogueIOAgent as NLPServer joins them, with
 * the facilitator on a free loopback port (ESDMgr reads etc/midiki.properties under user.dir) and
 * a game client that records the goals posted to it.
 */
public class DialogueManagerTest {

	/**
	 * Port 0 lets the facilitator pick a free port, read back with getPort for the settings and
	 * the game's connection.
	 */
	private static Facilitator facilitator;
	private static Path settings;
	private static LibOaa game;
	/**
	 * Goals received by the game, flattened to text on the OAA callback thread and drained by the
	 * dialogue helper.
	 */
	private static BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
	/**
	 * Every page the session fires through the handler, in the order sent.
	 */
	private static BlockingQueue<String> pages = new LinkedBlockingQueue<String>();
	private static RequestHandler handler;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
		OutputExport.main(new String[0]);
		facilitator = new Facilitator("localhost", 0);
		settings = Files.createTempDirectory("dm");
		Files.createDirectory(settings.resolve("etc"));
		// Only the first mediator.oaa.port entry is rewritten; if none matches, the copy keeps the
		// original settings.
		Files.writeString(settings.resolve("etc/midiki.properties"), Files.readString(Path.of("etc/midiki.properties"))
				.replaceFirst("mediator.oaa.port=\\d+", "mediator.oaa.port=" + facilitator.getPort()));
		game = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		// Flattens a goal to functor, ':' and its string arguments joined by ','; endingDialogue
		// with an id and "G2G1" becomes "endingDialogue:id,G2G1". Non-string arguments would fail
		// the cast. Adding the goal to answers and returning true marks it solved.
		game.oaaRegisterCallback("app_do_event", (goal, params, answers) -> {
			StringBuilder text = new StringBuilder(((IclStruct) goal).getFunctor());
			for (int i = 0; i < goal.getNumChildren(); i++) {
				text.append(i == 0 ? ":" : ",").append(((IclStr) goal.getTerm(i)).toUnquotedString());
			}
			posted.add(text.toString());
			answers.add(goal);
			return true;
		});
		game.getComLib().comConnect("parent", IclTerm.fromString("tcp(localhost," + facilitator.getPort() + ")"), new IclList());
		// Declaring these three solvables makes the facilitator route synthetize, startRecognition
		// and endingDialogue goals to this client.
		game.oaaRegister("parent", "game", IclTerm.fromString("[synthetize(X),startRecognition(X),endingDialogue(X,Y)]"), new IclList());
		handler = new RequestHandler() {
			@Override
			public synchronized void fireResponse(DMSource source, String message) {
				pages.add(message);
			}
		};
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ESDMgr.terminate();
		game.oaaDisconnect(new IclList());
		facilitator.close();
	}

	/** ESDMgr.initialize under the settings with the facilitator's port. */
	private static void initialize(CallSession session) throws Exception {
		String dir = System.getProperty("user.dir");
		// Restored in a finally block, so later code in this JVM resolves relative paths from the
		// real working directory even when initialize throws.
		System.setProperty("user.dir", settings.toString());
		try {
			ESDMgr.initialize(session);
		} finally {
			System.setProperty("user.dir", dir);
		}
	}

	private static Object call(InfoState is, String cell, String method, Object argument) {
		// Invokes a cell method with the argument and an unbound variable V; the method's result
		// is V's binding afterwards.
		BindingsImpl bindings = new BindingsImpl();
		is.cell(cell).method(method).invoke(Arrays.asList(argument, new Variable("V")), bindings);
		return bindings.get("V");
	}

	@Test(timeout = 60000)
	public void withoutSessionTheDomainHoldsTheConfigurationAndTheLexiconItsTexts() throws Exception {
		// A null session builds the dialogue system with no dialogue started, as the program_state
		// check below shows.
		initialize(null);
		InfoState is = ESDMgr.dialogueSystem.getInfoState();
		assertEquals("2", is.cell("domain").get("strategy"));
		assertEquals("{inform_job=G2, security_policies=G5, staff_job=G4, find_plans=G1, studies_job=G3}",
				is.cell("domain").get("allGoals").toString());
		assertEquals("{find_plans=G1}", is.cell("domain").get("mGoals").toString());
		assertTrue(is.cell("domain").get("dialogue") != null);
		assertTrue(call(is, "domain", "plan", "top").toString().startsWith(
				"dialogue[move[greet, true], findout[task], inform[do, task], forget[task], assert[end, no], do_while[end, no"));
		assertEquals("[find_plans, inform_job, studies_job, staff_job, security_policies, help]",
				call(is, "domain", "values", "task").toString());
		assertNull(is.cell("is").get("program_state"));
		// the first rule that matches gives the text: the configuration's, then the fixed ones
		String[][] texts = { { "greet", "Bonjour, je suis Samir le concepteur de produit." },
				{ "ask(task(X))", "Qu'est-ce que je peux faire pour vous ?" },
				{ "inform(do(find_plans))", "Oui , ils sont dans l' armoire" },
				{ "inform(do(help))", "Je peux vous aider à trouver les plans" },
				{ "inform(invalid(answer(other)))", "Je suis desolé. Je ne peux pas repondre à cette question." },
				{ "inform(invalid(answer(task(greet))))", "Je suis desolé, pourriez-vous répéter s'il vous plaît ?" },
				{ "quit", "J'aurais aimé continuer" } };
		for (String[] text : texts) {
			String generated = (String) call(is, "lexicon", "generate", Predicate.parse(text[0]));
			assertTrue(text[0] + ": " + generated, generated.toLowerCase().startsWith(text[1].toLowerCase()));
		}
		// Stopped here so a later test can initialize the dialogue system again.
		ESDMgr.terminate();
	}

	/**
	 * The Wizard-of-Oz server's start: NLPServer (run in the settings' folder, on a free port) opens a session on GET
	 * /, and the startDialogue the game posts reaches its DialogueStartStop and RequestHandler,
	 * which give the session that dialogue: the page shows its configuration's first text.
	 */
	@Test(timeout = 60000)
	public void aStartDialoguePostedByTheGameOpensTheSessionOfNLPServer() throws Exception {
		int port;
		// The socket is closed before the server starts, so only the free port number is kept for
		// NLPServer to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The server runs with the settings folder as working directory, so it reads this file and
		// the rewritten midiki settings.
		Files.writeString(settings.resolve("etc/emospeech.properties"), "serverPort=" + port + "\nhttpMsgType=2\n");
		// The same Java binary and classpath as the test; output is discarded.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				NLPServer.class.getName()).directory(settings.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// the server listens once its RequestHandler's DialogueStartStop has registered
			while (!connects(port)) {
				Thread.sleep(200);
			}
			// Sent before the game posts startDialogue, because the page it returns carries the
			// dialogue's first text; the answer is awaited only afterwards.
			CompletableFuture<HttpResponse<String>> page = HttpClient.newHttpClient().sendAsync(
					HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/")).build(), HttpResponse.BodyHandlers.ofString());
			game.oaaInterpret(IclTerm.fromString("oaa_Solve(startDialogue('02_dialogueSamir'),[])"), new IclList(), new IclList());
			String body = page.get(30, TimeUnit.SECONDS).body();
			assertTrue(body, body.contains("name=\"otext\">Bonjour, je suis Samir le concepteur de produit.</textarea>"));
		} finally {
			// Destroyed in a finally block so a failed assertion leaves no server holding the
			// port.
			server.destroy();
		}
	}

	/** A session whose response type is the game's (1), not the Wizard-of-Oz pages', answers with the plain HTML form. */
	@Test
	public void aSessionOfTheGameResponseTypeAnswers() throws Exception {
		CallSession session = new CallSession(handler);
		// responseType is set by reflection to the game's type before errorStatus builds the page.
		Field type = CallSession.class.getDeclaredField("responseType");
		type.setAccessible(true);
		type.setInt(session, ESConstants.RESPONSE_GAME);
		String page = session.errorStatus("erreur");
		assertTrue(page, page.contains("<h1>erreur</h1>") && page.contains("name=\"conf\""));
	}

	private static boolean connects(int port) {
		// A successful connect means the server is listening.
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/**
	 * Plays a Wizard-of-Oz dialogue: each "move | text" is the system's next output (the move it
	 * realises, the start of its text), which the wizard validates; each "> move" is the player's
	 * turn, recognised by the game and given its move by the wizard. The game must have been sent
	 * each text, recognition after each question, and at the end endingDialogue(id, goals).
	 */
	private void dialogue(String arteId, String solvedGoals, String... turns) throws Exception {
		// Cleared so goals or pages left by an earlier test do not shift this dialogue's
		// comparisons.
		posted.clear();
		pages.clear();
		CallSession session = new CallSession(handler);
		session.setDialogueId(arteId);
		initialize(session);
		InfoState is = ESDMgr.dialogueSystem.getInfoState();
		List<String> expected = new ArrayList<String>();
		List<Object> turnMoves = new ArrayList<Object>();
		// The page produced when the session's dialogue starts; each system turn checks its text
		// against the latest page.
		String page = pages.poll(10, TimeUnit.SECONDS);
		for (String turn : turns) {
			if (turn.startsWith("> ")) {
				turnMoves.clear();
				// The game reports a recognised utterance; the page then shows the interpreter's
				// result, and the wizard's move replaces it.
				game.oaaInterpret(IclTerm.fromString("recognize('bonjour','1.0')"), new IclList(), new IclList());
				assertTrue(pages.poll(10, TimeUnit.SECONDS).contains("interpreter:"));
				storeParameter(session, "move", turn.substring(2));
				page = pages.poll(10, TimeUnit.SECONDS);
				continue;
			}
			// Splits on " | ": the move first, then the expected start of its text.
			String[] output = turn.split(" \\| ");
			String text = (String) is.cell("is").get("suggestedOutput");
			turnMoves.add(output[0]);
			// move_found collects the moves since the player's last turn; in strategy 2 it is
			// [greet], then [greet, ask(task(X))].
			assertEquals(turnMoves.toString(), is.cell("is").get("move_found").toString());
			// the words of a seeded text are spelt as their lexical units first were
			assertTrue(text, text.toLowerCase().startsWith(output[1].toLowerCase()) && page.contains(text));
			expected.add("synthetize:" + text);
			if (output[0].startsWith("ask")) {
				expected.add("startRecognition:" + arteId);
			}
			storeParameter(session, "otext", text);
			// After a question the system waits for the player, so no page is awaited; the player
			// branch fetches the next one.
			page = pages.poll(output[0].startsWith("ask") ? 0 : 10, TimeUnit.SECONDS);
		}
		assertTrue(page.contains("Le dialogue est fini"));
		assertEquals("quitting", is.cell("is").get("program_state"));
		expected.add("endingDialogue:" + arteId + "," + solvedGoals);
		List<String> received = new ArrayList<String>();
		// A poll that times out adds null, so the comparison below fails with the whole list shown
		// instead of hanging.
		while (received.size() < expected.size()) {
			received.add(posted.poll(10, TimeUnit.SECONDS));
		}
		assertEquals(expected, received);
	}

	private static void storeParameter(CallSession session, String name, String value) throws Exception {
		// One parameter at a time, as the wizard's form sends it.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(name, value);
		session.storeParameters(parameters);
	}

	@Test(timeout = 60000)
	public void strategy1AsksTheTaskInformsAndQuits() throws Exception {
		dialogue("00_dialogueLucas", "G1", "ask(task(X)) | Il faut que tu trouves l' adresse", "> yes",
				"inform(do(yes)) | ok , c' est parti", "quit | Allez !");
	}

	@Test(timeout = 60000)
	public void strategy2GreetsAndGoesOnUntilTheUserWantsNoMore() throws Exception {
		// In this configuration find_plans is G1 and inform_job G2, so the closing goals list
		// inform_job's goal first.
		dialogue("02_dialogueSamir", "G2G1", "greet | Bonjour, je suis Samir", "ask(task(X)) | Qu'est-ce que",
				"> find_plans", "inform(do(find_plans)) | Oui , ils sont", "ask(domore(X)) | Voulez vous en savoir plus ?",
				"> yes", "ask(topic(X)) | Qu' est-ce que vous-voulez savoir ?", "> inform_job",
				"inform(do(inform_job)) | c' est moi qui", "ask(domore(X)) | Voulez", "> no", "quit | J'aurais aimé");
	}

	@Test(timeout = 60000)
	public void strategy3InformsTheAnswerAndQuits() throws Exception {
		dialogue("03_dialogueMelissa003", "G1G2", "ask(task(X)) | ça y est , vous avez trouvé", "> inform_engine",
				"inform(do(inform_engine)) | Ok , le monteur", "quit | J'aurais aimé");
	}

	@Test(timeout = 60000)
	public void strategy4AsksForHelpWhenTheUserWantsNoMore() throws Exception {
		dialogue("04_dialoguePreparateur000", "G3G4", "greet | Bonjour, je suis Preparateur1 le préparateur matière.",
				"ask(task(X)) | Qu'est-ce que", "> todo_failure", "inform(do(todo_failure)) | Si jamais",
				"ask(domore(X)) | Voulez", "> no", "ask(helpme(X)) | j' ai une nouvelle machine", "> yes",
				"inform(do(yes)) | ok , c' est parti", "quit | J'aurais aimé");
	}

	/**
	 * An answer that cannot be integrated gets inform(invalid(..)) and the question again, reqRep
	 * the question again, the user's quit the system's; a second quit restarts the session.
	 */
	@Test(timeout = 60000)
	public void invalidAnswerReqRepAndQuitTwice() throws Exception {
		// Nothing is solved before the player quits, so endingDialogue carries an empty goal list.
		dialogue("02_dialogueSamir", "", "greet | Bonjour", "ask(task(X)) | Qu'est-ce que", "> greet",
				"inform(invalid(answer(task(greet)))) | Je suis desolé, pourriez-vous répéter",
				"ask(task(X)) | Qu'est-ce que", "> reqRep", "ask(task(X)) | Qu'est-ce que", "> quit", "quit | J'aurais aimé");
		InfoState is = ESDMgr.dialogueSystem.getInfoState();
		Object turn = is.cell("is").get("turn_number");
		// A second quit on the session that just ended must show the end page again without
		// advancing turn_number.
		storeParameter(ESDMgr.currentSession, "move", "quit");
		assertTrue(pages.poll(10, TimeUnit.SECONDS).contains("Le dialogue est fini"));
		assertEquals(turn, is.cell("is").get("turn_number"));
	}
}
