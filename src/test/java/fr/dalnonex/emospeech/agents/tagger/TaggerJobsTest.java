/*
 * Checks what tagging stores for a system utterance saved by a seeder and for a player utterance
 * saved by DialogueMgr. Both tests read the stored rows through words(). It joins each word row to
 * its lexical unit, lemma and tag and writes them in position order. Each word is rendered as
 * "position:unit/lemma/tag " and ends with a space.
 */
package fr.dalnonex.emospeech.agents.tagger;

import static org.junit.Assert.assertEquals;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.tests.OutputExport;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A seeder stores a system utterance with its words tagged by TreeTagger (the stand-in);
 * a player utterance is stored tagged as the dialogue manager stores it.
 */
public class TaggerJobsTest {

	/**
	 * Fresh tables with the seed rows, so the dialogue configurations and the seeded utterances
	 * exist.
	 */
	@BeforeClass
	public static void seededDatabase() throws Exception {
		TestDatabase.reset();
		TestDatabase.seed();
	}

	@Test
	public void seederStoresTheTaggedWords() throws Exception {
		// "Tu" gets the stored lexical unit "tu": names are looked up, and the database ignores case.
		OutputExport.createUtterances("00_dialogueLucas", "find_address", "ask(find_address)",
				"Il faut que tu trouves l'adresse de l'entreprise Xyzzy. Tu es prêt ?");
		// Punctuation marks are words of their own, tagged SENT, and each elided article keeps its
		// apostrophe with lemma le, so the sentence gives sixteen words, 0 to 15.
		assertEquals("0:Il/il/PRO:PER 1:faut/falloir/VER:pres 2:que/que/KON 3:tu/tu/PRO:PER 4:trouves/trouver/VER:pres"
				+ " 5:l'/le/DET:ART 6:adresse/adresse/NOM 7:de/de/PRP 8:l'/le/DET:ART 9:entreprise/entreprise/NOM"
				+ " 10:Xyzzy/Xyzzy/NAM 11:././SENT 12:tu/tu/PRO:PER 13:es/être/VER:pres 14:prêt/prêt/ADJ 15:?/?/SENT ",
				words("sysutterance u join sysword w", "u.move = 'ask(find_address)'"));
	}

	@Test
	public void playerUtteranceIsStoredWithItsTaggedWords() throws Exception {
		DialogueMgr dialogues = new DialogueMgr();
		// The dialogue is created from a seeded configuration and an identifier in timestamp form.
		dialogues.createUtterance(dialogues.createDialogue("02_dialogueSamir", "20130110_100000"), "Julie",
				"Je cherche les plans.", "find_plans");
		assertEquals("0:Je/je/PRO:PER 1:cherche/chercher/VER:pres 2:les/le/DET:ART 3:plans/plan/NOM 4:././SENT ",
				words("utterance u join word w", "u.move = 'find_plans'"));
	}

	/**
	 * tables must name the utterance table as u and the word table as w, because the on clause
	 * added here joins w.utterid to u.id; where selects the utterance.
	 */
	private static String words(String tables, String where) throws Exception {
		List<?> rows = HibernateUtil.beginTransaction().createSQLQuery(
				"select w.position, x.name lu, l.name lemma, p.name tag from " + tables + " on w.utterid = u.id"
				+ " join lexiunit x on x.id = w.lexiunitid join lemma l on l.id = x.lemmaid"
				+ " join postag p on p.id = w.postagid where " + where + " order by w.position").list();
		HibernateUtil.closeSession();
		StringBuilder words = new StringBuilder();
		for (Object row : rows) {
			Object[] columns = (Object[]) row;
			words.append(columns[0]).append(':').append(columns[1]).append('/').append(columns[2]).append('/')
					.append(columns[3]).append(' ');
		}
		// Treats each character of the result as one byte and decodes the bytes as UTF-8, so
		// accented letters whose UTF-8 bytes arrived as separate characters, as in être, read back
		// as themselves.
		return new String(words.toString().getBytes("ISO-8859-1"), "UTF-8");
	}
}
