package fr.dalnonex.emospeech.agents.interpreter;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.FeatureSequence2FeatureVector;
import cc.mallet.pipe.FeatureValueString2FeatureVector;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Target2Label;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.pipe.TokenSequenceRemoveStopwords;
import cc.mallet.pipe.iterator.CsvIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import fr.dalnonex.emospeech.util.config.ESConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Turns the interpreter's labelled data into Mallet instance lists. The list keeps its pipe, so a
 * saved list (trainingIstanceList_<id>.mallet) classifies a raw string at run time through the same
 * pipe: words split on white space, or "feature:value" pairs when isFeats is set.
 */
public class ImportData {

	private Pipe pipe;

	/**
	 * @param resDir the interpreter's resources folder; its stop list (stopwordsFrench.txt) is left
	 *               out of the words
	 * @param isFeats the data are "feature:value" strings rather than words
	 */
	public ImportData(String resDir, boolean isFeats) {
		pipe = buildPipe(new File(resDir, ESConstants.INTER_STOPWORDS + ".txt"), isFeats);
	}

	public ImportData(boolean isFeats) {
		pipe = buildPipe(null, isFeats);
	}

	/**
	 * Target2Label comes first so each target string becomes a Label before any other pipe runs.
	 * With isFeats the data string is parsed as "feature:value" pairs; otherwise it is tokenized,
	 * the stop words are removed, and the tokens are counted into a vector.
	 */
	private Pipe buildPipe(File stopList, boolean isFeats) {
		ArrayList<Pipe> pipes = new ArrayList<Pipe>();
		pipes.add(new Target2Label());
		if (isFeats) {
			pipes.add(new FeatureValueString2FeatureVector());
		} else {
			// A token is any run of non-space characters, so punctuation stays attached to its
			// word.
			pipes.add(new CharSequence2TokenSequence("\\S+"));
			if (stopList != null) {
				// The stop list is read as UTF-8, and Mallet's built-in list is not added to it.
				pipes.add(new TokenSequenceRemoveStopwords(stopList, "UTF-8", false, false, false));
			}
			pipes.add(new TokenSequence2FeatureSequence());
			pipes.add(new FeatureSequence2FeatureVector());
		}
		return new SerialPipes(pipes);
	}

	/**
	 * Reads a file of "name label data" lines (UTF-8); regex gives the three as groups 1, 2 and 3.
	 */
	public InstanceList readDirectories(File file, String regex) throws IOException {
		InstanceList instances = new InstanceList(pipe);
		// The groups are passed as data 3, target 2 and name 1, matching the "name label data"
		// order of each line.
		instances.addThruPipe(new CsvIterator(new InputStreamReader(new FileInputStream(file), "UTF-8"), regex, 3, 2, 1));
		return instances;
	}

	/**
	 * One instance for each non-empty feature string data[k][0][i], labelled data[k][1][0].
	 */
	public InstanceList createInstanceList(String[][][] data, int nCats) {
		InstanceList instances = new InstanceList(pipe);
		// nCats must not exceed data.length, and each data[k][1] needs at least one entry, the
		// label.
		for (int k = 0; k < nCats; k++) {
			String label = data[k][1][0];
			for (int i = 0; i < data[k][0].length; i++) {
				// Blank strings are skipped, but i still counts them. The names can therefore have
				// gaps, such as "L_0" and "L_2", yet stay unique within a label.
				if (data[k][0][i].trim().length() > 0) {
					instances.addThruPipe(new Instance(data[k][0][i].trim(), label, label + "_" + i, null));
				}
			}
		}
		return instances;
	}
}
