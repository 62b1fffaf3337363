/*
 * Command-line check of the parser pipeline: builds a Parser, parses the fixed sentence je suis
 * joli, then prints each head word with its relations and dependents as read from the
 * UtteranceMgr.
 */
package fr.dalnonex.emospeech.agents.parser;

import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

public class Parsing {

	
    public static void main(String[] args) {
    	
        try {
      		Parser wrapper = new Parser();
      		Utterance utterance = new Utterance("je suis joli ");
      		wrapper.setUtterance(utterance);
      		System.out.println("before parsing");
      		// The order matters: setUtterance creates the manager, parse writes and parses the
      		// CoNLL file, and getParserResult reads the output into the tree that the loop below
      		// prints.
      		wrapper.parse();
      		System.out.println("after parsing");
      		System.out.println("dialogue parsed ---");
      		System.out.println("reading the results ---");
      		
      		wrapper.getParserResult(utterance);
      		UtteranceMgr utterMgr = wrapper.getUtteranceMgr();
            
      		for (int i = utterance.getSegment().getStart(); i <= utterance.getSegment().getEnd(); i++) {
				Word word_i = utterance.getSegment().getWord(Integer.valueOf(i));
				if (utterMgr.getDepTree(utterance).containsHead(word_i)) {
					System.out.println("\n Head Word : " + word_i.getContent() + "");
					System.out.println("Dependencies: ");
					for (Integer index : utterMgr.getDepTree(utterance).getDependency(word_i).getRelations().keySet()) {
					System.out.println(utterMgr.getDepTree(utterance).getDependency(word_i).getRelations().get(index)+ " - "+ utterMgr.getDepTree(utterance).getDependency(word_i).getDependent(index).getContent());
					}
					
				}
			}
			
        } catch (ESException ex) {
            ErrorManager.getMessage();
            ex.printStackTrace();
        }

    }
}
