/*
 * Contract for objects that render a reply for the client: the session sets message, configuration
 * and template, then manageAction builds the response text for a session id.
 */
package fr.dalnonex.emospeech.nlpServer;

import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.HashMap;

public interface Action {
        public void setMessage(Message msg);
        public void setConfiguration(GeneralConfig config);
        public void setTemplate(String template);
        public void setParameters(HashMap<String, String> parameters);
        public String manageAction(int sessionId) throws ESException;
    }
