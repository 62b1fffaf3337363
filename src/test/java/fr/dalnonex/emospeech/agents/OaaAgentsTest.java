/*
 * Runs OAA agents against a Facilitator that each test opens on a free loopback port and closes
 * afterwards. solve() connects a throwaway agent that only posts goals and returns the answers the
 * facilitator sends back. One test starts T2TAgent in its own JVM and checks that a typed line
 * comes back as a recognize goal. The other registers held solvers to show how goals are routed
 * and that block(false) does not wait for an answer.
 */
package fr.dalnonex.emospeech.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.facilitator.Facilitator;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import se.gu.ling.trindikit.oaa.common.OAAAgent;
import se.gu.ling.trindikit.oaa.common.OAASolver;

/** Agents meeting at the facilitator on a free loopback port. */
public class OaaAgentsTest {

	/**
	 * A new facilitator per test, so agents left over from another test never share its port.
	 */
	private Facilitator facilitator;
	/**
	 * ICL connect term built from the port the facilitator actually got, passed to every agent of
	 * the test.
	 */
	private String address;

	@Before
	public void startFacilitator() throws IOException {
		// Port 0 lets the operating system pick a free port, so concurrent runs on one machine do
		// not collide.
		facilitator = new Facilitator("localhost", 0);
		address = "tcp(localhost," + facilitator.getPort() + ")";
	}

	@After
	public void stopFacilitator() throws IOException {
		facilitator.close();
	}

	/**
	 * Each call opens a new connection, so answers never mix between requests; without
	 * block(false) it waits until the facilitator answers.
	 */
	private IclList solve(String request) {
		LibOaa oaa = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		oaa.getComLib().comConnect("parent", IclTerm.fromString(address), new IclList());
		// Registered with no solvables, so it can post goals but is never handed any.
		oaa.oaaRegister("parent", "poster", new IclList(), new IclList());
		IclList answers = new IclList();
		oaa.oaaInterpret(IclTerm.fromString(request), new IclList(), answers);
		return answers;
	}

	@Test(timeout = 30000)
	public void t2tAgentAnswersRecognizeWithTheLineTyped() throws Exception {
		// The child JVM uses the running JVM's java binary and class path; redirectErrorStream
		// merges stderr into the stream read below.
		Process agent = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				T2TAgent.class.getName(), "-oaa_connect", address).redirectErrorStream(true).start();
		try {
			BufferedReader console = new BufferedReader(new InputStreamReader(agent.getInputStream()));
			// Reads the console until the agent prints its Welcome line, so the sentence is only
			// written after that; readLine returns null at end of stream, which also ends the
			// loop.
			for (String line = ""; line != null && !line.startsWith("Welcome");) {
				line = console.readLine();
			}
			agent.getOutputStream().write("je cherche l'ascenseur\n".getBytes());
			agent.getOutputStream().flush();
			// The typed line comes back as the first argument, with its apostrophe escaped, and
			// '1.0' as the second.
			assertEquals("[recognize('je cherche l\\'ascenseur','1.0')]", solve("oaa_Solve(recognize(X,Y),[])").toString());
		} finally {
			// In finally, so the child JVM is stopped even when an assertion fails.
			agent.destroy();
		}
	}

	/** A solver that reports each goal it is handed, and answers it once let go. */
	private void agent(String solvable, BlockingQueue<IclTerm> handed, CountDownLatch go) {
		OAAAgent agent = new OAAAgent(0, 1);
		agent.addSolver(0, new OAASolver(solvable) {
			@Override
			public boolean solve(IclTerm goal, IclList params, IclList answers) {
				// Reported before waiting, so the test can see the goal arrived while the solver
				// is still held.
				handed.add(goal);
				try {
					go.await();
				} catch (InterruptedException e) {
					return false;
				}
				answers.add(goal);
				return true;
			}
		});
		// register returns false when the agent cannot join the facilitator at address.
		assertTrue(agent.register("agent", new String[] {"-oaa_connect", address}));
	}

	@Test(timeout = 30000)
	public void goalsReachOnlyTheAgentsWhoseSolvableUnifiesAndBlockFalseDoesNotWait() throws Exception {
		BlockingQueue<IclTerm> handed = new LinkedBlockingQueue<IclTerm>();
		CountDownLatch held = new CountDownLatch(1);
		// A latch of zero lets await return at once, so this agent answers immediately; its queue
		// is never read.
		agent("startDialogue(X)", new LinkedBlockingQueue<IclTerm>(), new CountDownLatch(0));
		agent("synthetize(X)", handed, held);
		// a goal handed to the held agent would never be answered
		assertEquals("[startDialogue('d1')]", solve("oaa_Solve(startDialogue('d1'),[])").toString());
		// No registered solvable unifies with endingDialogue, so the answer list is empty.
		assertEquals("[]", solve("oaa_Solve(endingDialogue('d1','g1'),[])").toString());
		// With block(false) the call returns at once with no answers, even though the held agent
		// has received the goal.
		assertEquals("[]", solve("oaa_Solve(synthetize('Bonjour'),[block(false)])").toString());
		assertEquals("synthetize('Bonjour')", handed.poll(10, TimeUnit.SECONDS).toString());
		// Releases the solver thread still waiting on the latch.
		held.countDown();
	}
}
