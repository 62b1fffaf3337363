/*
 * Callbacks for dialogue responses and for dialogue start and end, by id.
 */
package fr.dalnonex.emospeech.nlpServer;

public interface DMEventListener
 
{
  
  public void newResponse (String response);

  public void startDialogue(String dialogueId);
  
  public void endDialogue(String dialogueId);
  
}
