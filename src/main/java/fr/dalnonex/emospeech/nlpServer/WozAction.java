/*
 * Renders the wizard-of-oz operator page for one dialogue step, choosing the form by the concrete
 * type of the message given to setMessage. A welcome gets a link to wait for the next dialogue,
 * and an interpreted user turn gets radio buttons for its interpretation. A generated system reply
 * is shown for checking, and an error text replaces the body. Each form submits by GET to
 * session<id>, so RequestHandler routes the operator's choice back to that session. setTemplate
 * and setMessage must be called before manageAction.
 */
package fr.dalnonex.emospeech.nlpServer;

import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class WozAction implements Action {

	private Message message;
	private String htmlTemplate;
	private String handlerTemplate;

	
	public WozAction() {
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

	public void setHandler(String event, boolean reprompt, int sessionId) {
		String actions = "<reprompt/>";
		if (!reprompt){
			actions = "<goto next=\"/session"+sessionId+ "?event="+ event+"\"></goto>";		
		}
		String tempHandler = this.handlerTemplate;
		tempHandler = tempHandler.replaceFirst("%s", event);
		tempHandler = tempHandler.replaceFirst("%s", actions);
		tempHandler = tempHandler.replaceFirst("%s", event);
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
		response = response.replace("<rte_blockName/>", "WOZ");

		if (message instanceof WelcomeMsg) {
	 		stringBuffer.append("<form name=\"input\" action=\"session"+sessionId+ "\" method=\"get\">");
	 		stringBuffer.append("<br>");
	 		stringBuffer.append(strMessage);
	 		// With sessionId 4 the link is /session5; RequestHandler holds only the current
	 		// session, so that request starts a new one.
	 		int newSession = sessionId+1; // link to the next session id
	 		stringBuffer.append("<a href=\"/session"+newSession+"\">Wait for a new dialogue</a>");
	 		
			response = response.replace("<rte_body/>", stringBuffer.toString());
		} else if (message instanceof InterpreterMsg) {
			InterpreterMsg interMsg = (InterpreterMsg)message;
	 		stringBuffer.append("<form name=\"input\" action=\"session"+sessionId+ "\" method=\"get\">");
			stringBuffer.append("user:");
			// The utterance is HTML-escaped because it sits inside a textarea, where a raw < or &
			// would be read as markup.
			stringBuffer.append("<textarea rows=\"5\" cols=\"80\" name=\"text\">"+StringEscapeUtils.escapeHtml4(strMessage)+"</textarea>");
			stringBuffer.append("<br>interpreter:<br>");
			// All radios share the name move, so the submitted query carries at most one move
			// value: the chosen dialogue act or goal key.
			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"greet\" /> Greet<br />");
			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"yes\" /> accept<br />");
			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"no\" /> reject<br />");

 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"quit\" /> Quit<br />");
 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"reqRep\" />Repeat (Not stable yet!)<br />");
 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"help\" />Clarification (help)<br/>");
 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\"ack\" />Acknowledge (Not stable yet!)<br/>");
 			
 			// Goal buttons depend on the strategy code: "3" offers Inform(key), "1" offers none,
 			// and any other value offers Request(Inform(key)). Goals {name, age} with strategy "2"
 			// therefore add two Request buttons.
 			for (String key : interMsg.getGoals().keySet()){
				if (interMsg.getStrategy().equals("3")){
		 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\""+key+"\" />"+"Inform("+key+")<br />");
				} else if (!interMsg.getStrategy().equals("1")) {
		 			stringBuffer.append("<input type=\"radio\" name=\"move\" value=\""+key+"\" />"+"Request(Inform("+key+"))<br />");
				}
			}
            stringBuffer.append("<br>");
            stringBuffer.append("<input type=\"submit\" value=\"send\">");
	 		response = response.replace("<rte_body/>", stringBuffer.toString());
		} else if (message instanceof GenerationMsg) {
	 		stringBuffer.append("<br> Please check the system response: <br>");
	 		stringBuffer.append("<form name=\"input\" action=\"session"+sessionId+ "\" method=\"get\">");
	 		// The operator can edit the generated reply here; it comes back as the otext
	 		// parameter.
	 		stringBuffer.append("<textarea rows=\"10\" cols=\"80\" name=\"otext\">"+strMessage+"</textarea>");
            stringBuffer.append("<br>");
            stringBuffer.append("<input type=\"submit\" value=\"send\">");
	 		response = response.replace("<rte_body/>", stringBuffer.toString());
		} else if (message instanceof ErrorMsg) {
			if (response == null) {
				return "";
			} else {
				// The error text replaces the body unchanged.
				response = response.replace("<rte_body/>", strMessage);
			}
		}
        
		// This tail runs for every message type; for a type matching none of the four branches,
		// the body marker stays in place.
		response = response.replace("<rte_session_id/>", Integer.toString(sessionId));
		
        //Hide the <rte_proceed> tags
		response = response.replace("<rte_proceed>", "");
		response = response.replace("<rte_href/>", "session"+sessionId);
        response = response.replace("</rte_proceed>", "");
        
 		response = response.replace("<rte_comments/>", "");
        
		return response;
	}	
}
