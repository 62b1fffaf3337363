/*
 * Carries one interpreted user turn: the recognised text, its confidence, and the goal map and
 * strategy code that WozAction reads to decide which Inform or Request buttons to show. Each field
 * starts as an empty string, zero or an empty map.
 */
package fr.dalnonex.emospeech.nlpServer;

import java.util.HashMap;

public class InterpreterMsg implements Message {

	private String inputMessage = "";
	private double confidence = 0;
	private String strategy = "";
	private HashMap<String, String> allGoals = new HashMap<String, String>();

	public InterpreterMsg() {}

	@Override
	public void setMessage(String iMessage) {
		this.inputMessage = iMessage;
	}

	public void setConfidence(double confidence){
		this.confidence = confidence;
	}
	
	/**
	 * Stores the caller's map itself, so later changes to that map show through getGoals.
	 */
	public void setGoals(HashMap<String, String> goalsMap){
		this.allGoals = goalsMap;
	}

	public void setStrategy(String strategy){
		this.strategy = strategy;
	}

	@Override
	public String getMessage() {
		return this.inputMessage;
	}

	public double getConfidence(){
		return this.confidence;
	}
	
	public HashMap<String, String> getGoals(){
		return this.allGoals;
	}

	public String getStrategy(){
		return this.strategy;
	}
	

}
