/*
 * Renders the plain HTML page for one dialogue step. It fills the rte_ placeholders of the
 * template given to setTemplate with the current message and a form that sends the user's text and
 * a confidence value back to the session URL. setTemplate and setMessage must be called before
 * manageAction, which reads both fields. setConfiguration and setParameters ignore their input.
 */
package fr.dalnonex.emospeech.nlpServer;

import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.HashMap;

public class HTMLAction implements Action {

	private Message message;
	private String htmlTemplate;
	private String handlerTemplate;
	private String handler;

	
	public HTMLAction() {
	}

	@Override
	public void setConfiguration(GeneralConfig generalConfig) {
	}

	@Override
	public void setTemplate(String template) {
		this.htmlTemplate = template;
	}

	@Override
	public void setParameters(HashMap<String, String> parameters) {
	}

	/**
	 * Fills the first three %s markers of the handler template in order with the event, the action
	 * markup and the event again, then appends the result to handler. With reprompt false,
	 * sessionId 7 and event "help", the action becomes <goto next="/session7?event=help"></goto>;
	 * otherwise it is <reprompt/>.
	 */
	public void setHandler(String event, boolean reprompt, int sessionId) {
		String actions = "<reprompt/>";
		if (!reprompt){
			actions = "<goto next=\"/session"+sessionId+ "?event="+ event+"\"></goto>";		
		}
		String tempHandler = this.handlerTemplate;
		tempHandler = tempHandler.replaceFirst("%s", event);
		tempHandler = tempHandler.replaceFirst("%s", actions);
		tempHandler = tempHandler.replaceFirst("%s", event);
		this.handler = this.handler + tempHandler;
		
	}
	@Override
	public void setMessage(Message msg) {
		this.message = msg;
	}
	
	@Override
	public String manageAction(int sessionId) throws ESException {

		StringBuilder stringBuffer = new StringBuilder();
		String response = htmlTemplate;
		String strMessage = message.getMessage();
		
		response = response.replace("<rte_title/>", "Emospeech");
		response = response.replace("<rte_blockName/>", strMessage);

 		// The relative action "session<id>" makes the browser send GET
 		// session<id>?text=...&conf=..., which RequestHandler splits into the text and conf
 		// parameters of that session.
 		stringBuffer.append("<form name=\"input\" action=\"session"+sessionId+ "\" method=\"get\">");
 		
 		stringBuffer.append("text:");
 		stringBuffer.append("<input type=\"text\" name=\"text\" value=\"\" size=\"20\">");
 		stringBuffer.append("confidence:");
 		stringBuffer.append("<input type=\"text\" name=\"conf\" value=\"\" size=\"20\">");
 		
        stringBuffer.append("<br>");
        stringBuffer.append("<input type=\"submit\" value=\"send\">");
 		response = response.replace("<rte_body/>", stringBuffer.toString());
        
		response = response.replace("<rte_session_id/>", Integer.toString(sessionId));
		
        //Hide the <rte_proceed> tags
		response = response.replace("<rte_proceed>", "");
		// Only the marker tags are removed, so whatever the template puts between <rte_proceed>
		// tags stays visible, and its href points back at this session.
		response = response.replace("<rte_href/>", "session"+sessionId);
        response = response.replace("</rte_proceed>", "");
        
 		response = response.replace("<rte_comments/>", "");
        
		return response;
	}	
}
