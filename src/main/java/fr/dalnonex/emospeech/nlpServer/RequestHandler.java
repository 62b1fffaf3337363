/*
 * Serves every dialogue page over HTTP and pairs each browser request with the reply the dialogue
 * manager produces asynchronously. handle resolves a /session<n> path to the stored CallSession or
 * creates a new one. It then waits on this object's monitor until fireResponse stores a reply and
 * calls notify. makeNewSession likewise waits until fireStartDialogue supplies a dialogue id. The
 * response, dialogue id and current-session fields are shared between the HTTP thread and the
 * callers of the fire methods, so all of these methods synchronize on this instance.
 */
package fr.dalnonex.emospeech.nlpServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import fr.dalnonex.emospeech.agents.DialogueStartStop;
import fr.dalnonex.emospeech.domain.ESDMgr;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Deals all of the HTTP requests
 * 
 */
public class RequestHandler implements HttpHandler {

	private Logger logo = Logger.getLogger(this.getClass().getName());
	private String logoMsg = "";
	/**
	 * Holds at most one entry, because makeNewSession clears the map before adding the new
	 * session.
	 */
	private HashMap<Integer, CallSession> sessions = new HashMap<Integer, CallSession>();
	private CallSession currentSession;
	private Integer sid;
	private DialogueStartStop dialStartStopAgent;
	private String dialogueId;
	/**
	 * Last reply delivered through fireResponse; an empty string means no reply has arrived yet
	 * for the current request.
	 */
	private String response = "";
	private DMEventListener evListener;

	public RequestHandler() {
		dialStartStopAgent = new DialogueStartStop(this);
		dialogueId = "";

		// The listener only copies event data into fields; the fire methods call it while holding
		// the monitor and then wake the waiting request.
		evListener = new DMEventListener() {
			@Override
			public void newResponse(String message) {
				response = message;
			}

			@Override
			public void startDialogue(String dialogue) {
				// Single quotes are stripped, so a dialogue given as 'd1' is stored as d1.
				dialogue = dialogue.replace("'","");
				dialogueId = dialogue;
			}

			@Override
			public void endDialogue(String dialogue) {
				dialogueId = "";
			}
		};
	}

