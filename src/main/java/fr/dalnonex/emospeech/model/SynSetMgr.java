package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.LanguageModelAPI;
import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 
 * Class to add or replace unknown words from Cronos by known similar words from
 * the bilingual corpus of similar words
 * 
 */
public class SynSetMgr {

	/**
	 * Upper bound on how many words a lookup returns. It is static and public, so changing it
	 * affects every instance and every overload.
	 */
	public static int MAX_SYNS = 1;

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database according to the current LTIDF of the dialog
	 * participant
	 * 
	 * @param dialConf
	 *            the dialogue configId
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(Long dialConf, String unkWord) {
		String closestWords = "";
		try {
			// An empty word is queried as "--", so the equality test always gets a non-empty
			// value.
			String notEmptyValue = (unkWord.length() == 0 ? "--" : unkWord);
			// Re-reads the UTF-8 bytes as ISO-8859-1, giving one char per byte: a two-byte "é"
			// becomes two chars. The query compares against this byte-wise form, not the original
			// string.
			byte[] valueBytes = notEmptyValue.getBytes("UTF8");
			notEmptyValue = new String(valueBytes, "8859_1");
			notEmptyValue.replace("'", "\\'");

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the dialConf
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where lower(s.source)=lower(:unknown) and "
											+ "lower(s.target) in (select lower(lu.name) from dialtfidf dtf, lexiunit lu where dtf.lexiunitid = lu.id and "
											+ "dtf.dialconfid=:dConf)");
			query.setLong("dConf", dialConf);
			query.setString("unknown", notEmptyValue);
			List result = query.addEntity("s", SynSet.class).list();
			Random randomVar = new Random();
			if (result.size() == 0) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			int randint = randomVar.nextInt(result.size());
			// Caps the number of picked targets at MAX_SYNS. With MAX_SYNS = 1 and 5 rows, one
			// target is returned.
			int numTargets = (result.size() < (MAX_SYNS) ? result.size()
							: (MAX_SYNS));
			// Each pick is an independent random index, so with MAX_SYNS above 1 the same target
			// can appear more than once. Every word is followed by a space, e.g. "voir ".
			for (int i = 0; i < numTargets; i++) {
				SynSet synSet = (SynSet) query.list().get(randint);
				String target = synSet.getEncodingTarget();
				closestWords = closestWords + target + " ";
				randint = randomVar.nextInt(query.list().size());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database according to a list of candidate word
	 * 
	 * @param vocabulary
	 *            a vocabulary (list of predefined or getting from current
	 *            dialog)
	 * @param vocLemmas
	 *            a vocabulary (list of predefined or getting from current
	 *            dialogue) in its lemma form
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the corresponding lemma
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(List<String> vocabulary,
					List<String> vocLemmas, String unkWord, String unkLemma) {
		String closestWords = "";
		HashMap<String, String> criteria = new HashMap<String, String>();
		HashMap<String, String> critLe = new HashMap<String, String>();
		for (int i = 0; i < vocabulary.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocabulary.get(i));
			if (!criteria.containsKey(qWord)) {
				// Keys are the lowercased unaccented forms and values are the vocabulary words as
				// given. Results are therefore returned in the vocabulary's own spelling.
				criteria.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		for (int i = 0; i < vocLemmas.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocLemmas.get(i));
			if (!critLe.containsKey(qWord)) {
				// Maps each lemma to the surface word at the same index, so vocabulary and
				// vocLemmas are parallel lists. vocLemmas must not be longer than vocabulary. This
				// loop is outside the try, so an index error reaches the caller.
				critLe.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			// If the pattern holds nothing but % wildcards, it would match every source row, so
			// the literal word is used instead.
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			// An empty word is searched as "--", so the LIKE parameter is never empty.
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			Session session = HibernateUtil.beginTransaction();

			// The vowel wildcards make this LIKE loose. The matches are narrowed in Java below.
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)   "
											+ "or lower(s.source) like lower(:lemunk) )");
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);

			List result = query.addEntity("s", SynSet.class).list();

			HashMap<String, String> candidates = new HashMap<String, String>();

			Iterator<SynSet> iterator = result.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				// Keeps only rows whose unaccented source equals the unknown word or its lemma,
				// ignoring case. This removes the extra hits let in by the % wildcards.
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					// The unaccented target is looked up as is, while the keys were lowercased, so
					// only targets already in lower case can match. Surface forms are tried before
					// lemmas.
					if (criteria.containsKey(target)) {
						// Key and value are the same word, so the map only removes duplicate
						// candidates.
						candidates.put(criteria.get(target),
										criteria.get(target));
					} else if (critLe.containsKey(target)) {
						candidates.put(critLe.get(target), critLe.get(target));
					}
				}
			}

