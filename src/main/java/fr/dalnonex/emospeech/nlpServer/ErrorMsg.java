/*
 * Holds the error text; it starts empty and each setMessage replaces it whole.
 */
package fr.dalnonex.emospeech.nlpServer;

public class ErrorMsg implements Message {
    private String errorMsg = "";
    
    @Override
    public void setMessage(String welcome) {
        errorMsg = welcome;
    }

    @Override
    public String getMessage(){
        return errorMsg;
    }
}
