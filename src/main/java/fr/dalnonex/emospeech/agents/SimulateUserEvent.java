/*
 * Holds a dialogue context and a system input, both set once by the constructor.
 */
package fr.dalnonex.emospeech.agents;

public class SimulateUserEvent {
	public String context;
	public String systemInput;
	
	public SimulateUserEvent(String dialContext, String input) {
		context=dialContext;
		systemInput=input;
		
	}

}
