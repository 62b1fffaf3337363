package fr.dalnonex.emospeech.agents.tagger;

import fr.dalnonex.emospeech.model.Lemma;
import fr.dalnonex.emospeech.model.PosTag;
import fr.dalnonex.emospeech.model.Segment;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Part-of-speech tagger and lemmatiser: hands the words of a segment to TreeTagger (the program
 * bin/tree-tagger under the tagger home, GeneralConfig.getTaggerPath(), with the parameter file
 * ESConstants.TREETAGGERPAR) and fills each word's lexical unit with its lemma, its tag (TreeTagger's
 * French tagset) and its position. TreeTagger reads one token a line, an empty line ending a
 * sentence, and answers with one "token TAB tag TAB lemma" line a token, then an empty line.
 * Its process is slow to start, so the Taggers of a JVM share one, started on first use and ended
 * when the last Tagger that used it is destroyed. Errors are reported as MSG_TREETAGGERERR.
 */
public class Tagger {

	/** TreeTagger's lemma for a word it does not know; the word is then its own lemma. */
	private static final String UNKNOWN = "<unknown>";

	private static Process process;
	private static BufferedWriter toTagger;
	private static BufferedReader fromTagger;
	/** Taggers that used the process and are not destroyed. */
	private static int users;

	private boolean using;

	public void computePOStags(Segment segment) throws ESException {
		// The lock is on the class because the process and its streams are static and shared by
		// all Taggers.
		synchronized (Tagger.class) {
			try {
				if (process == null) {
					start();
				}
				// Each Tagger is counted once, however many segments it tags.
				if (!using) {
					using = true;
					users++;
				}
				for (Word word : segment.getWords()) {
					toTagger.write(word.getContent());
					toTagger.newLine();
				}
				// This empty line ends the sentence. TreeTagger then answers with an empty line
				// that ends the loop below; without it, readLine would block.
				toTagger.newLine();
				toTagger.flush();
				String line;
				int i = 0;
				// Lines beyond the segment's size or without three columns are still read. This
				// keeps the stream in step for the next call. Because i still advances, later
				// words stay matched to their own lines.
				while ((line = fromTagger.readLine()) != null && line.length() > 0) {
					String[] columns = line.split("\t");
					if (i < segment.getSize() && columns.length == 3) {
						Word word = segment.getWord(i);
						Lemma lemma = new Lemma();
						lemma.setName(UNKNOWN.equals(columns[2]) ? columns[0] : columns[2]);
						word.getLexicalUnit().setLemma(lemma);
						word.setPosTag(new PosTag(columns[1]));
						word.setPosition(i);
					}
					i++;
				}
				// null means TreeTagger's output ended before the closing empty line.
				if (line == null) {
					throw new IOException("the tagger program ended");
				}
			} catch (IOException ex) {
				// The broken process is dropped, so the next call starts a new one.
				stop();
				ErrorManager.setError(ESConstants.MSG_TREETAGGERERR, ex.getMessage(), true);
			}
		}
	}

	public void destroy() {
		synchronized (Tagger.class) {
			if (using) {
				using = false;
				// Only the last Tagger that used the process stops it.
				if (--users == 0) {
					stop();
				}
			}
		}
	}

	private static void start() throws IOException {
		// The configuration also loads the error catalogue that the errors are reported from.
		String home = new GeneralConfig().getTaggerPath();
		// TREETAGGERPAR is appended directly to home, with no separator added.
		ProcessBuilder builder = new ProcessBuilder(home + ESConstants.PATH_SEP + "bin" + ESConstants.PATH_SEP
				+ "tree-tagger", home + ESConstants.TREETAGGERPAR);
		// Error output goes to the JVM's own stderr, so an unread pipe cannot fill up and stall
		// TreeTagger.
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		process = builder.start();
		toTagger = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
		fromTagger = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
	}

	private static void stop() {
		if (process != null) {
			try {
				// Closing its input lets TreeTagger end; destroy then ends it in any case.
				toTagger.close();
			} catch (IOException ex) {
			}
			process.destroy();
			process = null;
		}
	}
}
