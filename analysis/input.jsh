// Input for the runs of jobs 15 and 16 (README), after the seeders: a short dialogue of three
// configurations, stored and tagged through DialogueMgr; each configuration's vocabulary (table
// dialtfidf, which the interpreter's training fills from a corpus); the synset table through
// SynSetMgr.setPOSInSynSet, from /home/devuser/development/emospeech/mdkDM/db/data/synsetPOS.sql.
import fr.dalnonex.emospeech.model.*;
DialogueMgr dm = new DialogueMgr();
DialogueConfMgrImpl dcm = new DialogueConfMgrImpl();
void dialogue(String conf, String vocabulary, String... turns) {
	Dialogue d = dm.createDialogue(conf, "20130110_100000");
	for (String turn : turns) {
		String[] t = turn.split("\\|");
		dm.createUtterance(d, t[0], t[2], t[1]);
	}
	for (String w : vocabulary.split(" ")) {
		dcm.createTFIDFByDialConf(dcm.exist(conf), w);
	}
}
dialogue("02_dialogueSamir", "plans manette bureau console dessines cherche donner",
	"Samir|greet|Bonjour, je suis Samir, je dessine les plans.",
	"Julie|ask(find_plans)|Bonjour Samir, je cherche les plans de la manette.",
	"Samir|inform(find_plans)|Je peux vous donner les plans de la manette.",
	"Julie|ask(find_plans)|Les plans du joystick de la console sont dans le bureau ?",
	"Julie|ask(inform_job)|Tu dessines la manette de la console ?",
	"Julie|ask(find_plans)|Je cherche le joystick de la console.",
	"Julie|ask(find_plans)|Je cherche la manette de la console.",
	"Julie|quit|Merci, au revoir.");
dialogue("03_dialogueMelissa000", "souhaitons voir moule",
	"Lucas|ask(find_mold)|Nous souhaitons voir le moule.");
dialogue("05_dialogueSophia001", "conditionner emballer pièces effort",
	"Lucas|ask(inform_job)|Il faut conditionner les pièces avant de les emballer.",
	"Lucas|inform(job)|C'est un effort, oui.");
new SynSetMgr().setPOSInSynSet();
/exit
