/*
 * OAA solver for recognize goals. It asks the parent T2TAgent to read one console line, then
 * answers with that text as the goal's first argument and the string 1.0 as its second.
 */
package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclTerm;

import se.gu.ling.trindikit.oaa.common.OAASolver;

public class Recognize extends OAASolver {
	static String solvableString = "recognize(RecognizedResult,Y)";
	private T2TAgent parent;
	
	public Recognize() {
		super(solvableString);
	}
	
	public Recognize(T2TAgent parent) { 
		super(solvableString);
		this.parent = parent;
	}

	public boolean solve(IclTerm goal, IclList params, IclList answers) {
		String result="";
		if (this.parent!=null) {
			this.parent.readingText();
			result = this.parent.getInput();
		} else {
			result="";
		}
		System.out.println("result: " + result);
		IclTerm it = new IclStr(result);
		System.out.println("icl term: " + it.toString());
    	// The goal is filled in place and added to answers. Without a parent, the answer carries
    	// an empty string.
    	goal.replaceElement(0,it);
    	goal.replaceElement(1,new IclStr("1.0"));
		answers.add(goal);
		return true;
	}
}
