/*
 * Starts the HTTP front end of the dialogue server. The constructor loads the configuration. start
 * binds the configured port, routes /static/resources to StaticContentHandler and every other path
 * to one shared RequestHandler. stop shuts the server down and depends on start having created it.
 */
package fr.dalnonex.emospeech.nlpServer;

import com.sun.net.httpserver.HttpServer;

import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

public class NLPServer {

	private GeneralConfig generalConfig;
	private HttpServer webServer;
	public Logger logo = Logger.getLogger(this.getClass().getName());
	private String logoMsg = "";

	public NLPServer() throws IOException {
		this.generalConfig = new GeneralConfig();
		this.generalConfig.loadProperties();
	}

	public void start() throws ESException {
		// Port to listen on
		int serverPort = this.generalConfig.getServerPort();
		logoMsg = "About to listen on port " + serverPort;
		logo.info(logoMsg);

		try {
			// A backlog of 0 lets the system use its default queue length.
			webServer = HttpServer.create(new InetSocketAddress(serverPort), 0);
			StaticContentHandler handler = new StaticContentHandler();
			webServer.createContext("/static/resources", handler);
			webServer.createContext("/", new RequestHandler());
			// With a null executor, the server runs handlers on its own dispatch thread, one
			// exchange at a time.
			webServer.setExecutor(null); // creates a default executor
			webServer.start();
		} catch (IOException e) {
			// A bind failure is recorded in ErrorManager and logged instead of thrown, so start
			// returns normally without a running server.
			ErrorManager.setError(5);
			logo.severe(e.getMessage());
		}

	}

	public void stop() {
		webServer.stop(10);
	}

	public Logger getLogger() {
		return logo;
	}

	public static void main(String[] args) {
		ErrorManager.PRINTOUT = true;		
		try {
			NLPServer nlpServer = new NLPServer();
			System.err.flush();
			System.out.flush();
			nlpServer.start();
		} catch (Exception e) {
			ErrorManager.printOut(ErrorManager.getLongMessage());
		}
	}
}
