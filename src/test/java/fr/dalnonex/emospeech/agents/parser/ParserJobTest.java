/*
 * Tests the dependency parser two ways. The first test registers the Parser solver at a
 * facilitator and posts a parser goal; the logical form comes back as a root term and
 * head–dependent relation terms. The second test needs no service: it tags an utterance and writes
 * its CoNLL input. It then puts real heads and relations in place of the placeholders and reads
 * the file back. The resulting dependency tree must link the same Word objects by position.
 */
package fr.dalnonex.emospeech.agents.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.facilitator.Facilitator;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.model.Dependency;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;

import se.gu.ling.trindikit.oaa.common.OAAAgent;

/** The Parser solver as MALTAgent registers it, with the model parser/svmmods.mco (README). */
public class ParserJobTest {

	/**
	 * Holds the CoNLL file of the round-trip test; it is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void aSentencePostedToTheParserComesBackWithItsRootAndRelations() throws Exception {
		// The facilitator is closed when the block ends, which disconnects the agent and the
		// poster.
		try (Facilitator facilitator = new Facilitator("localhost", 0)) {
			String address = "tcp(localhost," + facilitator.getPort() + ")";
			// Registered with the same state index and agent name that MALTAgent uses, so the goal
			// reaches the same solver.
			OAAAgent agent = new OAAAgent(MALTAgent.RUNNING, 1);
			agent.addSolver(MALTAgent.RUNNING, new Parser());
			assertTrue(agent.register(MALTAgent.name, new String[] {"-oaa_connect", address}));
			LibOaa poster = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
			poster.getComLib().comConnect("parent", IclTerm.fromString(address), new IclList());
			IclList answers = new IclList();
			poster.oaaInterpret(IclTerm.fromString("oaa_Solve(parser('je cherche l\\'usine',LF),[])"), new IclList(), answers);
			// Each relation is named after its label, with the head first and the dependent
			// second; the elided article keeps its escaped apostrophe.
			assertEquals("[parser('je cherche l\\'usine',[root('cherche'),suj('cherche','je'),obj('cherche','usine'),"
					+ "det('usine','l\\'')])]", answers.toString());
		}
	}

	@Test
	public void theConllRoundTripKeepsEachWordAtItsPosition() throws Exception {
		Utterance utterance = new Utterance("je cherche l'usine");
		// The segment's words are tagged before the CoNLL input is written from them.
		new Tagger().computePOStags(utterance.getSegment());
		File conll = folder.newFile();
		ConllProcessor conllProc = new ConllProcessor();
		conllProc.creatingInput(conll.getPath(), utterance);
		// the parser's answer: the heads and relations put in place of the placeholders
		List<String> lines = Files.readAllLines(conll.toPath());
		// For word i+1, the head position and relation: je(1)→cherche(2) suj, cherche(2)→0 root,
		// l'(3)→usine(4) det, usine(4)→cherche(2) obj.
		String[] heads = {"2\tsuj", "0\troot", "4\tdet", "2\tobj"};
		for (int i = 0; i < heads.length; i++) {
			// Checks that line i starts with the 1-based position and the word, so each head pair
			// lands on the right word.
			assertTrue(lines.get(i).startsWith((i + 1) + "\t" + utterance.getSegment().getWord(i).getContent() + "\t"));
			// Swaps the placeholder head 0 and ROOT, which creatingInput writes on every line, for
			// the real pair.
			lines.set(i, lines.get(i).replace("\t0\tROOT\t", "\t" + heads[i] + "\t"));
		}
		Files.write(conll.toPath(), lines);
		UtteranceMgr utterMgr = new UtteranceMgr(utterance);
		// Reads the heads back into utterMgr's dependency tree for the same utterance.
		conllProc.readingOutput(conll.getPath(), utterMgr);
		List<Word> words = utterance.getWords();
		Dependency cherche = utterMgr.getDepTree(utterance).getDependency(words.get(1));
		assertEquals(List.of(words.get(1)), utterMgr.getDepTree(utterance).getDTRoot());
		// The dependents of cherche keep file order: je (position 1) before usine (position 4).
		assertEquals(List.of(words.get(0), words.get(3)), List.of(cherche.getDependent(0), cherche.getDependent(1)));
		assertEquals(words.get(2), utterMgr.getDepTree(utterance).getDependency(words.get(3)).getDependent(0));
	}
}
