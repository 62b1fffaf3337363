/*
 * Checks ErrorManager's static error state once GeneralConfig has loaded the catalogue. A known id
 * sets the code, message and action. The three-argument setError fills a placeholder with the
 * given value and, when its flag is true, throws ESException. An unknown id sets the code
 * MESSAGE_ID_NOT_EXISTS with a text naming that id.
 */
package fr.dalnonex.emospeech.util.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;

/** The catalogue in etc/error, loaded as the programs load it, gives the error texts. */
public class ErrorCatalogueTest {

	@BeforeClass
	public static void loadCatalogue() {
		// Constructing GeneralConfig is what loads the catalogue; the instance itself is not kept.
		new GeneralConfig();
	}

	@Test
	public void knownIdGivesTheCatalogueText() throws ESException {
		ErrorManager.setError(ESConstants.MSG_OPENINGPORTERROR);
		assertEquals(ESConstants.MSG_OPENINGPORTERROR, ErrorManager.getCode());
		assertEquals("ES-5:The server port could not be opened", ErrorManager.getMessage());
		assertEquals("Free the port or change serverPort in etc/emospeech.properties.", ErrorManager.getAction());
	}

	@Test
	public void valuesFillThePlaceholdersAndTheErrorIsRaised() {
		try {
			// "no tagger" fills the placeholder, and true makes setError throw instead of only
			// recording the error.
			ErrorManager.setError(ESConstants.MSG_TREETAGGERERR, "no tagger", true);
			fail("no exception");
		} catch (ESException e) {
			assertEquals(ESConstants.MSG_TREETAGGERERR, e.getCode());
			assertEquals("ES-4:TreeTagger failed: no tagger", e.getMessage());
		}
	}

	@Test
	public void unknownIdSaysTheMessageDoesNotExist() throws ESException {
		ErrorManager.setError(99);
		assertEquals(ErrorManager.MESSAGE_ID_NOT_EXISTS, ErrorManager.getCode());
		assertEquals("ES--1000:Message 99 does not exist", ErrorManager.getMessage());
		// getWarning formats an unknown id the same way and returns the text directly, here for
		// 42.
		assertEquals("ES--1000:Message 42 does not exist", ErrorManager.getWarning(42));
	}
}
