package fr.dalnonex.emospeech.nlpServer;

import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * This class represents the active session.
 * The class is used to get Intepretation results. Use the method {@link #errorStatus(String)} 
 * to send an error message to the client. 
 * 
 */
public class CallSession implements DMSource {
    /**
     * Shared by all sessions; ids start at 1 because it is pre-incremented.
     */
    private static int lastSessionId = 0;
    private int sessionId;
    private GeneralConfig config;
    private DialogueIOAgent interpreter; // An interpreter
    private Action action;
    private String templateBody;
    private int responseType;
    private String logMsg;
    private HashMap<String, String> parameters;
    private String dialogueId;
    private RequestHandler evHandler;
    private static final String defaultHTMLTemplate =
            "<html><head><title><rte_title/></title></head>"+
            "<body><center><h1><rte_blockName/></h1></center><br>"+
            "<p><rte_body/><p><p>Session number <rte_session_id/><p>"+
            "<p><rte_proceed><center>Go to the <a href=\"<rte_href/>\">next page</a><p></center></rte_proceed>"+
            "<p><p><rte_comments/></body></html>";
    private Logger logo = Logger.getLogger(getClass().getName());

    /**
     * Creates a new session
     * @param handler the handler notified of responses and dialogue ends
     */
    public CallSession(RequestHandler handler)
            throws ESException {
        // Loaded into the field, so the agent and the action receive this configuration.
        config = new GeneralConfig();

        responseType = config.getMsgType();
        evHandler = handler;
        //Get the HTML Template (response type 2)
        if (responseType == 2) {
            String htmlTemplateFile = "etc/MsgTemplates/template.html";
            try {
                templateBody = new String(readFile(htmlTemplateFile));
            } catch (IOException e) {
                templateBody = defaultHTMLTemplate;
            }
        } else {
            templateBody = "";
        }
        // Locks the class, so two sessions built at once cannot race on lastSessionId.
        synchronized (CallSession.class) {
            sessionId = ++lastSessionId;
        }
        logMsg = "New session: " + sessionId;
        logo.info(logMsg);
        parameters = new HashMap<String, String>();
    }

    /**
     * Sets the dialogueId for this session
     * @param currDialogueId the dialogueId
     */
    public void setDialogueId(String currDialogueId) {
        dialogueId = currDialogueId;
    }

    public void setDialIOAgent(DialogueIOAgent ioAgent) {
        interpreter = ioAgent;
        interpreter.setSession(config, this);
    }
    /**
     * Returns the dialogueId for this session
     * @return the dialogueId
     */
    public String getDialogueId() {
        return dialogueId;
    }

    /**
     * Stores the prameters from the HTTP request in a 
     * HashMap that will be used by the out agent to interpret results
     * @param parameters the HashMap containing the parameters
     */
    public void storeParameters(HashMap<String, String> parameters) throws ESException {
        this.parameters = parameters;
        // The interpreter must be attached through setDialIOAgent first, otherwise this throws
        // NullPointerException.
        interpreter.setParameters();
    }
    /**
     * Returns the the HashMap containing the parameters
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Returns the response produced by the current action, or an error
     * response if no dialogue agent is attached.
     * The method is synchronized because asynchronous callbacks could call it too.
     * @return the event that has to be returned to the client
     * @exception ESException if the action fails
     */
    public synchronized String next()
            throws ESException {
        // With no agent attached an error response is returned instead of running the action.
        if (interpreter == null)
            return errorStatus("Desolé, on peux pas se connecter au joeu ...");

        // Throws NullPointerException if no action was created or received from the agent yet.
        return action.manageAction(sessionId);
    }

    /**
     * Returns the welcome response
     * @return the event that has to be returned to the client
     * @exception ESException if the action fails
     */
    public String starting() throws ESException {

        // A fresh action is built for each welcome so no earlier message is reused.
        createActionClass();

        Message outHttpMessage = new WelcomeMsg();
        outHttpMessage.setMessage("Bienvenue WOZ...");
        action.setMessage(outHttpMessage);
        return action.manageAction(sessionId);
    }

    /**
     * This method generates an event for the client.
     * Generates the error value that will inform the client
     * that an error has occurred
     * @return the event that has to be returned to the client
     * @exception ESException if the action fails
     */
    public String errorStatus(String message) throws ESException {
        createActionClass();

        Message errorMessage = new ErrorMsg();
        errorMessage.setMessage(message);
        action.setMessage(errorMessage);
        return action.manageAction(sessionId);
    }

    /**
     * Creates the action class that will generate the out MSG 
     * to the client
     * @return the Action class
     */
    public Action createActionClass() {
        // Response type 2 gets the Wizard-of-Oz page; any other type the plain HTML form.
        if (responseType == 2) {
            action = new WozAction();
        } else {
            action = new HTMLAction();
        }
        
        action.setConfiguration(config);
        action.setTemplate(templateBody);
        return action;
    }

    /**
     * This method is called by the DialogueIOAgent and is used to
     * notify the session caller. The action is taken from the agent's
     * getAction method. 
     */
    public synchronized void notifierMethod() {
        // A null action from the agent is ignored, so no response is fired.
        if (interpreter.getAction() != null) {
            action = interpreter.getAction();
            nextResponse();
        }
    }

    public Action getAction() {
        return action;
    }

    /**
     * Called when this session ends; currently does nothing.
     */
    public void end() throws ESException {
    }

    /**
     * Returns the ID of this session.
     * @return the session ID
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Returns the template body for this session
     * @return the template body
     */
    public String getTemplateBody() {
        return templateBody;
    }

    /**
     * Returns the respose type for this session
     * @return the response type as an integer
     */
    public int getResponseType() {
        return responseType;
    }

    public String getResponseTypeMIME() {
        String mime = "text/html";
        return mime;
    }

    /**
     * Returns a byte array containing the contents of a file
     * @param file the name of the file that has to be read
     * @return the byte array containing the file contents
     * @throws IOException
     */
    public static byte[] readFile(String file) throws IOException{
    	    // The loop reads at most this many bytes at a time, matching the buffer size.
    	    int bufLen = 4096;
    	    InputStream in = null;
    	    byte[] out = new byte[0];
	        in = new BufferedInputStream(new FileInputStream(file));
	        byte[] buf = new byte[4096];
	        byte[] tmp = null;
	        int len = 0;
	        // Each chunk grows the result by copying; for a 10000-byte file the reads are 4096,
	        // 4096 and 1808 bytes.
	        while ((len = in.read(buf, 0, bufLen)) != -1)
	        {
	            tmp = new byte[out.length + len];
	            System.arraycopy(out, 0, tmp, 0, out.length);
	            System.arraycopy(buf, 0, tmp, out.length, len);
	        
	            out = tmp;
	            tmp = null;
	        }
	        // Not reached if a read throws, so the stream then stays open.
	        in.close();
	    return out;
    }

    public void endingDialogue() {
        // Cleared before listeners are notified; the event carries an empty id.
        dialogueId = "";
        evHandler.fireEndDialogue(this, "");

    }
    @Override
    public void nextResponse()  {
       String response = "";
       try{
         // A failing action is swallowed and an empty response is still fired to the handler.
         response = next();
       } catch (ESException ex) {

       }
       evHandler.fireResponse(this, response);
    }
}
