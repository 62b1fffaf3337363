/*
 * Holds the greeting text that WozAction shows with a link to the next session id.
 */
package fr.dalnonex.emospeech.nlpServer;

public class WelcomeMsg implements Message{
	
	private String welcomeMsg = "";
	
	public WelcomeMsg(){
	}
	
	@Override
	public void setMessage(String welcome) {
		this.welcomeMsg = welcome;
	}
	
	@Override
	public String getMessage() {
		return this.welcomeMsg;
	}
}
