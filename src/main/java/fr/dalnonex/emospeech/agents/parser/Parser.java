/*
 * Answers the OAA goal parser(Utterance,LF). solve takes the text from the first argument,
 * POS-tags it, parses it with MaltParser and fills the second argument with a list of root(word)
 * and relation(head,dependent) structures. State is kept in fields, so setUtterance must precede
 * parse and getParserResult, and each solve replaces the utterance and its UtteranceMgr.
 */
package fr.dalnonex.emospeech.agents.parser;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;

import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.model.DependencyTree;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.List;

import org.maltparser.MaltConsoleEngine;

import se.gu.ling.trindikit.oaa.common.OAASolver;

public class Parser extends OAASolver {

	private GeneralConfig config;
	private MaltParser maltparser;
	private MaltConsoleEngine engine;
	static String solvableString = "parser(Utterance,LF)";
	private UtteranceMgr utterMgr;
	private Utterance utterance;
	private Tagger postagger;

	/**
	 * The engine and MaltParser are created once per Parser, in linear mode (2). An ESException is
	 * rethrown wrapped in an IllegalStateException.
	 */
	public Parser() {
		super(solvableString);
		config = new GeneralConfig();
		try {
			postagger = new Tagger();
			if (maltparser == null){
				if (engine == null)
					engine = new MaltConsoleEngine();
				maltparser = new MaltParser(config, engine, 2);
			}
		} catch (ESException ex) {
			throw new IllegalStateException("Parser initialisation failed", ex);
		}

	}

	public boolean solve(IclTerm goal, IclList params, IclList answers)  {
		// extracting input :
		String input = ((IclStr)goal.getTerm(0)).toUnquotedString();
		System.out.println("Parser-- input : "+input);
		setUtterance(new Utterance(input));

		// An ESException is swallowed here, so the answer is still built from whatever the
		// dependency tree holds, and solve returns true either way.
		try {
			this.parse();
			this.getParserResult(utterance);
		}
		catch (ESException ex) {
		}

		// Processing the output tree : making list of |dep(head,dependent);|
		IclList dependencyTree = new IclList();
		DependencyTree depTree = utterMgr.getDepTree(utterance);
		List <Word> roots = depTree.getDTRoot();
		// Roots come first in the list, followed by relations in segment order from start to end
		// inclusive.
		for (Word root : roots) {
			IclStruct rootStr = new IclStruct("root", new IclStr(root.getContent()));
			dependencyTree.add(rootStr);
		}

		for (int i = utterance.getSegment().getStart(); i <= utterance.getSegment().getEnd(); i++) {
			Word word_i = utterance.getSegment().getWord(Integer.valueOf(i));

			if (depTree.containsHead(word_i)) {
				System.out.println("\n Head Word : " + word_i.getContent() + "");
				System.out.println("Dependencies: ");
				for (Integer index : depTree.getDependency(word_i).getRelations().keySet()) {
					// The relation label becomes the functor: for the head suis with the dependent
					// je under label L, the entry is L(suis, je).
					IclStruct rels = new IclStruct(depTree.getDependency(word_i).getRelations().get(index),new IclStr(word_i.getContent()), new IclStr(depTree.getDependency(word_i).getDependent(index).getContent()));
					dependencyTree.add(rels);
					System.out.println(depTree.getDependency(word_i).getRelations().get(index)+ " - "+ depTree.getDependency(word_i).getDependent(index).getContent());
				}
			}
		}
		IclList iclLF = dependencyTree;
		goal.replaceElement(1, iclLF);
		answers.add(goal);
		return true;
	}

    /**
     * A new UtteranceMgr is created per utterance, so no tree carries over from an earlier solve.
     */
    public void setUtterance(Utterance utter){
		utterMgr = new UtteranceMgr(utter);
		utterance = utter;
	}

	public UtteranceMgr getUtteranceMgr(){
		return utterMgr;
	}

	/**
	 * Tags must be set before the CoNLL file is written, because creatingInput reads each word's
	 * lemma and POS tag. Any failure is printed and not rethrown.
	 */
	public void parse() throws ESException {
		try{
			postagger.computePOStags(utterance.getSegment());
			maltparser.parse(utterance);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getParserResult(Utterance utterance) throws ESException {
		maltparser.readParseResult(utterance, utterMgr);
	}

	public String getParserWorkPath(){
		return maltparser.getWorkPath();
	}


}
