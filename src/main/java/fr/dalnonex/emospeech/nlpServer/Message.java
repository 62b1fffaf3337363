/*
 * Common text holder for the messages an Action renders into a page.
 */
package fr.dalnonex.emospeech.nlpServer;

public interface Message {

	public void setMessage(String Message);

	public String getMessage();

}
