/*
 * Holds system output text; DialogueIOAgent.setOutput fills it from the suggested output before
 * passing it on.
 */
package fr.dalnonex.emospeech.nlpServer;

public class GenerationMsg implements Message {
    private String outputMessage = "";
    
    @Override
    public void setMessage(String message) {
        outputMessage = message;
    }

    @Override
    public String getMessage(){
        return outputMessage;
    }
}
