package fr.dalnonex.emospeech.translation;

import fr.dalnonex.emospeech.util.config.ESConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Client of the machine-translation service that paraphrases a player sentence by translating it
 * into another language and back into French. The service's address is the translationService
 * setting of etc/emospeech.properties; authenticate() asks it for the access token that each
 * translation request carries.
 */
public class ESTranslationClient {

	/**
	 * Key read from the properties file; absent, DEFAULT_SERVICE is used.
	 */
	private static final String PROP_SERVICE = "translationService";
	private static final String DEFAULT_SERVICE = "http://localhost:8282";
	private static final String SOURCE_LANG = "fr";

	private String serviceUrl;
	private String token;

	public ESTranslationClient() {
		Properties properties = new Properties();
		// A missing or unreadable file leaves properties empty, so every setting falls back to its
		// default.
		try (InputStream in = new FileInputStream(ESConstants.PROPERTIES_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			// the default address is used
		}
		serviceUrl = properties.getProperty(PROP_SERVICE, DEFAULT_SERVICE);
	}

	/** Gets the access token; without it (service unreachable) no sentence can be translated. */
	public void authenticate() {
		try {
			// The whole response body, read as UTF-8, is the token.
			token = request("/token");
		} catch (IOException e) {
			// Cleared on failure so that translate() refuses at once instead of sending an older
			// token.
			token = null;
			Logger.getLogger(ESTranslationClient.class.getName()).warning(
					"translation service " + serviceUrl + " not reachable: " + e.getMessage());
		}
	}

	/** The text translated into lang and back into French. */
	public String getParaphrase(String lang, String text) throws IOException {
		// Two requests in turn: the foreign text becomes the input of the way back, and either
		// failure ends the paraphrase.
		return translate(translate(text, SOURCE_LANG, lang), lang, SOURCE_LANG);
	}

	private String translate(String text, String from, String to) throws IOException {
		if (token == null) {
			throw new IOException("not authenticated to the translation service");
		}
		return request("/translate?from=" + from + "&to=" + to + "&token=" + encode(token) + "&text=" + encode(text));
	}

	private String request(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
		// For an error status, getInputStream throws IOException, so callers get an exception,
		// never an error page as text.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			// Runs on failure too, so no connection is left open.
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
