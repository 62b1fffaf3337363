/*
 * Carrier pairing the source of a dialogue event with its response text.
 */
package fr.dalnonex.emospeech.nlpServer;

public class DMEvent

{
  
  public DMSource dmsource;
  public String response;
  
  public DMEvent(DMSource source, String message)
 
  { dmsource = source;
    response = message;
  }
  
}
