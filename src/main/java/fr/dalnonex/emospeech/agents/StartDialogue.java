/*
 * OAA solver for startDialogue goals. It passes the text form of the goal's first argument to the
 * parent's startDialogueId, and leaves answers unchanged.
 */
package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;

import se.gu.ling.trindikit.oaa.common.OAASolver;

public class StartDialogue extends OAASolver {

	static String solvableString = "startDialogue(X)";
	private DialogueStartStop parent;
	
	public StartDialogue(DialogueStartStop agent) { 
		super(solvableString);
		this.parent = agent;
	}
	
	public boolean solve(IclTerm goal, IclList params, IclList answers) {
		IclTerm dialId=goal.getTerm(0);
		parent.startDialogueId(dialId.toString());
		System.out.println("result: " + dialId.toString());
		return true;
	}
}
