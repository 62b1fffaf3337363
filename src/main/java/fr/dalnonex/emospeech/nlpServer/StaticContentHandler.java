/*
 * Serves files from disk for the /static/resources context. A request path is mapped onto the
 * runtime resources directory from the configuration, checked to stay inside that directory, read,
 * and returned with a MIME type looked up from its suffix. Missing or rejected files get a 404
 * page, and any method other than GET gets a 405. Apart from the log message, no state changes
 * between requests.
 */
package fr.dalnonex.emospeech.nlpServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

class StaticContentHandler implements HttpHandler {
	private MimetypesFileTypeMap mimeMap;
	private Logger logo;
	private String logoMsg;
	private GeneralConfig generalConfig;

	public StaticContentHandler() {
		try {
			// The logger is created first so the catch block below can still use it when the MIME
			// file fails to load.
			logo = Logger.getLogger(this.getClass().getName());
			generalConfig = new GeneralConfig();
			mimeMap = new MimetypesFileTypeMap("etc/mime.types");
			logoMsg = "";
		} catch (IOException e) {
			e.printStackTrace();
			logo
					.severe("Can't open local mime types file, doing without");
			// Falls back to the default type map when etc/mime.types cannot be read.
			mimeMap = new MimetypesFileTypeMap();
		}
	}

	@Override
	public void handle(HttpExchange request) throws IOException {
		try {

			// Check method, only GETs supported
			if (!request.getRequestMethod().equals("GET")) {
				this.failForBadMethod(request);
				return;
			}

			// Distinguish the two directories according to the context:
			// the static resources context is served from the runtime
			// resources directory, everything else from etc
			String fileReq = request.getRequestURI().getPath();
			String ctx = request.getHttpContext().getPath();
			String localDir = "";
			if (ctx.equals("/static/resources")) {
				localDir = generalConfig.getRuntimeResourcesDir();
			} else {
				localDir = "etc";
			}
			// With context /static/resources and a resources directory res,
			// /static/resources/img/a.png becomes res/img/a.png.
			String fileName = fileReq.replace(ctx, localDir);

			logoMsg = "Handling static request, filename \n" + fileReq
					+ " replaced with " + fileName;
			logo.fine(logoMsg);

			OutputStream out = request.getResponseBody();
			byte[] content;
			try {
				// Only serve files located inside the local directory
				Path baseDir = Paths.get(localDir + "/").toAbsolutePath().normalize();
				Path target = Paths.get(fileName).toAbsolutePath().normalize();
				if (!target.startsWith(baseDir)) {
					throw new FileNotFoundException(fileName);
				}
				// Get actual file contents
				content = CallSession.readFile(fileName);
				// Look up the MIME type based on the file suffix
				String mimeType = mimeMap.getContentType(fileName);
				request.getResponseHeaders().set("Content-Type", mimeType);
				request.sendResponseHeaders(200, content.length);
				logoMsg = "Served static content: " + fileName + " \t "
						+ mimeType + " ---------";
				logo.info(logoMsg);
			} catch (IOException e) {
				// If we can't find the file, send a 404
				content = "<html><body>404 File not found</body></html>".getBytes();
				request.sendResponseHeaders(404, content.length);
				logoMsg = "Did not find requested resource " + fileName;
				logo.warning(logoMsg);
			}

			out.write(content);
			out.close();

			request.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void failForBadMethod(HttpExchange httpExchange) throws IOException {
		String method = httpExchange.getRequestMethod();
		String response = "<html><body>405 Unsupported method.</body></html>";

		OutputStream out = httpExchange.getResponseBody();
		httpExchange.getResponseHeaders().set("Allow", "GET");
		httpExchange.sendResponseHeaders(405, response.length());
		out.write(response.getBytes());
		out.close();
		httpExchange.close();
		logoMsg = "HTTP_BAD_METHOD " + httpExchange.getRequestURI()
				+ " for " + method;
		logo.severe(logoMsg);

	}
}
