/*
 * Runs MaltParser in-process on one utterance at a time. parse writes the utterance as a CoNLL
 * file under parserDir/maltResults, run builds the engine arguments and starts the
 * MaltConsoleEngine on that file, and readParseResult loads the matching output file into an
 * UtteranceMgr. File names come from utteranceId, which stays 0, so every call reuses utt_0.conll
 * and utt_0.out.conll. The mode given to the constructor picks the fixed argument list used by
 * every later run.
 */
package fr.dalnonex.emospeech.agents.parser;

import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.maltparser.MaltConsoleEngine;
import org.maltparser.core.exception.MaltChainedException;
import org.maltparser.core.options.OptionManager;

public class MaltParser extends Thread {

	private String MALTARGU = "-u";
	private String MALTARGKT = "-kt";
	private String MALTARGSC = "rank";
	private String MALTARGL = "-l";
	private String MALTARGLl = "liblinear";
	private String MALTARGM = "-m";
	private String MALTARGP = "parse";
	private String MALTARGIR = "-ir";
	private String MALTARGTAB = "tab";
	private String MALTARGOW = "-ow";
	private String MALTARGD = "-d";
	private String MALTARGPOS = "POSTAG";
	private String MALTARGS = "-s";
	private String MALTARGInput = "Input[0]";
	private String MALTARGT = "-T";
	private String MALTARG1 = "1000";
	private String MALTARGW = "-w";
	private String MALTARGIN = "-i";
	private String MALTARGOUT = "-o";

	private String MALTARGCONF="config";
	private String MALTARGURL="url";
	private String MALTARGINPUT="input";
	private String MALTARGOUTPUT="output";
	private String MALTARGREADER="reader";
	private String MALTARGWRITER="writer";
	private GeneralConfig config;
	private String parserDir;
	private String directory;

	private float scoreParsing;
	private String parserModel;
	private MaltConsoleEngine engine;
	private List<String> maltargs;
	private List<String> maltargsLINEAR;
	private List<String> maltargsSVMSPLIT;
	private List<String> maltargsSVM;

	private String inputFile;
	private String outputFile;
	private ConllProcessor conllProc;
	private Integer utteranceId;

	/**
	 * The constructor starts the thread, but run returns at once there because inputFile still
	 * holds the %s template. A mode other than 0, 1 or 2 records an error and returns without
	 * choosing arguments or starting the thread.
	 */
	public MaltParser(GeneralConfig config, MaltConsoleEngine eng, int mode)
			throws ESException {
		this.config = config;
		this.utteranceId = new Integer(0);
		this.engine = eng;
		parserDir = config.getParserDir();
		parserModel = config.getParserModel();
		directory = parserDir + "/" + "maltResults";
		inputFile = directory + "/%s.conll";
		outputFile = directory + "/%s.out.conll";
		conllProc = new ConllProcessor();

		File resDirFiles = new File(directory);
		if (!resDirFiles.exists()) {
			resDirFiles.mkdir();
		}
		File curdir = new File(".");
		System.out.println("maltparserthread init " + parserModel + " curdir "
				+ curdir.getAbsolutePath());
		// The model URL is built from the absolute path of the current directory, so parserModel
		// is resolved relative to where the JVM was started.
		String argsLINEAR[] = { MALTARGU, "file:///"+curdir.getAbsolutePath() +"/"+ parserModel, MALTARGKT,
				MALTARGSC, MALTARGL, MALTARGLl, MALTARGM, MALTARGP, MALTARGIR,
				MALTARGTAB, MALTARGOW, MALTARGTAB };
		maltargsLINEAR = new ArrayList<String>(Arrays.asList(argsLINEAR));

		// The split variant adds -d POSTAG, -s Input[0] and -T 1000 to the options shared with the
		// other lists.
		String argsSVMSPLIT[] = { MALTARGU, "file:///"+curdir.getAbsolutePath() +"/"+ parserModel, MALTARGKT,
				MALTARGSC, MALTARGL, MALTARGLl, MALTARGD, MALTARGPOS, MALTARGS,
				MALTARGInput, MALTARGT, MALTARG1, MALTARGM, MALTARGP,
				MALTARGIR, MALTARGTAB, MALTARGOW, MALTARGTAB };
		maltargsSVMSPLIT = new ArrayList<String>(Arrays.asList(argsSVMSPLIT));

		String argsSVM[] = { MALTARGU, "file:///"+curdir.getAbsolutePath() +"/"+ parserModel, MALTARGKT,
					MALTARGSC, MALTARGL, MALTARGLl, MALTARGM, MALTARGP,
					MALTARGIR, MALTARGTAB, MALTARGOW, MALTARGTAB };
		maltargsSVM = new ArrayList<String>(Arrays.asList(argsSVM));

		switch (mode) {
		case 0:
			maltargs = maltargsSVM;
			break;
		case 1:
			maltargs = maltargsSVMSPLIT;
			break;
		case 2:
			maltargs = maltargsLINEAR;
			break;
		default:
			ErrorManager.setExtError(3, parserModel, true);
			return;
		}
		this.start();
	}

	public void run() {
		// Nothing to parse while the input file is still the template.
		if (inputFile.compareTo(directory + "/%s.conll") == 0) {
			return;
		}
		// For an inputFile ending in /utt_0.conll, the text between the last slash and the last
		// dot is utt_0, which gives the outputFile .../maltResults/utt_0.out.conll.
		String filename = inputFile.substring(inputFile.lastIndexOf("/") + 1,
				inputFile.lastIndexOf("."));
		outputFile = directory + "/%s.out.conll".replace("%s", filename);
		// The mode's fixed options come first, followed by the working directory, input and
		// output, which change per call.
		List<String> arguments = new ArrayList<String>();
		arguments.addAll(maltargs);
		arguments.add(MALTARGW);
		arguments.add(directory);
		arguments.add(MALTARGIN);
		arguments.add(inputFile);
		arguments.add(MALTARGOUT);
		arguments.add(outputFile);
		try {
			// Element 1 of maltargs is the model URL that follows -u. It is set in OptionManager
			// together with the tab reader and writer before the engine starts; a failure here is
			// only printed, so the engine still runs.
			OptionManager.instance()
					.overloadOptionValue( 0, MALTARGCONF, MALTARGURL, maltargs.get(1));
			OptionManager.instance().overloadOptionValue( 0, MALTARGINPUT,
					MALTARGREADER, MALTARGTAB);
			OptionManager.instance().overloadOptionValue( 0, MALTARGOUTPUT,
					MALTARGWRITER, MALTARGTAB);
			OptionManager.instance().generateMaps();
		} catch (MaltChainedException e) {
			e.printStackTrace();
		}

		String[] args = new String[arguments.size()];
		arguments.toArray(args);
		engine.startEngine(args);


	}

	/**
	 * run is called directly, on the caller's thread, not through start.
	 */
	public void parse(Utterance utterance) throws ESException {
		String filename = "utt_"+utteranceId;
		inputFile = directory + "/%s.conll".replace("%s", filename);
		conllProc.creatingInput(inputFile, utterance);
		this.run();
	}

	/**
	 * Must follow parse, because it reads the file that parse's engine run writes for the same
	 * utteranceId.
	 */
	public void readParseResult(Utterance utterance, UtteranceMgr utteranceMgr) throws ESException {
		String filename = "utt_"+utteranceId;
		outputFile = directory + "/%s.out.conll".replace("%s", filename);
		conllProc.readingOutput(outputFile, utteranceMgr);
	}

	public String getWorkPath(){
		return directory;
	}

	public float getScore() {
		return scoreParsing;
	}

}
