package fr.dalnonex.emospeech.agents.interpreter;

import fr.dalnonex.emospeech.model.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * It removes words in an array of strings that are stop words
 */
public class RemoveStopWords {

	private HashSet<String> stoplist = null;

	private List<String> tokens = new ArrayList<String>();

	/**
	 * Reads file to an array
	 * 
	 * @param f
	 * @return
	 */
	public List<String> fileToStringArray(File f, String encoding) {

		ArrayList<String> wordarray = new ArrayList<String>();

		try {
			BufferedReader input = null;
			String line;
			if (encoding == null) {
				input = new BufferedReader(new FileReader(f));
			} else {
				input = new BufferedReader(new InputStreamReader(
						new FileInputStream(f), encoding));
			}

			while ((line = input.readLine()) != null) {
				String[] words = line.split("\\s+");
				for (int i = 0; i < words.length; i++)
					wordarray.add(words[i]);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Trouble reading file " + f);
		}
		return wordarray;
	}

	/*
	 * Method for removing stopwords
	 * 
	 * @param List<String> ts - list containing tokens
	 * 
	 * @param File f - stop word file
	 * 
	 * @param String encoding - encoding of the stop word file
	 * 
	 * @return List<String> newToksList - tokens that are not stop words
	 */
	public List<String> removeSW(List<String> ts, File f, String encoding) {
		stoplist = new HashSet<String>();
		List<String> newToksList = new ArrayList<String>();
		// The stop word file is read only on the first call. Later calls ignore f and encoding and
		// reuse the tokens already loaded.
		if (tokens.isEmpty()) {
			tokens = fileToStringArray(f, encoding);
		}
		for (int i = 0; i < tokens.size(); i++)
			stoplist.add(tokens.get(i));

		for (int i = 0; i < ts.size(); i++) {
			String t = ts.get(i);
			// Tokens are lowercased before the lookup, so stop list entries must be lowercase.
			// Kept tokens keep their original case.
			if (!stoplist.contains(t.toLowerCase())) {
				newToksList.add(t);
			}
		}

		return newToksList;
	}
	
	/**
	 * Same filtering as removeSW, applied to each Word's content; the Word objects themselves are
	 * returned.
	 */
	public List<Word> removeSWords(List<Word> words, File f, String encoding) {
		stoplist = new HashSet<String>();
		List<Word> newToksList = new ArrayList<Word>();
		if (tokens.isEmpty()) {
			tokens = fileToStringArray(f, encoding);
		}
		for (int i = 0; i < tokens.size(); i++)
			stoplist.add(tokens.get(i));

		for (int i = 0; i < words.size(); i++) {
			String t = words.get(i).getContent();
			if (!stoplist.contains(t.toLowerCase())) {
				newToksList.add(words.get(i));
			}
		}

		return newToksList;
	}

}