			// No candidate gives an empty string, not null.
			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> candVals = new ArrayList<String>(candidates.values());
			// Shuffling and taking the first MAX_SYNS gives a random choice among equal
			// candidates, with no ranking.
			edu.emory.mathcs.backport.java.util.Collections.shuffle(candVals);
			int numTargets = (candVals.size() < (MAX_SYNS)
							? candVals.size() : (MAX_SYNS));
			for (int i = 0; i < numTargets; i++) {
				String target = candVals.get(i);
				closestWords = closestWords + target + " ";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database taken into account the current LTFIDF weight of
	 * the whole system and the surface form, the lemma and the part-of-speech
	 * tag of the unknown word
	 * 
	 * @param dialConf
	 *            the dialogue configId
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(Long dialConf, String unkWord,
					String unkLemma, String postag) {
		String closestWords = "";
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			System.out.println("SynSetMgr unkWord: " + unkWord + " unkLemma: "
							+ unkLemma + " postag: " + postag);

			// The target must be a lexical unit or a lemma weighted for this dialogue
			// configuration. Otherwise the synset row is dropped.
			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the LTFIDF
			// taking into account the POS
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)  or "
											+ "lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos  "
											+ "and (lower(s.target) in (select lower(lu.name) from dialtfidf dtf, "
											+ "lexiunit lu where dtf.lexiunitid = lu.id and dtf.dialconfid=:dConf ) "
											+ " or  "
											+ "lower(s.target) in (select lower(le.name) from dialtfidf dtf, "
											+ "lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid = le.id"
											+ " and dtf.dialconfid=:dConf ) )");
			query.setLong("dConf", dialConf);
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			// Only the first three chars of the tag are compared, e.g. "VER:pres" becomes "VER". A
			// tag shorter than three chars throws, and the catch below turns that into an empty
			// result.
			query.setString("pos", postag.substring(0, 3));
			List result1 = query.addEntity("s", SynSet.class).list();
			// Returns "" when no synset passes the SQL filter.
			if (result1.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			HashMap<String, String> candidates = new HashMap<String, String>();
			Iterator<SynSet> iterator = result1.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					candidates.put(target, target);
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			// The IN lists compare lu.name and le.name without lower(), so they only match names
			// stored in lower case.
			List<String> criteria = new ArrayList<String>();
			for (String cand : candidates.keySet()) {
				criteria.add(cand.toLowerCase());
			}
			// query for getting the matching lexical units of the dialogue
			query = session
							.createSQLQuery("select dtf.* from dialtfidf dtf, lexiunit lu, lemma le where "
											+ "dtf.lexiunitid = lu.id and lu.lemmaid=le.id and "
											+ "dtf.dialconfid=:dConf and (lu.name in (:crit) or le.name in (:crit))");
			query.setLong("dConf", dialConf);
			// The non-empty check above guarantees this list is never empty, since an empty IN
			// list is not valid SQL.
			query.setParameterList("crit", criteria);
			List result = query.addEntity("dtf", DialConfTFIDF.class).list();
			// The choice among matching weighted units is random; the TF-IDF value plays no part
			// in the order.
			edu.emory.mathcs.backport.java.util.Collections.shuffle(result);
			int numTargets = (result.size() < (MAX_SYNS) ? result.size()
							: (MAX_SYNS));
			for (int i = 0; i < numTargets; i++) {
				DialConfTFIDF lu = (DialConfTFIDF) result.get(i);
				// Returns the lexical unit's name, which may differ from the unaccented synset
				// target used to find it.
				String target = lu.getLexicalUnit().getEncodingName();
				closestWords = closestWords + target + " ";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * 
	 * Search the most similar target word to a certain word using a
	 * probability language model
	 * 
	 * @param dialConf
	 *            the dialogue configId
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(Long dialConf, String prevWord,
					String unkWord, String unkLemma, String postag,
					String nextWord) {
		String closestWords = "";
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}

			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			System.out.println("SynSetMgr unkWord: " + unkWord + " unkLemma: "
							+ unkLemma + " postag: " + postag);

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the LTFIDF
			// taking into account the POS
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)  or "
											+ "lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos  "
											+ "and (lower(s.target) in (select lower(lu.name) from dialtfidf dtf, "
											+ "lexiunit lu where dtf.lexiunitid = lu.id and dtf.dialconfid=:dConf ) "
											+ " or  "
											+ "lower(s.target) in (select lower(le.name) from dialtfidf dtf, "
											+ "lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid = le.id"
											+ " and dtf.dialconfid=:dConf ) )");
			query.setLong("dConf", dialConf);
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			query.setString("pos", postag.substring(0, 3));
			List result1 = query.addEntity("s", SynSet.class).list();
			if (result1.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			HashMap<String, String> candidates = new HashMap<String, String>();
			Iterator<SynSet> iterator = result1.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					candidates.put(target, target);
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> criteria = new ArrayList<String>();
			for (String cand : candidates.keySet()) {
				criteria.add(cand.toLowerCase());
			}
			// query for getting the matching lexical units of the dialogue
			query = session
							.createSQLQuery("select dtf.* from dialtfidf dtf, lexiunit lu, lemma le where "
											+ "dtf.lexiunitid = lu.id and lu.lemmaid=le.id and "
											+ "dtf.dialconfid=:dConf and (lu.name in (:crit) or le.name in (:crit))");
			query.setLong("dConf", dialConf);
			query.setParameterList("crit", criteria);
			List result = query.addEntity("dtf", DialConfTFIDF.class).list();
			try {
				// Every call overwrites the same relative file lm/test, resolved from the working
				// directory. Concurrent calls would overwrite each other's candidates.
				OutputStreamWriter testFile = new OutputStreamWriter(
								new FileOutputStream(new File("lm/test")), "UTF8");
				Iterator<DialConfTFIDF> it = result.iterator();
				while (it.hasNext()) {
					DialConfTFIDF dctf = it.next();
					// One line per candidate: "prev candidate next". The language model scores
					// these word triples.
					testFile.append(prevWord.trim()
									+ " "
									+ dctf.getLexicalUnit().getEncodingName()
													.trim() + " "
									+ nextWord.trim() + "\n");
				}
				testFile.flush();
				testFile.close();

				LanguageModelAPI lmAp = new LanguageModelAPI();
				// getBest is handed the file path. Its answer is cut between prevWord and
				// nextWord, so it is expected to return one of the lines written above.
				closestWords = lmAp.getBest("lm/test");
				if (closestWords.length() > 0) {
					// Takes the text after the first prevWord up to the first nextWord, e.g. "je
					// vois bien" with prev "je" and next "bien" gives " vois ". If nextWord is
					// missing, indexOf gives -1 and substring throws. The catch then returns the
					// untrimmed model answer.
					closestWords = closestWords.substring(
									closestWords.indexOf(prevWord)
													+ prevWord.length(),
									closestWords.indexOf(nextWord));
				}

				// This branch closes the session itself and returns, so the outer close is never
				// reached from here.
				HibernateUtil.closeSession();
				return closestWords.trim();
			} catch (Exception ex) {
				HibernateUtil.closeSession();
				return closestWords;
			}

		} catch (Exception ex) {
			// The outer catch covers the database part; the inner catch only covers the model
			// step.
			ex.printStackTrace();
			HibernateUtil.closeSession();
			return closestWords;
		}
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database taken into account a list of candidate word and
	 * the surface form, the lemma and the part-of-speech tag of the unknown
	 * word
	 * 
	 * @param vocabulary
	 *            a vocabulary (list of predefined or getting from current
	 *            dialogue)
	 * @param vocLemmas
	 *            a vocabulary (list of predefined or getting from current
	 *            dialogue) in its lemma form
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(List<String> vocabulary,
					List<String> vocLemmas, String unkWord, String unkLemma,
					String postag) {
		String closestWords = "";
		// Same lowercased unaccented index as in the four-argument list overload. Results come
		// back in the vocabulary's spelling.
		HashMap<String, String> criteria = new HashMap<String, String>();
		HashMap<String, String> critLe = new HashMap<String, String>();
		for (int i = 0; i < vocabulary.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocabulary.get(i));
			if (!criteria.containsKey(qWord)) {
				criteria.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		for (int i = 0; i < vocLemmas.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocLemmas.get(i));
			if (!critLe.containsKey(qWord)) {
				// Lemma keys point to the surface word at the same index, so the two lists are
				// parallel. An extra lemma entry throws outside the try.
				critLe.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			Session session = HibernateUtil.beginTransaction();

			// The POS filter is the only difference from the list overload without a tag. There is
			// no dialogue or corpus restriction on the target.
			SQLQuery query = session
					.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown) "
									+ " or lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos ");
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			// The first three chars of the tag are compared, e.g. "VER:pres" becomes "VER". A
			// shorter tag ends in the catch with "".
			query.setString("pos", postag.substring(0, 3));
			List result = query.addEntity("s", SynSet.class).list();

			HashMap<String, String> candidates = new HashMap<String, String>();

			Iterator<SynSet> iterator = result.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					// Targets are matched case-sensitively against lowercased keys, surface forms
					// before lemmas.
					if (criteria.containsKey(target)) {
						candidates.put(criteria.get(target),
										criteria.get(target));
					} else if (critLe.containsKey(target)) {
						candidates.put(critLe.get(target), critLe.get(target));
					}
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> candVals = new ArrayList<String>(candidates.values());
			// Random choice among candidates, capped at MAX_SYNS.
			edu.emory.mathcs.backport.java.util.Collections.shuffle(candVals);
			int numTargets = (candVals.size() < (MAX_SYNS)
							? candVals.size() : (MAX_SYNS));
			for (int i = 0; i < numTargets; i++) {
				String target = candVals.get(i);
				closestWords = closestWords + target + " ";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database taken into account a list of candidate word and
	 * the surface form, the lemma and the part-of-speech tag of the unknown
	 * word using a probability language model
	 * 
	 * @param vocabulary
	 *            a vocabulary (list of predefined or getting from current
	 *            dialogue)
	 * @param vocLemmas
	 *            a vocabulary (list of predefined or getting from current
	 *            dialogue) in its lemma form
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(List<String> vocabulary,
					List<String> vocLemmas, String prevWord, String unkWord,
					String unkLemma, String postag, String nextWord) {
		String closestWords = "";
		HashMap<String, String> criteria = new HashMap<String, String>();
		HashMap<String, String> critLe = new HashMap<String, String>();
		for (int i = 0; i < vocabulary.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocabulary.get(i));
			if (!criteria.containsKey(qWord)) {
				criteria.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		for (int i = 0; i < vocLemmas.size(); i++) {
			String qWord = UtteranceFeatures.unAccent(vocLemmas.get(i));
			if (!critLe.containsKey(qWord)) {
				// The lemma list must be parallel to, and no longer than, vocabulary. This loop
				// runs before the try.
				critLe.put(qWord.toLowerCase(), vocabulary.get(i));
			}
		}
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			Session session = HibernateUtil.beginTransaction();

			SQLQuery query = session
					.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown) "
									+ " or lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos ");
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			query.setString("pos", postag.substring(0, 3));
			List result = query.addEntity("s", SynSet.class).list();

			HashMap<String, String> candidates = new HashMap<String, String>();

			Iterator<SynSet> iterator = result.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					if (criteria.containsKey(target)) {
						candidates.put(criteria.get(target),
										criteria.get(target));
					} else if (critLe.containsKey(target)) {
						candidates.put(critLe.get(target), critLe.get(target));
					}
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			// All candidates go to the language model here; MAX_SYNS does not apply.
			List<String> candVals = new ArrayList<String>(candidates.values());

			try {
				// Shares the lm/test file with every other model-based overload. Calls must not
				// overlap.
				OutputStreamWriter testFile = new OutputStreamWriter(
								new FileOutputStream(new File("lm/test")), "UTF8");

				Iterator<String> it = candVals.iterator();
				while (it.hasNext()) {
					String cand = it.next();
					// Each line is "prev candidate next", and the model picks the best line.
					testFile.append(prevWord.trim() + " " + cand.trim() + " "
									+ nextWord.trim() + "\n");
				}
				testFile.flush();
				testFile.close();

				LanguageModelAPI lmAp = new LanguageModelAPI();
				closestWords = lmAp.getBest("lm/test");
				if (closestWords.length() > 0) {
					// Cuts between the first prevWord and the first nextWord, e.g. "c' oui vous"
					// gives " oui ". A missing nextWord throws, and the catch returns the uncut
					// answer.
					closestWords = closestWords.substring(
									closestWords.indexOf(prevWord)
													+ prevWord.length(),
									closestWords.indexOf(nextWord));
				}

				HibernateUtil.closeSession();
				return closestWords.trim();
			} catch (Exception ex) {
				HibernateUtil.closeSession();
				return closestWords;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			HibernateUtil.closeSession();
			return closestWords;
		}
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database taken into account the surface form, the lemma
	 * and the part-of-speech tag of the unknown word
	 * 
	 * 
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(String unkWord, String unkLemma,
					String postag) {
		String closestWords = "";
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			System.out.println("SynSetMgr unkWord: " + unkWord + " unkLemma: "
							+ unkLemma + " postag: " + postag);

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the POS
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)  or "
											+ "lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos  "
											+ "and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize ) "
											+ " or  "
											+ "lower(s.target) in (select lower(le.name) from  "
											+ "lexiunit lu, lemma le where lu.lemmaid = le.id"
											+ " and lu.id<=:lucsize ) )");
			// Only lexical units with id up to CORPUSLU_SIZE count as corpus vocabulary for the
			// target.
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			// The first three chars of the tag are compared. A tag under three chars yields "".
			query.setString("pos", postag.substring(0, 3));
			List result1 = query.addEntity("s", SynSet.class).list();
			if (result1.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			HashMap<String, String> candidates = new HashMap<String, String>();
			Iterator<SynSet> iterator = result1.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					candidates.put(target, target);
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> criteria = new ArrayList<String>();
			for (String cand : candidates.keySet()) {
				criteria.add(cand.toLowerCase());
			}
			// query for getting the matching lexical units of the corpus
			query = session
							.createSQLQuery("select lu.* from lexiunit lu, lemma le where "
											+ "lu.lemmaid=le.id and lu.id<=:lucsize and (lu.name in (:crit) "
											+ "or le.name in (:crit))");
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			// Never empty here, because the empty-candidates return comes first.
			query.setParameterList("crit", criteria);
			List result = query.addEntity("lu", LexicalUnit.class).list();
			// Random choice among matching corpus units. Each returned word is followed by a
			// space.
			edu.emory.mathcs.backport.java.util.Collections.shuffle(result);
			int numTargets = (result.size() < (MAX_SYNS) ? result.size()
							: (MAX_SYNS));
			for (int i = 0; i < numTargets; i++) {
				LexicalUnit lu = (LexicalUnit) result.get(i);
				String target = lu.getEncodingName();
				closestWords = closestWords + target + " ";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * 
	 * Search the most similar target word to a certain word from source part of
	 * the bilingual+ database taken into account the surface form, the lemma
	 * and the part-of-speech tag of the unknown word
	 * 
	 * 
	 * @param unkWord
	 *            an unknown word from Cronos
	 * @param unkLemma
	 *            the lemma of an unknown word from Cronos
	 * @param postag
	 *            the corresponding part-of-speech tagging
	 * @return the closest similar word from the bilingual corpus
	 */
	public String getClosestSynSetES(String prevWord, String unkWord,
					String unkLemma, String postag) {
		String closestWords = "";
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			System.out.println("SynSetMgr unkWord: " + unkWord + " unkLemma: "
							+ unkLemma + " postag: " + postag);

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the POS
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)  or "
											+ "lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos  "
											+ "and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize ) "
											+ " or  "
											+ "lower(s.target) in (select lower(le.name) from  "
											+ "lexiunit lu, lemma le where lu.lemmaid = le.id"
											+ " and lu.id<=:lucsize ) )");
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			query.setString("pos", postag.substring(0, 3));
			List result1 = query.addEntity("s", SynSet.class).list();
			if (result1.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			HashMap<String, String> candidates = new HashMap<String, String>();
			Iterator<SynSet> iterator = result1.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					candidates.put(target, target);
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> criteria = new ArrayList<String>();
			for (String cand : candidates.keySet()) {
				criteria.add(cand.toLowerCase());
			}
			// query for getting the matching lexical units of the corpus
			query = session
							.createSQLQuery("select lu.* from lexiunit lu, lemma le where "
											+ "lu.lemmaid=le.id and lu.id<=:lucsize and (lu.name in (:crit) "
											+ "or le.name in (:crit))");
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			query.setParameterList("crit", criteria);
			List result = query.addEntity("lu", LexicalUnit.class).list();

			// Scores bigrams only, as "prev candidate"; no following word is used.
			try {
				OutputStreamWriter testFile = new OutputStreamWriter(
								new FileOutputStream(new File("lm/test")), "UTF8");
				Iterator<LexicalUnit> luIt = result.iterator();
				while (luIt.hasNext()) {
					LexicalUnit lu = luIt.next();
					// One line per corpus unit in the form "prev candidate".
					testFile.append(prevWord.trim() + " "
									+ lu.getEncodingName().trim() + "\n");
				}
				testFile.flush();
				testFile.close();
				LanguageModelAPI lmAp = new LanguageModelAPI();
				closestWords = lmAp.getBest("lm/test");
				if (closestWords.length() > 0) {
					// Keeps everything after the first prevWord, e.g. "je vois" gives " vois". An
					// absent prevWord gives indexOf -1, and the cut then starts inside the string.
					closestWords = closestWords.substring(closestWords
									.indexOf(prevWord) + prevWord.length());
				}

				HibernateUtil.closeSession();
				return closestWords.trim();
			} catch (Exception ex) {
				// On a model or file failure, returns the value held at that moment.
				HibernateUtil.closeSession();
				return closestWords;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * Search the most similar target word to a certain word from the bilingual
	 * corpus, choosing among the candidates with a language model over the
	 * previous and next words.
	 */
	public String getClosestSynSetES(String prevWord, String unkWord,
					String unkLemma, String postag, String nextWord) {
		String closestWords = "";
		try {
			// replacing vowels by joker symbol
			String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord,
							"%");
			if (unkQueryWord.replaceAll("%", "").length() == 0) {
				unkQueryWord = unkWord;
			}
			String notEmptyValue = (unkQueryWord.length() == 0 ? "--"
							: unkQueryWord);
			notEmptyValue.replace("'", "\\'");

			// replacing vowels by joker symbol
			String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma,
							"%");
			if (unkLemmaQuery.replaceAll("%", "").length() == 0) {
				unkLemmaQuery = unkLemma;
			}
			String notEmptyLemma = (unkLemmaQuery.length() == 0 ? "--"
							: unkLemmaQuery);
			notEmptyLemma.replace("'", "\\'");

			System.out.println("SynSetMgr unkWord: " + unkWord + " unkLemma: "
							+ unkLemma + " postag: " + postag + " prev: "
							+ prevWord + " next: " + nextWord);

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus according to the POS
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where (lower(s.source) like lower(:unknown)  or "
											+ "lower(s.source) like lower(:lemunk) ) and s.sourcepos= :pos  "
											+ "and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize ) "
											+ " or  "
											+ "lower(s.target) in (select lower(le.name) from  "
											+ "lexiunit lu, lemma le where lu.lemmaid = le.id"
											+ " and lu.id<=:lucsize ) )");
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			query.setString("unknown", notEmptyValue);
			query.setString("lemunk", notEmptyLemma);
			query.setString("pos", postag.substring(0, 3));
			List result1 = query.addEntity("s", SynSet.class).list();
			if (result1.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			HashMap<String, String> candidates = new HashMap<String, String>();
			Iterator<SynSet> iterator = result1.iterator();
			while (iterator.hasNext()) {
				SynSet syn = iterator.next();
				String normUnk = UtteranceFeatures.unAccent(unkWord);
				String normLe = UtteranceFeatures.unAccent(unkLemma);
				if (UtteranceFeatures.unAccent(syn.getEncodingSource())
								.equalsIgnoreCase(normUnk)
								|| UtteranceFeatures.unAccent(
												syn.getEncodingSource())
												.equalsIgnoreCase(normLe)) {
					String target = UtteranceFeatures.unAccent(syn
									.getEncodingTarget());
					candidates.put(target, target);
				}
			}

			if (candidates.isEmpty()) {
				HibernateUtil.closeSession();
				return closestWords;
			}
			List<String> criteria = new ArrayList<String>();
			for (String cand : candidates.keySet()) {
				criteria.add(cand.toLowerCase());
			}
			// query for getting the matching lexical units of the corpus
			query = session
							.createSQLQuery("select lu.* from lexiunit lu, lemma le where "
											+ "lu.lemmaid=le.id and lu.id<=:lucsize and (lu.name in (:crit) "
											+ "or le.name in (:crit))");
			query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
			query.setParameterList("crit", criteria);
			List result = query.addEntity("lu", LexicalUnit.class).list();

			try {
				// Rewrites the shared lm/test file, as the other model-based overloads do.
				OutputStreamWriter testFile = new OutputStreamWriter(
								new FileOutputStream(new File("lm/test")), "UTF8");
				Iterator<LexicalUnit> luIt = result.iterator();
				while (luIt.hasNext()) {
					LexicalUnit lu = luIt.next();
					// Trigram lines "prev candidate next" over corpus units.
					testFile.append(prevWord.trim() + " "
									+ lu.getEncodingName().trim() + " "
									+ nextWord.trim() + "\n");
				}
				testFile.flush();
				testFile.close();
				LanguageModelAPI lmAp = new LanguageModelAPI();
				closestWords = lmAp.getBest("lm/test");
				if (closestWords.length() > 0) {
					// lastIndexOf keeps a candidate that itself contains the text of nextWord
					// intact. For example, "c' oui vous" with prev "c'" and next "vous" gives
					// "oui" after trimming.
					closestWords = closestWords.substring(closestWords
									.indexOf(prevWord) + prevWord.length(),
									closestWords.lastIndexOf(nextWord));
				}

				HibernateUtil.closeSession();
				return closestWords.trim();
			} catch (Exception ex) {
				// Unlike the other model-based overloads, this one prints the model-step error
				// before returning.
				ex.printStackTrace();
				HibernateUtil.closeSession();
				return closestWords;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return closestWords;
	}

	/**
	 * Returns the first synset whose source and target equal the given words ignoring case, or
	 * null when none matches or the lookup fails. Both words are re-encoded byte-wise like the
	 * dialogue lookup.
	 */
	public SynSet getSynSet(String source, String target) {
		try {
			// An empty word is looked up as "--".
			String notEmptySource = (source.length() == 0 ? "--" : source);
			// Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte, to match the stored
			// byte-wise form.
			byte[] valueBytes = notEmptySource.getBytes("UTF8");
			notEmptySource = new String(valueBytes, "8859_1");
			notEmptySource.replace("'", "\\'");

			String notEmptyTarget = (target.length() == 0 ? "--" : target);
			valueBytes = notEmptyTarget.getBytes("UTF8");
			notEmptyTarget = new String(valueBytes, "8859_1");
			notEmptyTarget.replace("'", "\\'");

			Session session = HibernateUtil.beginTransaction();
			// searching on the bilingual corpus by source and target
			SQLQuery query = session
							.createSQLQuery("select s.* from synset s where lower(s.source)=lower(:sour) and "
											+ "lower(s.target)=lower(:targ) ");
			query.setString("sour", notEmptySource);
			query.setString("targ", notEmptyTarget);
			List result = query.addEntity("s", SynSet.class).list();
			Iterator<SynSet> iterator = result.iterator();
			// Only the first matching row is used; any duplicates are ignored.
			if (iterator.hasNext()) {
				SynSet syn = iterator.next();
				HibernateUtil.closeSession();
				return syn;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		HibernateUtil.closeSession();
		return null;
	}

	/**
	 * Loads part-of-speech tags of synsets from a pipe-separated file, updating
	 * the existing synsets or creating the missing ones.
	 */
	public void setPOSInSynSet() {
		try {
			BufferedReader inFile = new BufferedReader(new InputStreamReader(
							new FileInputStream(
											"/home/devuser/development/emospeech/mdkDM/db/data/synsetPOS.sql"),
							"UTF8"));
			String line = inFile.readLine();
			int i = 0;
			while (line != null) {
				// Each line needs at least five pipe-separated fields. Field 0 is ignored; 1 and 3
				// are source and target, and 2 and 4 are their tags. A shorter line throws and
				// stops the whole load in the catch.
				String[] fields = line.split("\\|");
				// Matching is on source and target only, so a tag change updates the existing row
				// instead of adding one.
				SynSet syn = this.getSynSet(fields[1].trim(), fields[3].trim());
				if (syn != null) {
					syn.setSourcePOS(fields[2].trim());
					syn.setTargetPOS(fields[4].trim());
					// Each line commits in its own transaction. Lines before a failure stay saved.
					Session session = HibernateUtil.beginTransaction();
					session.update(syn);
					HibernateUtil.commitTransaction();
				} else {
					syn = new SynSet();
					// New synsets store their words through the encoding setters, so they follow
					// the same stored form that getSynSet compares against.
					syn.setEncodingWord(fields[1].trim(), SynSet.SOURCECONS);
					syn.setEncodingWord(fields[3].trim(), SynSet.TARGETCONS);
					syn.setSourcePOS(fields[2].trim());
					syn.setTargetPOS(fields[4].trim());
					Session session = HibernateUtil.beginTransaction();
					session.save(syn);
					HibernateUtil.commitTransaction();
				}
				// Counts processed lines; the count is not used afterwards.
				i++;
				line = inFile.readLine();
			}
		} catch (Exception ex) {
			// Any read or database error is logged and ends the load at that line.
			java.util.logging.Logger.getLogger(SynSetMgr.class.getName()).log(
							Level.SEVERE, null, ex);
		}
	}

	/**
	 * Manual run of several overloads against a live database, printing what each one finds.
	 */
	public static void main(String[] args) {
		SynSetMgr ssMgr = new SynSetMgr();

		// vocab and vocabL are parallel: each lemma sits at the index of its surface word.
		List<String> vocab = new ArrayList<String>();
		List<String> vocabL = new ArrayList<String>();
		vocab.add("vois");
		vocab.add("consider");
		vocab.add("désertè");
		vocab.add("abandonner");
		vocabL.add("voir");
		vocabL.add("considérer");
		vocabL.add("désertèr");
		vocabL.add("abandonner");
		// Exercises the list lookup with a tag, whose results are limited to the given vocabulary.
		System.out.println("synonyms found : "
						+ ssMgr.getClosestSynSetES(vocab, vocabL, "crois",
										"croire", "VER:pres"));
		// Exercises the dialogue lookup for configuration 13, filtered on the "VER" tag prefix.
		System.out
						.println("synonyms found : "
										+ ssMgr.getClosestSynSetES(new Long(13),
														"emballez",
														"emballer", "VER:pres"));
		System.out
						.println("synonyms found : "
										+ ssMgr.getClosestSynSetES(
														new Long(13),
														"conditionnez",
														"conditionner",
														"VER:pres"));
		System.out.println("synonyms found : "
						+ ssMgr.getClosestSynSetES(new Long(13), "peine",
										"peine", "NOM"));

		// A three-char tag such as "VER" is kept whole by the prefix cut.
		System.out.println("synonyms found : "
						+ ssMgr.getClosestSynSetES(new Long(5), "voulons",
										"vouloir", "VER"));
		// Exercises the corpus trigram lookup with "c'" before and "vous" after the unknown word.
		System.out
						.println("synonyms found :"
										+ ssMgr.getClosestSynSetES("c'",
														"oui", "oui", "VER:pres",
														"vous"));
	}

}
