/*
 * Builds or loads a Random Indexing semantic space over a corpus file that holds one document per
 * line, then uses cosine similarity in that space to find words related to a target word.
 * processGWCorpus must run first: it either loads a saved space into sspace or trains algo on the
 * corpus and saves it. findSynonyms then queries whichever space is present and caches each result
 * in relatedWords. The findClosestSynonyms overloads narrow those related words to a candidate
 * list and either pick a random few or write candidate phrases to lm/test and let LanguageModelAPI
 * choose one. Two lookups map ids to words and back through a fixed dictionary file.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import edu.ucla.sspace.common.SemanticSpace;
import edu.ucla.sspace.common.SemanticSpaceIO;
import edu.ucla.sspace.common.Similarity;
import edu.ucla.sspace.ri.RandomIndexing;
import edu.ucla.sspace.text.OneLinePerDocumentIterator;
import edu.ucla.sspace.vector.Vector;

import fr.dalnonex.emospeech.agents.LanguageModelAPI;
import fr.dalnonex.emospeech.model.LexicalUnitMgr;
import fr.dalnonex.emospeech.model.SynSetMgr;
import fr.dalnonex.emospeech.util.tools.DoubleValueComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class ESSemanticSpace {

	private static final long SEED = 42;

	private RandomIndexing algo;

	private SemanticSpace sspace;

	/**
	 * True only after processGWMemory has loaded a saved space from sspacePath.
	 */
	private boolean hasSpace = false;

	// Corpus document
	private String documentPath;

	// semantic space path
	private String sspacePath;

	/**
	 * Vocabulary fetched on the first findSynonyms call and reused afterwards, from whichever
	 * space was active at that moment.
	 */
	private Set<String> words;

	/**
	 * Per-word cache of findSynonyms results, so a repeated query returns the stored sorted map
	 * without rescanning the vocabulary.
	 */
	private HashMap<String, TreeMap<String, Double>> relatedWords;

	/**
	 * Nothing is read or trained here; the space exists only after processGWCorpus.
	 */
	public ESSemanticSpace(String docPath, String ssPath) {
		algo = new RandomIndexing();
		documentPath = docPath;
		sspacePath = ssPath;
		this.relatedWords = new HashMap<String, TreeMap<String,Double>>();
	}

	/**
	 * Processes the French Gigaword Corpus in order to generate a Random
	 * Indexing model
	 */
	public void processGWCorpus() {
		try {
			// When a saved space loads, training is skipped and algo stays empty, so queries go to
			// sspace instead.
			if (processGWMemory() == true) {
				return;
			}

			OneLinePerDocumentIterator docIter = new OneLinePerDocumentIterator(
					documentPath);

			while (docIter.hasNext()) {
				algo.processDocument(docIter.next().reader());
			}
			// Finalises the vectors using the system properties as configuration; it must follow
			// all processDocument calls and precede the save.
			algo.processSpace(System.getProperties());

			// saving sspace
			SemanticSpaceIO.save(algo, sspacePath);

		} catch (Exception ex) {
			// A failure is only logged, so algo may be partly trained and no space file is
			// written.
			Logger.getLogger(ESSemanticSpace.class.getName()).log(Level.SEVERE,
					null, ex);
		}
	}

	/**
	 * 
	 * @param word
	 * @return list of synonyms with relevance values of the input word
	 */
	public TreeMap<String, Double> findSynonyms(String word) {
		TreeMap<String, Double> synonyms = new TreeMap<String, Double>();
		SemanticSpace semSpace = algo;
		if (sspace != null)
			semSpace = sspace;
		String wordId = word;
		
		// The cache is checked before anything else, so a cached word never reaches the "--" check
		// or the scan.
		if(relatedWords.containsKey(word)){
			synonyms = relatedWords.get(word);
			return synonyms;
		}
		
		// "--" is what both dictionary lookups return for a missing entry, so such a word gets an
		// empty result at once.
		if(wordId.equals("--")){
			return synonyms;
		}
		
		if (words == null)
			this.words = semSpace.getWords();

		// A word is kept when its cosine lies strictly between 0.5 and 1; for example 0.73 is
		// kept, while exactly 1.0 (the query word itself) and exactly 0.5 are dropped.
		double minSim = .5;
		double similarity = 0;
		double equal = 1;
		for (String w : this.words) {
			// Any exception while comparing one word is swallowed, so that word is skipped and the
			// scan goes on.
			try {
				similarity = Similarity.getSimilarity(Similarity.SimType.COSINE,
						semSpace.getVector(wordId), semSpace.getVector(w));
				if (similarity < equal && similarity > (equal - minSim)) {
					synonyms.put(w, similarity);
				}
			} catch (Exception ex) {
			}
		}
		// The sorted copy is ordered by the comparator built over the similarity values of the
		// unsorted map, and that copy is what gets cached and returned.
		DoubleValueComparator bvc = new DoubleValueComparator(synonyms);
        TreeMap<String, Double> sortedSyn = new TreeMap<String, Double>(bvc);
        sortedSyn.putAll(synonyms);
		
		this.relatedWords.put(word, sortedSyn);
		return sortedSyn;
	}

	/**
	 * Given a word it finds the closest semantic synonyms and returns its
	 * string representation
	 * 
	 * @param word
	 * @return
	 */
	public String findClosestSynonyms(List<String> syns, String word) {

		// An empty string is returned when there are no related words or none of them appears in
		// syns.
		String closestWords = "";
		TreeMap<String, Double> contextWords = this.findSynonyms(word);

		List<String> synsList = new ArrayList<String>(contextWords.keySet());
		if (synsList.isEmpty()) {
			return closestWords;
		}

		// Only related words also present in the caller's list survive.
		synsList.retainAll(syns);
		if (synsList.isEmpty()) {
			return closestWords;
		}
		// Shuffling makes the pick vary between calls; at most SynSetMgr.MAX_SYNS words are taken,
		// e.g. seven candidates under a cap of three give three random words.
		Collections.shuffle(synsList);
		int numTargets = synsList.size() < SynSetMgr.MAX_SYNS ? synsList.size()
				: SynSetMgr.MAX_SYNS;
		int i = 0;
		for (String w : synsList) {
			if (i >= numTargets) {
				break;
			}
			// Each chosen word is followed by a space, so the result ends with a trailing space.
			closestWords += w + " ";
			i++;
		}

		return closestWords;
	}

	/**
	 * Given a word it finds the closest semantic synonyms and returns its
	 * string representation
	 * 
	 * @param word
	 * @return
	 */
	public String findClosestSynonyms(String word) {
		// The candidate list is every lexical unit from LexicalUnitMgr, fetched again on each
		// call.
		LexicalUnitMgr luMgr = new LexicalUnitMgr();
		List<String> syns = luMgr.getAllLuInESCorpus();
		
		String closestWords = "";
		TreeMap<String, Double> contextWords = this.findSynonyms(word);

		List<String> synsList = new ArrayList<String>(contextWords.keySet());
		if (synsList.isEmpty()) {
			return closestWords;
		}

		synsList.retainAll(syns);
		if (synsList.isEmpty()) {
			return closestWords;
		}
		Collections.shuffle(synsList);
		int numTargets = synsList.size() < SynSetMgr.MAX_SYNS ? synsList.size()
				: SynSetMgr.MAX_SYNS;
		int i = 0;
		for (String w : synsList) {
			if (i >= numTargets) {
				break;
			}
			closestWords += w + " ";
			i++;
		}

		return closestWords;
	}

	/**
	 * Given a word it finds the closest semantic synonyms and returns its
	 * string representation
	 * 
	 * @param word
	 * @return
	 */
	public String findClosestSynonyms(String prevWord, String word) {
		LexicalUnitMgr luMgr = new LexicalUnitMgr();
		List<String> syns = luMgr.getAllLuInESCorpus();
		
		String closestWords = "";
		TreeMap<String, Double> contextWords = this.findSynonyms(word);

		List<String> synsList = new ArrayList<String>(contextWords.keySet());
		if (synsList.isEmpty()) {
			return closestWords;
		}

		synsList.retainAll(syns);
		if (synsList.isEmpty()) {
			return closestWords;
		}

		// Each candidate becomes a line "prevWord candidate" in lm/test, overwriting the file's
		// previous content.
		try {
			OutputStreamWriter testFile = new OutputStreamWriter(
					new FileOutputStream(new File("lm/test")), "UTF8");

			for (String syn : synsList) {
				// A "." candidate is never written as a phrase.
				if (syn.equals("."))
					continue;
				testFile.append(prevWord.trim() + " " + syn + "\n");
			}
			testFile.flush();
			testFile.close();

			LanguageModelAPI lmAp = new LanguageModelAPI();
			closestWords = lmAp.getBest("lm/test");
			if(closestWords.length() > 0){
				// Cuts everything up to the end of prevWord, so a best line "un joystick" with
				// prevWord "un" yields " joystick".
				closestWords = closestWords.substring(closestWords.indexOf(prevWord)+prevWord.length());
			}
		}catch(Exception ex){
			
		}
		
		return closestWords;
	}

	/**
	 * Given a word it finds the closest semantic synonyms and returns its
	 * string representation
	 * 
	 * @param word
	 * @return
	 */
	public String findClosestSynonyms(String prevWord, String word,
			String nextWord) {
		// Same flow as the two-word version, but each phrase also carries nextWord after the
		// candidate.
		LexicalUnitMgr luMgr = new LexicalUnitMgr();
		List<String> syns = luMgr.getAllLuInESCorpus();
		
		String closestWords = "";
		TreeMap<String, Double> contextWords = this.findSynonyms(word);

		List<String> synsList = new ArrayList<String>(contextWords.keySet());
		if (synsList.isEmpty()) {
			return closestWords;
		}

		synsList.retainAll(syns);
		if (synsList.isEmpty()) {
			return closestWords;
		}

		try {
			OutputStreamWriter testFile = new OutputStreamWriter(
					new FileOutputStream(new File("lm/test")), "UTF8");
			for (String syn : synsList) {
				if (syn.equals("."))
					continue;
				testFile.append(prevWord.trim() + " " + syn + " "
						+ nextWord.trim() + "\n");
			}
			testFile.flush();
			testFile.close();

			LanguageModelAPI lmAp = new LanguageModelAPI();
			closestWords = lmAp.getBest("lm/test");
			if(closestWords.length() > 0){
				// Keeps the text between prevWord and the last nextWord: "un manette pour" gives
				// indices 2 to 11, i.e. " manette ".
				closestWords = closestWords.substring(closestWords.indexOf(prevWord)+prevWord.length(),closestWords.lastIndexOf(nextWord));
			}
		}catch(Exception ex){
			
		}
		
		return closestWords;
	}
	
	/**
	 * Given a word it finds the closest semantic synonyms and returns its
	 * string representation
	 * 
	 * @param word
	 * @return
	 */
	public String findClosestSynonyms(List<String> syns, String prevWord, String word,
			String nextWord) {
		// Same as the three-word overload, except the caller supplies the candidate list instead
		// of LexicalUnitMgr.
		String closestWords = "";
		TreeMap<String, Double> contextWords = this.findSynonyms(word);

		List<String> synsList = new ArrayList<String>(contextWords.keySet());
		if (synsList.isEmpty()) {
			return closestWords;
		}

		synsList.retainAll(syns);
		if (synsList.isEmpty()) {
			return closestWords;
		}

		try {
			OutputStreamWriter testFile = new OutputStreamWriter(
					new FileOutputStream(new File("lm/test")), "UTF8");
			for (String syn : synsList) {
				if (syn.equals("."))
					continue;
				testFile.append(prevWord.trim() + " " + syn + " "
						+ nextWord.trim() + "\n");
			}
			testFile.flush();
			testFile.close();

			LanguageModelAPI lmAp = new LanguageModelAPI();
			closestWords = lmAp.getBest("lm/test");
			if(closestWords.length() > 0){
				closestWords = closestWords.substring(closestWords.indexOf(prevWord)+prevWord.length(),closestWords.lastIndexOf(nextWord));
			}
		}catch(Exception ex){
			
		}
		
		return closestWords;
	}

	/**
	 * It first verifies if the GW sspace is already stored so we can save
	 * the processing time; if no file is found, the whole corpus has to be
	 * processed
	 */
	private boolean processGWMemory() {
		try {
			File ssFile = new File(sspacePath);
			if (!ssFile.exists()) {
				hasSpace = false;
				return hasSpace;
			}
			// An IOException is logged and the method falls through to false, so processGWCorpus
			// then trains from the corpus.
			this.sspace = SemanticSpaceIO.load(sspacePath);
			hasSpace = true;
			return hasSpace;

		} catch (IOException ex) {
			Logger.getLogger(ESSemanticSpace.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		hasSpace = false;
		return hasSpace;
	}

	/**
	 * Each dictionary line is read as "id=word"; lines without "=" are skipped, the first matching
	 * id wins and "--" is returned when nothing matches or reading fails. For example "12=maison"
	 * maps "12" to "maison".
	 */
	public String findWordInDictionary(String wordId) {
		try {
			BufferedReader vocab = new BufferedReader(new InputStreamReader(
					new FileInputStream(
							"/home/exampleuser/development/FrenchGigaWord/LDADocuments/only5000/WordsDictionaryAll3000Words.txt"),
					"UTF8"));
			int i = 0;
			while (true) {
				String line = vocab.readLine();
				if (line == null) {
					break;
				}

				String[] dict = line.split("=");
				if (dict.length >= 2) {
					String id = dict[0].trim();
					if (id.equals(wordId)) {
						return dict[1].trim();
					}
				}
				i++;
			}
		} catch (Exception ex) {
			Logger.getLogger(ESSemanticSpace.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		return "--";
	}

	/**
	 * Reverse of findWordInDictionary: matches the text after "=" and returns the id before it, or
	 * "--".
	 */
	public String findIdInDictionary(String target) {
		try {
			BufferedReader vocab = new BufferedReader(new InputStreamReader(
					new FileInputStream(
							"/home/exampleuser/development/FrenchGigaWord/LDADocuments/only5000/WordsDictionaryAll3000Words.txt"),
					"UTF8"));
			int i = 0;
			while (true) {
				String line = vocab.readLine();
				if (line == null) {
					break;
				}

				String[] dict = line.split("=");
				if (dict.length >= 2) {
					String word = dict[1].trim();
					if (word.equals(target)) {
						return dict[0].trim();
					}
				}
				i++;
			}
		} catch (Exception ex) {
			Logger.getLogger(ESSemanticSpace.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		return "--";
	}

	/**
	 * Checks that RandomIndexing reports exactly the distinct tokens of one sentence: nine tokens
	 * collapse to eight because "the" repeats, and then each word's vector is printed.
	 */
	@Test
	public void test() throws IOException {
		RandomIndexing ri = new RandomIndexing(new Properties());
		String text = "the quick brown fox jumps over the lazy dog";
		ri.processDocument(new BufferedReader(new StringReader(text)));

		Set<String> words = new LinkedHashSet<String>();
		for (String s : text.split("\\s+"))
			words.add(s);
		Assert.assertEquals(words, ri.getWords());

		for (String word : words) {
			Vector vector = ri.getVector(word);
			System.out.printf("%s maps to ", word);
			String vecStr = "";
			for (int i = 0; i < vector.length(); i++) {
				vecStr += " " + vector.getValue(i);
			}
			System.out.printf("%s%n ", vecStr);
		}
	}

	/**
	 * Builds or loads the space for one dialogue corpus, prints the words related to "joystick",
	 * then the candidate that best fits between "un" and "pour".
	 */
	public static void main(String[] args) {
		String dial = "02_dialogueSamir";
		ESSemanticSpace sspace = new ESSemanticSpace(
				"/home/exampleuser/development/emospeech/analysis/RI/"+dial, "/home/exampleuser/development/emospeech/analysis/RI/RIsspace"+dial+".sspace");
		sspace.processGWCorpus();

		TreeMap<String, Double> syns = sspace.findSynonyms("joystick");
		for (String w : syns.keySet()) {
			System.out.println(w + "\t similarity: " + syns.get(w));
		}
		
		System.out.println(sspace.findClosestSynonyms("un", "joystick", "pour"));
	}

}
