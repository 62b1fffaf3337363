package fr.dalnonex.emospeech.agents.interpreter;

import fr.dalnonex.emospeech.agents.SimulateGame;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

/**
 * This class works as a player agent by selecting a random utterance from a set
 * of utterances of the same move that come from all the training data. with this
 * class user input is simulated based on the language model created from the
 * corpus annotated dialogues
 * 
 */
public class SimulateUser {

	private String resDir;

	private String trainingDataPath;

	private String currentDialId;

	private PrintWriter inputFile;

	private DialogueConf dConf;

	private HashMap<String, HashMap<String, Utterance>> generatedMoves;

	private HashMap<String, Utterance> generatedUtts;

	private UtteranceMgr uttMgr;

	private HashMap<String, Utterance> usrInput;

	private DialogueConfMgrImpl dcImpl;

	/**
	 * Constructor, determine paths and initialize variables and library
	 * settings.
	 * 
	 * 
	 */
	public SimulateUser() {
		GeneralConfig genConf = new GeneralConfig();
		String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
		this.resDir = genConf.getInterpreterDir() + fileSep
				+ genConf.getSimulateUserDir() + fileSep;

		this.trainingDataPath = this.resDir + "playerUttsLabeled";

		this.dcImpl = new DialogueConfMgrImpl();
		this.generatedUtts = new HashMap<String, Utterance>();
		this.generatedMoves = new HashMap<String, HashMap<String, Utterance>>();
		this.uttMgr = new UtteranceMgr();
		this.usrInput = new HashMap<String, Utterance>();
		currentDialId = "";
	}

	/**
	 * 
	 * Generates a training file for the given dialogue of the arte corpus and
	 * trains the classifier on it. Each line has the format: contextual
	 * question |||| previous system moves |||| player move
	 * 
	 * @param dialArteId
	 * @param isLemma
	 * @throws ESException
	 * 
	 */
	public void creatingTrainingFile(String dialArteId, boolean isLemma)
			throws ESException {
		try {
			UtteranceMgr uttMgr = new UtteranceMgr();
			uttMgr.getAllUSrUtterances(dialArteId);
			HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(
					uttMgr.getTrainingUtterances());
			HashMap<String, Integer> labelCountMap = new HashMap<String, Integer>(
					uttMgr.getTotalByMove());
			HashMap<Long, String> contextFeats = new HashMap<Long, String>();
			// With no training data, nothing is written, currentDialId is left unchanged and no
			// classifier is trained.
			if (traindata.isEmpty()) {
				return;
			}
			this.currentDialId = dialArteId;
			String filePath = this.getTrainingDataPath(dialArteId);
			inputFile = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(filePath), "UTF-8"));

			// From here the filtered set replaces the copy above, which served only the emptiness
			// check.
			traindata = this.balDataRemLowFreqCategories(uttMgr, labelCountMap);
			List<Utterance> allUtts = new ArrayList<Utterance>(
					traindata.values());
			for (Utterance key : allUtts) {

				List<Utterance> sysPrevUttList = uttMgr
						.getPreviousSysUtterance(key.getId(), key
								.getDialogue().getDialogueId());

				String sysPrevMove = "";
				// number of previous utterances to consider
				int contextLimit = 6;
				// At most 6 previous system moves are used. Index 0 is the latest, and the loop
				// runs backwards, so [m0, m1, m2] gives "m2 m1 m0" with the latest last.
				contextLimit = sysPrevUttList.size() < contextLimit ? sysPrevUttList
						.size() : contextLimit;

				for (int i = contextLimit - 1; i >= 0; i--) {
					String move = sysPrevUttList.get(i).getMove();
					sysPrevMove = sysPrevMove + " " + move;
				}

				// previous utterance that generate current system answer
				String contextualQuestion = "";
				if (!sysPrevUttList.isEmpty()) {
					Utterance lastPrevUtt = sysPrevUttList.get(0);
					// domore(X) is generated after a inform(do(xx))
					// others cond will not give a generic question
					if (lastPrevUtt.getMove().startsWith("ask(domore(")) {
						if (isLemma) {
							contextualQuestion = lastPrevUtt.unAccentLemmas()
									.toLowerCase();
						} else {
							contextualQuestion = lastPrevUtt.unAccentContent()
									.toLowerCase();
						}

						contextualQuestion = UtteranceFeatures
								.replaceChars(contextualQuestion);
						contextualQuestion = UtteranceFeatures
								.removingStopWords(contextualQuestion);
					}
				}

				// One line per utterance: question |||| previous moves |||| player move. The three
				// fields are separated by " |||| ".
				inputFile.println(contextualQuestion.trim() + " |||| "
						+ sysPrevMove.trim() + " |||| " + key.getMove());
				contextFeats.put(key.getId(), sysPrevMove.trim() + " |||| "
						+ key.getMove());
			}
			inputFile.close();