	@Override
	public synchronized void handle(HttpExchange request) throws IOException {
		try {

			// Check method, only GETs supported
			if (!request.getRequestMethod().equals("GET")) {
				this.failForBadMethod(request);
				return;
			}
			// Handle the parameters
			URI uri = request.getRequestURI();
			logoMsg = "Handling incoming request: " + uri
					+ " <<<<<<<<<<<<<<<<<<< ";
			logo.info(logoMsg);

			// Get the path, it tells whether a session is requested
			String httpGetPage = uri.getPath();
			// The raw query keeps its percent escapes, so splitting on & and = happens before
			// decoding and an encoded & inside a value cannot split it.
			String httpGetParams = uri.getRawQuery();

			HashMap<String, String> params = new HashMap<String, String>();
			try {
				params = this.httpGetParamsToHashMap(httpGetParams);
			} catch (UnsupportedEncodingException e) {
				System.err.println("The named encoding is not supported.");
				logoMsg = "Encoding error : " + e.toString();
				logo.severe(logoMsg);
				e.printStackTrace();
			}

			String mimeType = null;
			// if we're dealing with a request with a session id, use that
			String sessionLabel = "/session";
			try {
				// Only paths starting with /session carry an id: /session12 yields 12. An id not
				// in the map, or any other path, starts a fresh session.
				if (httpGetPage.indexOf(sessionLabel) == 0) {
					String sessionNumber = httpGetPage.replaceFirst(
							sessionLabel, "");
					sid = Integer.valueOf(sessionNumber);
					if (sessions.containsKey(sid)) {
						// Clearing the previous reply makes the empty check below wait for the
						// answer to this request rather than reuse the last one.
						this.response = "";
						this.currentSession = sessions.get(sid);
						this.currentSession.storeParameters(params);
					} else {
						logo.info("Requested stale session, starting anew");
						sid = this.makeNewSession(params);
					}
				} else {
					sid = this.makeNewSession(params);
				}
				mimeType = currentSession.getResponseTypeMIME();
				if (this.response.equals("")) {
					// wait releases the monitor so fireResponse can enter, set response and
					// notify; handle then resumes and writes that reply.
					this.wait(); // wait for response
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			OutputStream out;
			request.getResponseHeaders().set("Content-Type", mimeType);
			// The length comes from the same getBytes conversion that is written, so the header
			// matches the body bytes.
			request.sendResponseHeaders(200, this.response.getBytes().length);
			out = request.getResponseBody();
			out.write(this.response.getBytes());
			out.close();
			request.close();
		} catch (IOException io) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CallSession getCurrentSession() {
		return currentSession;
	}

	private synchronized Integer makeNewSession(HashMap<String, String> params)
			throws ESException {
		CallSession newSession = new CallSession(this);
		Integer newSessionId = newSession.getSessionId();

		// Server is capable of only one session at a time
		this.sessions.clear();
		this.response = "";
		this.sessions.put(newSessionId, newSession);

		logo.info("Starting new session: " + newSessionId);
		logo.info("Dialogue id: " + dialogueId);

		if (!params.isEmpty()) {
			logo.warning("Parameters given at session startup");
		}

		// A session is not set up without a dialogue id; this wait returns once fireStartDialogue
		// stores one and calls notify.
		if (dialogueId.equals("")) {
			try {
				this.wait();
			} catch (InterruptedException ex) {
			}
		}
		newSession.setDialogueId(dialogueId);
		this.currentSession = newSession;

		try {
			ESDMgr.initialize(this.currentSession);
		} catch (ESException ex) {
			// An initialisation error becomes the session's error page and is stored as the
			// response, so handle sends it without waiting.
			this.response = this.currentSession.errorStatus(ErrorManager
					.getMessage());
		} catch (Exception e) {
			this.response = this.currentSession.errorStatus(e.getMessage());
		}

		return newSessionId;
	}

	@SuppressWarnings("unused")
	private String stepInSession(Integer aSessionId, HashMap<String, String> params) {
		String stringToReturn = null;
		try {
			CallSession currentSession = this.sessions.get(aSessionId);
			currentSession.storeParameters(params);
			stringToReturn = currentSession.next();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringToReturn;
	}

	private HashMap<String, String> httpGetParamsToHashMap(String input)
			throws UnsupportedEncodingException {

		HashMap<String, String> parMap = new HashMap<String, String>();

		if (input == null) {
			return parMap;
		}

		// For "text=hi&conf=0.8&x", the map is {text=hi, conf=0.8}: pieces without = are dropped,
		// and "a=" gives an empty value.
		String[] record = input.split("&");
		// And then for every name/value pair
		for (int i = 0; i < record.length; i++) {
			String str = record[i];
			if (str.indexOf("=") != -1) {

				String[] r2 = record[i].split("=");
				String key = URLDecoder.decode(r2[0], "UTF-8");
				String value;
				if (r2.length == 2) {
					value = URLDecoder.decode(r2[1], "UTF-8");
				} else {
					value = "";
				}
				parMap.put(key, value);
			}
		}
		return parMap;
	}

	private void failForBadMethod(HttpExchange t) throws IOException {
		String m = t.getRequestMethod();
		String response = "<html><body>405 Unsupported method.</body></html>";
		OutputStream out;
		out = t.getResponseBody();
		t.getResponseHeaders().set("Allow", "GET");
		t.sendResponseHeaders(405, response.length());
		out.write(response.getBytes());
		out.close();
		t.close();
		logo.severe("HTTP_BAD_METHOD " + t.getRequestURI() + " for " + m);
	}

	/**
	 * Called by the dialogue side with a reply: stores it through the listener and wakes the
	 * request waiting in handle or makeNewSession.
	 */
	public synchronized void fireResponse(DMSource dmsource, String message) {
		new DMEvent(dmsource, message);
		evListener.newResponse(message);
		this.notify();
	}

	public synchronized void fireStartDialogue(DMSource dmsource, String message) {
		evListener.startDialogue(message);
		this.notify();
	}

	/**
	 * Clears the dialogue id without notify, so the next makeNewSession waits for a new start
	 * event.
	 */
	public synchronized void fireEndDialogue(DMSource dmsource, String message) {
		evListener.endDialogue(message);
	}

}
