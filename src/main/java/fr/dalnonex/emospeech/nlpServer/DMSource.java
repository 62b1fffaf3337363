/*
 * Implemented by CallSession, whose nextResponse computes a reply and hands it on.
 */
package fr.dalnonex.emospeech.nlpServer;

public interface DMSource
{
    
    public void nextResponse() ;
    
}