			String pattern = "(\\d+)\\s+(\\w+)\\s+(.*)";
			InterClassifier interpreter = new InterClassifier(resDir);
			interpreter.trainingFromScratch(dialArteId, pattern);

		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}

	}

	/**
	 * 
	 * @param arteID
	 * @return
	 */
	public String getTrainingDataPath(String arteID) {
		return this.trainingDataPath + arteID + ".txt";
	}

	/**
	 * Remove utterances that contains low frequency categories
	 * 
	 * @param uttMgr
	 * @param labelCountMap
	 * @return
	 */
	public HashMap<Long, Utterance> balDataRemLowFreqCategories(
			UtteranceMgr uttMgr, HashMap<String, Integer> labelCountMap) {

		HashMap<Long, Utterance> data = uttMgr.getTrainingUtterances();
		HashMap<String, HashMap<Long, Utterance>> groupedData = uttMgr
				.getDataGroupedByMove();

		for (String move : labelCountMap.keySet()) {
			int countMove = labelCountMap.get(move);

			// Moves seen 5 times or fewer are removed, and "greet" is always removed whatever its
			// count.
			if ((countMove <= 5 && groupedData.containsKey(move))
					|| move.equals("greet")) {
				for (Long id : groupedData.get(move).keySet()) {
					System.out.println("Removed utterance " + id + " move : "
							+ move);
					data.remove(id);
				}
			}
		}
		return data;
	}

	/**
	 * Method for generating an input based on the language model from the
	 * annotated dialogues of the corpus
	 * 
	 * @param dialArteId
	 * @param utterContent
	 *            string with all previous system utterances sorted
	 *            ascendantly. Latest system uttr is first in the list
	 * @return
	 */
	public String simulateInput(String dialArteId, String utterContent,
			boolean bltranslate) {

		// Changing dialogue clears the history, so utterances can be produced again.
		if (!this.currentDialId.equals(dialArteId)) {
			this.currentDialId = dialArteId;
			this.generatedMoves.clear();
			this.generatedUtts.clear();
		}
		this.dConf = this.dcImpl.exist(dialArteId);
		System.out.println("Simulate User... ");
		System.out.println("classifier input: " + utterContent);
		String label = "";
		// A system move starting with "inform(invalid(" forces the "quit" label without calling
		// the classifier.
		if (utterContent.startsWith("inform(invalid("))
			label = "quit";
		else
			label = callingClassifier(dialArteId, utterContent);
		String input = searchingUtterance(label);

		System.out.println("classifier result: " + label + " utterance: "
				+ input);

		if (bltranslate) {
			String orInput = input;
			try {
				// If paraphrasing fails, the untranslated utterance is returned.
				input = SimulateGame.TRANSCLIENT.getParaphrase("hi", input);
			} catch (Exception ex) {
				input = orInput;
			}
		}
		System.out.println("classifier translation: " + label + " utterance: "
				+ input);

		return input;
	}

	/**
	 * 
	 * @param dialArteId
	 * @param utterContent
	 * @return
	 */
	public String callingClassifier(String dialArteId, String utterContent) {

		String output = "";
		String newSentence = "";

		// maximum entropy
		System.out.println("*** Classifying Maximum Entropy *** ");

		// the stored corpus moves, which the model learns from, name their variable X0
		newSentence = utterContent.replace("(X)", "(X0)");

		InterClassifier interpreter = new InterClassifier(this.resDir);
		output = interpreter.classifyMaxEnt(dialArteId, newSentence, false)
				.getLabeling().getBestLabel().toString();

		return output;
	}

	/**
	 * 
	 * @param move
	 */
	public String searchingUtterance(String move) {

		// an utterance is searched according to its move identifier
		move = move.trim();
		String generatedUtt = "";

		// dConf is set by simulateInput. Before that, or for an unknown dialogue, no utterance is
		// produced.
		if (dConf == null) {
			return generatedUtt;
		}

		// should be called only when we have the current move
		usrInput = this.uttMgr.getUsrUtterances(dConf.getId(), move);

		generatedUtt = checkingHistory(move);

		Logger.getLogger(SimulateUser.class.getName()).info(
				"generated utterance: " + generatedUtt);

		return generatedUtt;
	}

	/**
	 * 
	 * @param move
	 * @return
	 */
	public String checkingHistory(String move) {

		// if utterance already generated then look for another one, if all
		// utterances for that
		// move are already generated then choose randomly and overwrite new
		// dialogue state

		String generatedUtt = "";
		// The first time a move is seen, a random utterance is picked. Later, the first unused one
		// in usrInput's key order is taken. Once all are used, the first key of generatedUtts is
		// returned, not a random one.
		if (this.generatedMoves.containsKey(move)) { // move has already
														// been
														// generated
			this.generatedUtts = new HashMap<String, Utterance>(
					this.generatedMoves.get(move));

			for (String uttStr : usrInput.keySet()) {
				if (!this.generatedUtts.containsKey(uttStr)) {
					this.generatedUtts.put(uttStr, usrInput.get(uttStr));
					this.generatedMoves.put(move, this.generatedUtts);
					generatedUtt = uttStr;
					break;
				}
			}
		} else { // no move has been generated
			List<String> keyList = new ArrayList<String>(this.usrInput.keySet());
			if (!keyList.isEmpty()) {
				Random r = new Random();
				// The bound is always positive because keyList was checked as non-empty.
				int randint = r.nextInt((int) this.usrInput.size());
				String uttStr = keyList.get(randint);
				this.generatedUtts = new HashMap<String, Utterance>();
				this.generatedUtts.put(uttStr, usrInput.get(uttStr));
				this.generatedMoves.put(move, this.generatedUtts);
				generatedUtt = uttStr;
			}
		}

		// if there is no once generated but there
		// are generated utts return the first utter
		if (generatedUtt.equals("") && !this.generatedUtts.isEmpty()) {
			generatedUtt = this.generatedUtts.keySet().toArray()[0].toString();
		}

		return generatedUtt;
	}

	/**
	 * Trains all the files in all the dialogue conf of the system
	 */
	public void trainAll(boolean isLemma) {
		DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
		List<DialogueConf> dconfs = dcImpl.getAll();
		for (DialogueConf dc : dconfs) {
			try {
				// A failure for one dialogue is printed, and training continues with the next.
				this.creatingTrainingFile(dc.getArteId(), isLemma);
			} catch (ESException ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * For testing purposes only
	 */
	public static void main(String[] args) {

		SimulateUser simusr = new SimulateUser();
		String dialId = "02_dialogueSamir";

		String content = " voulez vous que je vous explique plus en détail mon métier ?"
				+ " inform(do(security_policies)) ask(domore(X0)) inform(do(studies_job))"
				+ " ask(domore(X0)) inform(do(staff_job)) ask(domore(X0))";

		String label = simusr.callingClassifier(dialId, content);

		System.out.println("classifier result: " + label);

		simusr.dConf = simusr.dcImpl.exist(dialId);
		String input = simusr.searchingUtterance(label);
		System.out.println("user simulated input: " + input);
	}
}
