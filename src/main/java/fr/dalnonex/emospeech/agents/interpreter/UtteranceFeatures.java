/*
 * Builds features for classifying utterances into dialogue moves, and rewrites user input so its
 * words match the vocabulary of a dialogue configuration. Training text enters through
 * setUtterance or addContextualUtterances, which clean and tokenize it, count its label and append
 * it to two index-aligned corpus lists. computeRelTF then walks that corpus to fill per-move term
 * counts plus TF-IDF, word, lemma and POS maps keyed by utterance index and word position, which
 * the feature and query methods read. The static methods share one configuration id, one
 * experiment record and one cache of spelling corrections; they replace unknown tokens by
 * vocabulary forms, synonyms or closest spellings and log each case to the experiment.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.model.DialConfTFIDF;
import fr.dalnonex.emospeech.model.DialExpe;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.DialogueGoalMgrImpl;
import fr.dalnonex.emospeech.model.InputTrace;
import fr.dalnonex.emospeech.model.InputTraceMgr;
import fr.dalnonex.emospeech.model.LefffMgr;
import fr.dalnonex.emospeech.model.ParWord;
import fr.dalnonex.emospeech.model.Paraphrase;
import fr.dalnonex.emospeech.model.ParaphraseMgr;
import fr.dalnonex.emospeech.model.PosTag;
import fr.dalnonex.emospeech.model.SynSetDictsMgr;
import fr.dalnonex.emospeech.model.SynSetMgr;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to extract features for dialogue classification.
 */
public class UtteranceFeatures {

    private static final Logger log = Logger.getLogger(UtteranceFeatures.class.getName());

    /**
     * Cleaned training utterances in insertion order; entry i lines up with entry i of
     * allTaggedORGUtts and becomes the utterance index in the "i_position" keys that computeRelTF
     * writes.
     */
    private List allUtterancesNSW;

    /**
     * Stored tagged record (Utterance or Paraphrase) for each entry of allUtterancesNSW, or an
     * empty Utterance when the id had none; computeRelTF searches it for the original word, lemma
     * and POS tag.
     */
    private List allTaggedORGUtts;

    /**
     * Label to the number of times setLabel saw it; its key count is the n of every IDF in this
     * class, and setLabel runs before the empty-text and length checks, so skipped utterances
     * still count.
     */
    private HashMap<String, Integer> labelCountMap;

    /**
     * TF-IDF weight per word, keyed "utteranceIndex_wordPosition", for example "3_2"; orgWordMap,
     * lemmaMap and posMap use the same keys.
     */
    private HashMap<String, Double> tfidf;

    /**
     * Original surface word per key, or the lemma when computeRelTF runs with isLemma.
     */
    private HashMap<String, String> orgWordMap;

    /**
     * Lemma encoding name per key.
     */
    private HashMap<String, String> lemmaMap;

    /**
     * POS tag name per key.
     */
    private HashMap<String, String> posMap;

    /**
     * Scratch per-move term counts reused by computeRelTF; after a run it points at the map stored
     * for the last move handled.
     */
    private HashMap<String, Double> termFreq = new HashMap<String, Double>();

    /**
     * Move to term to number of occurrences across the utterances of that move.
     */
    private HashMap<String, HashMap<String, Double>> tfByMove = new HashMap<String, HashMap<String, Double>>();

    /**
     * Move to running term total, which the second pass of computeRelTF divides by the utterance
     * count of the move to get the TF denominator.
     */
    private HashMap<String, Integer> sumTFByMove = new HashMap<String, Integer>();

    /**
     * Move to number of corpus utterances labelled with it.
     */
    private HashMap<String, Integer> uttsyMove = new HashMap<String, Integer>();

    /**
     * Term to move to number of occurrences of the term in that move; only the size of the inner
     * map is used later, so document frequency is counted in moves, not utterances.
     */
    private HashMap<String, HashMap<String, Double>> docFreq = new HashMap<String, HashMap<String, Double>>();

    private HashMap<String, Double> movFreq = new HashMap<String, Double>();

    /**
     * Current utterance as given, trimmed, with its label set as move.
     */
    private Utterance utterance;

    /**
     * Current utterance rebuilt from the cleaned tokens; this object, not utterance, is what the
     * corpus lists receive.
     */
    private Utterance utteranceWithoutSW;

    /**
     * Cleaned text of the current utterance, returned by getUterance.
     */
    private String utterance_str;

    /**
     * Tokens of the current utterance, split on each single whitespace character after
     * replaceChars, so runs of spaces leave empty strings; setUtterance applies no stop-word
     * filtering to them.
     */
    private List<String> tokens_withoutSW;

    private List<String> unigrams;

    private List<String> lemmaUnigrams;

    private List<Bigram> bigrams;

    private List<Bigram> lemmaBigrams;

    /**
     * Unordered pairs of distinct tokens, filled by extractPairs.
     */
    private Set<Set<String>> pairs;

    /**
     * Token count of the current utterance, empty tokens included.
     */
    private int wordsNumber;

    private String stopwordsPath;

    private UtteranceMgr uttMgr;

    /**
     * Stop-word remover shared by both removingStopWords overloads.
     */
    private static RemoveStopWords rm = new RemoveStopWords();

    private static GeneralConfig genConf = new GeneralConfig();

    /**
     * Configuration id used by every static rewriting method; set by setDialConfInfo,
     * setDialConfInfo2 or createExperiment and not cleared anywhere in this class.
     */
    public static Long dialConfId;

    /**
     * System id passed to createExperimentByDialConf; setSystem has to run before createExperiment
     * for it to be non-null.
     */
    private static Long systemId;

    /**
     * ArteId of the configuration, used to build the semantic-space file names; only
     * setDialConfInfo and setDialConfInfo2 set it.
     */
    private static String dialConfStr;

    /**
     * Experiment record that every statistics call in the rewriting methods writes to; created by
     * createExperiment.
     */
    public static DialExpe dialexpe;

    /**
     * Last record created by createInputTrace; left unchanged when creation fails.
     */
    public static InputTrace trace;

    /**
     * Only read by createExperiment, where it selects "B" or "O" in the method code.
     */
    public static boolean isbalanced = false;

    /**
     * Adds "-Le" to the experiment method code in createExperiment.
     */
    public static boolean islemma = false;

    /**
     * Adds "-tf" to the method code, but only when islemma is also set.
     */
    public static boolean isfiltered = false;

    // All terms for a dialogue configuration(goal)
    private static List<DialConfTFIDF> termsByDialConf = new ArrayList<DialConfTFIDF>();

    /**
     * Lowercased encoding names, or plain names, of termsByDialConf; the candidate list given to
     * the semantic space.
     */
    private static List<String> termsbyDial = new ArrayList<String>();

    /**
     * Cache from an unknown lowercased token to the closest term found by edit distance; only the
     * String-input replacingUnknownWordsBySynonyms and solvingMisppelling write it, the rewriting
     * methods read it, and createExperiment clears it.
     */
    private static HashMap<String, String> toksOutDictionary = new HashMap<String, String>();

    public static List<String> filteredTfIDFVocByDial = new ArrayList<String>();

    /**
     * Every dialogue move, reloaded by each constructor call; static methods that pass moves
     * through see an empty list until an instance has been constructed.
     */
    static List<String> allMoves = new ArrayList<String>();

    private String mainNounS;

    private String mainNounO;

    private String mainVerb;

    /**
     * Configuration name that extractDomainProperties looks up; while it is null that method
     * returns no features.
     */
    private String dialType;

    /**
     * Starts an empty corpus; the counting tables are field-initialised, so one instance holds the
     * counts of one training corpus.
     */
    public UtteranceFeatures() {
        allUtterancesNSW = new ArrayList();
        allTaggedORGUtts = new ArrayList();

        labelCountMap = new HashMap<String, Integer>();
        tfidf = new HashMap<String, Double>();
        orgWordMap = new HashMap<String, String>();
        lemmaMap = new HashMap<String, String>();
        posMap = new HashMap<String, String>();

        uttMgr = new UtteranceMgr();

        // Overwrites the static move list shared by all instances and by the static rewriting
        // methods.
        allMoves = uttMgr.getDialogMoves();
    }

    /**
     * Adds one labelled utterance to the corpus. Type "u" looks the id up as an utterance, any
     * other value as a paraphrase. The per-utterance result maps are replaced with empty ones
     * first, so calling this after computeRelTF discards its TF-IDF, word, lemma and POS results.
     * The label is counted before the empty check, so text that cleans down to nothing still
     * raises n.
     */
    public void setUtterance(String path, Long uttId, String utter, String label, String type) {
        tfidf = new HashMap<String, Double>();
        orgWordMap = new HashMap<String, String>();
        lemmaMap = new HashMap<String, String>();
        posMap = new HashMap<String, String>();

        String auxut = utter.substring(0).trim();
        auxut = auxut.trim();
        utterance_str = auxut;
        utterance = new Utterance(auxut);

        Object taggedUtt = null;
        if (type.equals("u")) {
            taggedUtt = uttMgr.exist(uttId);
        } else {
            ParaphraseMgr parMgr = new ParaphraseMgr();
            taggedUtt = parMgr.exist(uttId);
        }

        utterance.setMove(label);
        setLabel(label);

        // tokenization
        utterance_str = replaceChars(utterance_str);
        // Splitting on one whitespace character keeps empty tokens between repeated spaces;
        // extractUnigrams drops them, while extractBigrams and extractPairs keep them.
        String[] tks = utterance_str.split("[\\s]");
        List<String> aux = Arrays.asList(tks);
        tokens_withoutSW = aux;

        wordsNumber = tokens_withoutSW.size();
        if (wordsNumber <= 2) {
            tokens_withoutSW = aux;
        }

        String utwsw = Join(tokens_withoutSW, " ");

        utteranceWithoutSW = new Utterance(utwsw.trim());
        utteranceWithoutSW.setMove(label);

        // Empty utterances are not added to the corpus, and neither is their tagged record,
        // keeping both lists aligned; an id with no stored record keeps its place with an empty
        // record, in which no word is found.
        if (utteranceWithoutSW.toString().trim().length() > 0) {
            allUtterancesNSW.add(utteranceWithoutSW);
            allTaggedORGUtts.add(taggedUtt != null ? taggedUtt : new Utterance());
            if (taggedUtt != null) {
                if (taggedUtt instanceof Utterance) {
                    utteranceWithoutSW.setDialogue(((Utterance) taggedUtt).getDialogue());
                } else {
                    utteranceWithoutSW.setDialogue(((Paraphrase) taggedUtt).getUtterance().getDialogue());
                }
            }
        }
    }

    /**
     * Same steps as the path overload, and when withoutSW is true it also runs the Tagger on the
     * segment of the cleaned utterance; a tagging ESException is swallowed, so the utterance stays
     * in the corpus whatever the tagger did.
     */
    public void setUtterance(Long uttId, String utter, boolean withoutSW, String label, String type) {
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        String resDir = genConf.getInterpreterDir() + fileSep
                + ESConstants.DEFAULT_INTRES + fileSep;

        tfidf = new HashMap<String, Double>();
        orgWordMap = new HashMap<String, String>();
        lemmaMap = new HashMap<String, String>();
        posMap = new HashMap<String, String>();

        String auxut = utter.substring(0).trim();
        auxut = auxut.trim();
        utterance_str = auxut;

        utterance = new Utterance(auxut);

        Object taggedUtt = null;
        if (type.equals("u")) {
            taggedUtt = uttMgr.exist(uttId);
        } else {
            ParaphraseMgr parMgr = new ParaphraseMgr();
            taggedUtt = parMgr.exist(uttId);
        }

        utterance.setMove(label);
        setLabel(label);

        // tokenization
        utterance_str = replaceChars(utterance_str);
        String[] tks = utterance_str.split("[\\s]");
        List<String> aux = Arrays.asList(tks);
        tokens_withoutSW = aux;

        wordsNumber = tokens_withoutSW.size();
        if (wordsNumber <= 2) {
            tokens_withoutSW = aux;
        }

        String utwsw = Join(tokens_withoutSW, " ");

        utteranceWithoutSW = new Utterance(utwsw.trim());
        utteranceWithoutSW.setMove(label);

        if (utteranceWithoutSW.toString().trim().length() > 0) {
            allUtterancesNSW.add(utteranceWithoutSW);
            allTaggedORGUtts.add(taggedUtt != null ? taggedUtt : new Utterance());
            if (taggedUtt != null) {
                if (taggedUtt instanceof Utterance) {
                    utteranceWithoutSW.setDialogue(((Utterance) taggedUtt).getDialogue());
                } else {
                    utteranceWithoutSW.setDialogue(((Paraphrase) taggedUtt).getUtterance().getDialogue());
                }
            }
        }
        if (withoutSW) {
            try {
                Tagger tagger = new Tagger();
                tagger.computePOStags(utteranceWithoutSW.getSegment());

            } catch (ESException ex) {
            }
        }
    }

    /**
     * Variant with no stored record: it counts the label and appends to allUtterancesNSW only,
     * leaving the result maps as they were. allTaggedORGUtts is not extended, so after this call
     * the two lists no longer share indexes, which computeRelTF relies on, and the new entry
     * carries no dialogue for addContextualUtterances.
     */
    public void setUtterance(String utter, String label) {
        String auxut = utter.substring(0).trim();
        auxut = auxut.trim();
        utterance_str = auxut;

        utterance = new Utterance(auxut);

        utterance.setMove(label);
        setLabel(label);

        // tokenization
        utterance_str = replaceChars(utterance_str);
        String[] tks = utterance_str.split("[\\s]");
        List<String> aux = Arrays.asList(tks);
        tokens_withoutSW = aux;

        wordsNumber = tokens_withoutSW.size();
        if (wordsNumber <= 2) {
            tokens_withoutSW = aux;
        }

        String utwsw = Join(tokens_withoutSW, " ");

        utteranceWithoutSW = new Utterance(utwsw.trim());
        utteranceWithoutSW.setMove(label);

        if (utteranceWithoutSW.toString().trim().length() > 0) {
            allUtterancesNSW.add(utteranceWithoutSW);
        }
    }

    /**
     * Counts one more use of label; labels greet, greet, quit give {greet=2, quit=1}, so IDF then
     * uses n = 2.
     */
    private void setLabel(String label) {
        int count = 0;
        if (labelCountMap.containsKey(label)) {
            count = labelCountMap.get(label) + 1;

        } else {
            count = 1;
        }
        labelCountMap.put(label, count);
    }

    /**
     * Removes French stop words using stopwordsFrench.txt in the interpreter resource folder, read
     * as UTF-8; the content is split on single whitespace characters and the kept tokens are
     * joined with single spaces.
     */
    public static String removingStopWords(String content) {
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        String resDir = genConf.getInterpreterDir() + fileSep
                + ESConstants.DEFAULT_INTRES + fileSep;
        String[] tks = content.split("[\\s]");
        List<String> aux = Arrays.asList(tks);
        List<String> notSWList = rm.removeSW(aux, new File(resDir + "stopwordsFrench" + ".txt"),
                "UTF-8");
        String notSWContent = Join(notSWList, " ");
        return notSWContent;
    }

    /**
     * Same as the one-argument form, with the folder given by path; path is prepended as is, so it
     * needs its trailing file separator.
     */
    public static String removingStopWords(String path, String content) {
        String[] tks = content.split("[\\s]");
        List<String> aux = Arrays.asList(tks);
        List<String> notSWList = rm.removeSW(aux, new File(path + "stopwordsFrench" + ".txt"),
                "UTF-8");
        String notSWContent = Join(notSWList, " ");
        return notSWContent;
    }

    /**
     * Normalises text for tokenization, except that a string accepted by isMove comes back
     * untouched. Apostrophes get a following space so elisions split off, hyphens are padded and
     * then removed with the other punctuation, commas and full stops become spaces, and ! and ?
     * become separate tokens. Example: "l'information, savez-vous?" becomes "l' information savez
     * vous ? ".
     */
    public static String replaceChars(String ut) {
        if (isMove(ut)) {
            return ut;
        }
        ut = ut.replaceAll("'", "' ");
        ut = ut.replaceAll("’", "' ");
        ut = ut.replaceAll("-", " - ");
        ut = ut.replaceAll(",", " ");
        ut = ut.replaceAll("\\.", " ");
        ut = ut.replaceAll("!", " ! ");
        ut = ut.replaceAll("\\?", " \\? ");
        ut = ut.replaceAll("[\\p{Punct}&&[^?!_']]", "");
        // Only runs of two or more spaces with a word character on both sides are collapsed, so in
        // the example the single spaces around "?" and the trailing space stay.
        ut = ut.replaceAll("\\b\\s{2,}\\b", " ");
        // Drops any remaining character that is not a letter, digit, blank or one of the listed
        // marks, such as «.
        ut = ut.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
        return ut;
    }

    /**
     * Joins with the delimiter and then cuts the trailing one: ["a", "b"] with " " gives "a b"; an
     * empty list gives "".
     */
    private static String Join(List<String> coll, String delimiter) {
        if (coll.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (String x : coll) {
            sb.append(x + delimiter);
        }

        sb.delete(sb.length() - delimiter.length(), sb.length());
        return sb.toString();
    }

    /**
     * Copies the tokens and skips the empty strings left by repeated whitespace.
     */
    private void extractUnigrams() {
        unigrams = new ArrayList();
        for (String t : tokens_withoutSW) {
            if (t.equals("")) {
                continue;
            }
            unigrams.add(t);
        }
    }

    /**
     * One lemma per word of the raw or the cleaned Utterance, in getWords order; also prints the
     * utterance to standard output.
     */
    private void extractLemmaUnigrams(boolean withoutSW) {

        Utterance ut = (withoutSW) ? utteranceWithoutSW : utterance;

        lemmaUnigrams = new ArrayList();

        System.out.println(ut.toString());

        for (Word w : ut.getWords()) {
            lemmaUnigrams.add(w.getLemma().toString());
        }
    }

    /**
     * Returns the lemma list in List.toString form, such as "[aller, maison]".
     */
    public String getStemmingString(boolean withoutSW) {
        extractLemmaUnigrams(withoutSW);
        return lemmaUnigrams.toString();
    }

    /**
     * Word bigrams framed by the SOU and EOU markers: tokens [je, veux] give (SOU,je), (je,veux),
     * (veux,EOU), always one more bigram than tokens.
     */
    private void extractBigrams() {
        bigrams = new ArrayList<Bigram>();
        String prev = "SOU";
        for (String t : tokens_withoutSW) {
            Bigram b = new Bigram();
            b.setOne(prev);
            b.setTwo(t);
            prev = t;
            bigrams.add(b);
        }

        Bigram b = new Bigram();
        b.setOne(prev);
        b.setTwo("EOU");
        bigrams.add(b);
    }

    /**
     * Same framing over lemma names read with getName, whereas extractLemmaUnigrams uses the
     * lemma's toString.
     */
    private void extractLemmaBigrams(boolean withoutSW) {
        Utterance ut = (withoutSW) ? utteranceWithoutSW : utterance;
        lemmaBigrams = new ArrayList<Bigram>();
        String prev = "SOU";

        for (Word w : ut.getWords()) {
            Bigram b = new Bigram();
            b.setOne(prev);
            b.setTwo(w.getLemma().getName());
            prev = w.getLemma().getName();
            lemmaBigrams.add(b);
        }

        Bigram b = new Bigram();
        b.setOne(prev);
        b.setTwo("EOU");
        lemmaBigrams.add(b);
    }

    /**
     * Every unordered pair of distinct token strings, stored as two-element sets so (a,b) and
     * (b,a) collapse; tokens [a, b, a] give only {a, b}, and one repeated token gives no pair.
     */
    private void extractPairs() {
        pairs = new HashSet();

        for (String t1 : tokens_withoutSW) {
            for (String t2 : tokens_withoutSW) {
                if (t1.equals(t2)) {
                    continue;
                }
                Set<String> pair = new HashSet();
                pair.add(t1);
                pair.add(t2);
                pairs.add(pair);
            }
        }
    }

    /**
     * Returns the cleaned text stored by setUtterance, not the raw input.
     */
    public String getUterance() {
        return utterance_str;
    }

    public void setUteranceContent(String uterance) {
        utterance_str = uterance;
    }

    public void setDialType(String dialType) {
        this.dialType = dialType;
    }

    /**
     * Concatenates the chosen feature groups in a fixed order: lemma unigrams, then word unigrams,
     * then the goal flags of extractDomainProperties. With lem and wor both true, "je veux" with
     * lemmas je and vouloir gives [je, vouloir, je, veux]. The domain flags read unigrams, which
     * this method fills only when wor is true, so domain without wor depends on an earlier
     * extractUnigrams call.
     */
    public String[] extractFeatues(boolean wor, boolean lem, boolean withoutSW, boolean domain) {

        ArrayList featuresList = new ArrayList();

        if (lem) {
            extractLemmaUnigrams(withoutSW);
            for (String u : lemmaUnigrams) {
                featuresList.add(u);
            }
        }

        if (wor) {
            extractUnigrams();
            for (String u : unigrams) {
                featuresList.add(u);
            }
        }

        if (domain) {
            featuresList.addAll(extractDomainProperties());
        }

        String[] starr = new String[featuresList.size()];
        featuresList.toArray(starr);

        return starr;
    }

    /**
     * Pair of adjacent tokens or lemmas; an inner class, so each instance is created through a
     * UtteranceFeatures object.
     */
    public class Bigram {

        private String one;
        private String two;

        public String getOne() {
            return this.one;
        }

        public void setOne(String one) {
            this.one = one;
        }

        public String getTwo() {
            return this.two;
        }

        public void setTwo(String two) {
            this.two = two;
        }

    }

    public String getStopWordPath() {
        return stopwordsPath;
    }

    /**
     * Removes diacritics by decomposing to NFD and deleting the combining marks: "été" becomes
     * "ete" and "ç" becomes "c".
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    /**
     * After NFD decomposition, replaces each lowercase a, e, i, o or u followed by a combining
     * mark with value; "eté" with "%" gives "et%". Other accented letters come back in decomposed
     * form.
     */
    public static String replacingAccentsBy(String s, String value) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("([aeiou]\\p{InCombiningDiacriticalMarks})");
        return pattern.matcher(temp).replaceAll(value);
    }

    /**
     * Replaces accented vowels first and then the plain ones, so every lowercase vowel becomes
     * value: "demissioner" with "_" gives "d_m_ss__n_r".
     */
    public static String replacingVowelsBy(String s, String value) {
        s = replacingAccentsBy(s, value);
        Pattern pattern = Pattern.compile("([aeiou])");
        return pattern.matcher(s).replaceAll(value);
    }

    /**
     * One "0" or "1" flag per goal of the configuration named by dialType, in ascending goal id
     * order. A goal gets "1" when any unigram, as written or unaccented, is a keyword that
     * getKeywordsbyGoalsMap maps to that goal's name. Example: goals 3 and 7 with only a keyword
     * of goal 7 present give ["0", "1"]. It reads unigrams, so extractUnigrams has to have run for
     * the current utterance.
     */
    public List<String> extractDomainProperties() {
        List<String> featVector = new ArrayList<String>();
        DialogueConfMgrImpl dConfMgr = new DialogueConfMgrImpl();

        if (dialType == null) {
            return featVector;
        }

        DialogueConf dConf = dConfMgr.exist(dialType);
        DialogueGoalMgrImpl dGoalMgr = new DialogueGoalMgrImpl();

        HashMap<String, String> luLabelMap = new HashMap<String, String>();
        HashMap<Long, Integer> goalFeatMap = new HashMap<Long, Integer>();
        HashMap<String, Long> goalIdMap = new HashMap<String, Long>();

        luLabelMap = dGoalMgr.getKeywordsbyGoalsMap(dConf);

        for (DialogueGoal dg : dConf.getGoals()) {
            goalFeatMap.put(dg.getId(), 0);

            goalIdMap.put(dg.getGoal().getName(), dg.getId());

        }

        for (String lu : unigrams) {
            if (luLabelMap.containsKey(lu)) {
                goalFeatMap.put(goalIdMap.get(luLabelMap.get(lu)), 1);
            }
            if (luLabelMap.containsKey(unAccent(lu))) {
                goalFeatMap.put(goalIdMap.get(luLabelMap.get(unAccent(lu))), 1);
            }

        }

        List<Long> ids = new ArrayList<Long>(goalFeatMap.keySet());

        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long id1, Long id2) {
                return (int) (id1 - id2);
            }
        });

        for (Long id : ids) {
            featVector.add(Integer.toString(goalFeatMap.get(id)));
        }

        return featVector;
    }

    /**
     * Formats the stored weight with at most two decimals using the default locale's symbols, so
     * 0.4567 becomes "0.46" and 0.0 becomes "0"; a key with no weight gives "".
     */
    public String gettfidfVector(int utIter, int wPos) {

        DecimalFormat decFormat = new DecimalFormat("#.##");

        String key = utIter + "_" + wPos;

        if (!tfidf.containsKey(key)) {
            return "";
        }

        String tfidfVector = decFormat.format(tfidf.get(key));

        return tfidfVector;
    }

    /**
     * Lowercased original word stored by computeRelTF, or the lemma when that ran with isLemma;
     * "--" marks a missing key.
     */
    public String getOriginalWord(int utIter, int wPos) {
        String key = utIter + "_" + wPos;
        if (!orgWordMap.containsKey(key)) {
            return "--";
        }
        return orgWordMap.get(key).toLowerCase();
    }

    /**
     * Lowercased lemma encoding name for the key, or "--" when none was stored.
     */
    public String getLemma(int utIter, int wPos) {
        String key = utIter + "_" + wPos;
        if (!lemmaMap.containsKey(key)) {
            return "--";
        }
        return lemmaMap.get(key).toLowerCase();
    }

    /**
     * POS tag name as stored, not lowercased, or "--" when none was stored.
     */
    public String getPOS(int utIter, int wPos) {

        String key = utIter + "_" + wPos;
        if (!posMap.containsKey(key)) {
            return "--";
        }
        return posMap.get(key);
    }

    /**
     * Makes two passes over allUtterancesNSW. The first fills per-move term counts, term totals
     * and utterance counts, plus for each term the moves it occurs in. The second gives each word
     * tf = its count in the move divided by the move's term total per utterance, and idf = ln(n /
     * moves containing the word) with n the number of labels, then stores tf·idf with the original
     * word, lemma and POS under "i_position". The counting tables are not cleared here, so a
     * second call on one instance adds the corpus counts again.
     */
    public void computeRelTF(boolean isLemma) {
        ParaphraseMgr parMgr = new ParaphraseMgr();

        List<String> moves = new ArrayList<String>(labelCountMap.keySet());

        double countTerms = 0.0;
        double countDocs = 0.0;
        int sumUttByMove = 0;
        for (Object obj : allUtterancesNSW) {
            Utterance utt = null;
            if (obj instanceof Utterance) {
                utt = (Utterance) obj;
            } else {
                Paraphrase par = (Paraphrase) obj;
                utt = par.getUtterance();
            }

            String move = utt.getMove();
            int sumTermsInMove = 0;

            // Compute term frequency
            if (tfByMove.containsKey(move)) {
                // Works on a copy of the move's counts and stores it back after the word loop, so
                // counts keep growing across all utterances of the same move.
                termFreq = new HashMap<String, Double>(tfByMove.get(move));
            } else {
                termFreq = new HashMap<String, Double>();
            }

            for (Word w : utt.getSegment().getWords()) {
                String key = w.getContent();
                if (termFreq.containsKey(key)) {
                    countTerms = new Double(termFreq.get(key) + 1);
                } else {
                    countTerms = 1;
                }
                termFreq.put(key, countTerms);

                if (sumTFByMove.containsKey(move)) {
                    sumTermsInMove = new Integer(sumTFByMove.get(move) + 1);
                } else {
                    sumTermsInMove = 1;
                }

                sumTermsInMove = (int) (sumTermsInMove + countTerms);

                // Compute document frequency
                if (docFreq.containsKey(key)) {
                    movFreq = new HashMap<String, Double>(docFreq.get(key));
                    if (movFreq.containsKey(move)) {
                        countDocs = movFreq.get(move) + 1;
                    } else {
                        countDocs = 1;
                    }
                } else {
                    movFreq = new HashMap<String, Double>();
                    countDocs = 1;
                }

                movFreq.put(move, countDocs);
                docFreq.put(key, movFreq);
            }
            tfByMove.put(move, termFreq);
            sumTFByMove.put(move, sumTermsInMove);

            // Compute the number of utterances by move
            if (uttsyMove.containsKey(move)) {
                sumUttByMove = new Integer(uttsyMove.get(move) + 1);
            } else {
                sumUttByMove = 1;
            }
            uttsyMove.put(move, sumUttByMove);
        }

        // Compute TF-IDF for each word of each utterance
        HashMap<String, Double> move_tfidf = new HashMap<String, Double>();
        double n = 0.0;
        double tf_idf = 0.0;
        int wordsbyMove = 0;

        // n counts distinct labels, including those added by addContextualUtterances; with 4
        // labels a word found in 2 moves gets idf ln 2 ≈ 0.69, and a word found in every move gets
        // ln 1 = 0.
        n = moves.size();

        int i = 0;
        for (Object obj : allUtterancesNSW) {

            Utterance utt = null;
            List<Word> words = new ArrayList<Word>();

            if (obj instanceof Utterance) {
                utt = (Utterance) obj;
                words = utt.getSegment().getWords();
            } else {
                Paraphrase par = (Paraphrase) obj;
                utt = par.getUtterance();
                // Paraphrase words are rebuilt from stored ParWord rows, copying lexical unit, POS
                // tag and position.
                List<ParWord> parWords = parMgr.getWordsInParaphrase(par.getId());

                for (ParWord pw : parWords) {
                    Word w = new Word();

                    w.setLexicalUnit(pw.getLexicalUnit());
                    w.setPosTag(pw.getPosTag());
                    w.setPosition(pw.getPosition());

                    words.add(w);
                }
            }

            termFreq = tfByMove.get(utt.getMove());
            wordsbyMove = termFreq.size(); // total of unique words in a move
            double tf = 0.0;
            double df = 0.0;
            double idf = 0.0;

            for (Word w : words) {
                double freqbyUtts = sumTFByMove.get(utt.getMove()) / uttsyMove.get(utt.getMove());
                tf = termFreq.get(w.getContent()) / freqbyUtts;
                df = docFreq.get(w.getContent()).keySet().size();
                idf = Math.log(n / df);
                tf_idf = tf * idf;
                // The key pairs corpus index and word position: the word at position 2 of the
                // fourth corpus entry is stored as "3_2".
                tfidf.put(i + "_" + w.getPosition(), new Double(tf_idf));

                Word origWord = w;

                // Not lemmas

                if (!isLemma) {
                    // allTaggedORGUtts is indexed by the same counter as allUtterancesNSW; setUtterance
                    // appends to both together.
                    if (allTaggedORGUtts.get(i) instanceof Utterance) {
                        origWord = uttMgr.isWordInUtteranceIgnoreCase((Utterance) allTaggedORGUtts.get(i), w);
                    } else {
                        origWord = parMgr.isWordInParaphraseIgnoreCase((Paraphrase) allTaggedORGUtts.get(i), w);
                    }
                } else {
                    // Lemmas
                    if (allTaggedORGUtts.get(i) instanceof Utterance) {
                        origWord = uttMgr.isLemmaInUtteranceIgnoreCase((Utterance) allTaggedORGUtts.get(i), w);
                    } else {
                        origWord = parMgr.isLemmaInParaphraseIgnoreCase((Paraphrase) allTaggedORGUtts.get(i), w);
                    }
                }

                // Words whose content is "--" stay their own source of lemma and POS.
                if (w.getContent().equals("--")) {
                    origWord = w;
                }

                // An ESException from getEncodingName or getName is logged, and the entries for
                // that word from the failing call onward are not written.
                try {
                    if (!isLemma) {
                        // Original word or lemma
                        orgWordMap.put(i + "_" + w.getPosition(), origWord.getContent());
                    } else {
                        orgWordMap.put(i + "_" + w.getPosition(), origWord.getLemma().getEncodingName());
                    }

                    lemmaMap.put(i + "_" + w.getPosition(), origWord.getLemma().getEncodingName());
                    posMap.put(i + "_" + w.getPosition(), origWord.getPosTag().getName());
                } catch (ESException ex) {
                    Logger.getLogger(UtteranceFeatures.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            i++;
        }
    }

    /**
     * Adds the system utterances linked to the configuration's dialogue goals as extra training
     * examples. The configuration comes from the dialogue of the first corpus entry, so at least
     * one utterance whose tagged record was found must have been added through setUtterance first.
     * Each offer's move is counted with setLabel before its text is cleaned and stripped of stop
     * words. The new Utterance goes into both corpus lists, which keeps their indexes aligned.
     */
    public void addContextualUtterances(List<String> moves) {
        Utterance utt = null;
        if (allUtterancesNSW.get(0) instanceof Utterance) {
            utt = (Utterance) allUtterancesNSW.get(0);
        } else {
            Paraphrase par = (Paraphrase) allUtterancesNSW.get(0);
            utt = par.getUtterance();
        }

        Long dialconfId = utt.getDialogue().getDialogueConf().getId();
        List<HashMap<Long, String>> uttGoals = uttMgr.getUtterancesByDialGoals(dialconfId);

        for (HashMap<Long, String> map : uttGoals) {
            for (Long key : map.keySet()) {
                Utterance sysOffer = uttMgr.exist(key);
                if (sysOffer == null) {
                    continue;
                }
                String move = map.get(key);
                setLabel(move);
                String content_str = replaceChars(sysOffer.getContent());

                String contentwsw = removingStopWords(content_str);
                // The limit counts characters, not words: "oui" is kept and "ok" is skipped, after
                // its label has already been counted.
                if (contentwsw.length() <= 2) {
                    continue;
                }

                Utterance uttWSW = new Utterance(contentwsw);
                uttWSW.setMove(move);
                allUtterancesNSW.add(uttWSW);
                allTaggedORGUtts.add(uttWSW);

            }
        }

    }

    /**
     * Builds a "token:weight " string for a query from the trained counts. The query is cleaned
     * and stripped of stop words; when that leaves two tokens or fewer, the raw query is split
     * instead, without cleaning. Each non-empty token is written in order, repeats included, with
     * weight tf · (1 + ln tf) · ln(n / df), where tf is its count in the query. Example: a token
     * seen twice with n = 4 and df = 2 gives 2 · 1.693 · 0.693 ≈ 2.35.
     */
    public String extractQueryFeatures(String query) {
        HashMap<String, Double> queryTF = new HashMap<String, Double>();
        String feats = "";

        String nSWQuery = replaceChars(query);
        nSWQuery = removingStopWords(nSWQuery);
        String[] tks = nSWQuery.split("[\\s]");
        double tf = 0.0;
        double df = 0.0;
        double idf = 0.0;
        double count = 0.0;
        double n = labelCountMap.keySet().size();

        List<String> queryTks = Arrays.asList(tks);

        if (queryTks.size() <= 2) {
            tks = query.split("[\\s]");
            queryTks = Arrays.asList(tks);
        }

        for (String tk : queryTks) {
            if (tk.equals("")) {
                continue;
            }

            if (queryTF.containsKey(tk)) {
                count = queryTF.get(tk) + 1;
            } else {
                count = 1;
            }

            queryTF.put(tk, count);
        }

        for (String tk : queryTks) {
            if (tk.equals("")) {
                continue;
            }

            if (queryTF.containsKey(tk)) {
                tf = queryTF.get(tk);
            }

            df = 0.0;
            if (docFreq.containsKey(tk)) {
                df = docFreq.get(tk).keySet().size();
            }

            // Log-scaled query TF times move IDF; a token unseen in training gets weight 0.
            idf = (tf >= 1 && df > 0) ? (1 + Math.log(tf)) * Math.log(n / df) : 0;

            double tf_idf = tf * idf;

            // The weight is appended at full double precision and followed by a space, so an
            // unseen token appears as "token:0.0 ".
            feats += tk + ":" + tf_idf + " ";
        }

        return feats;
    }

    /**
     * Returns one weight per query token: (count / token total) · idf² / df, with idf = ln(n /
     * df). Tokenization and the two-token fallback match extractQueryFeatures. Example: tokens [a,
     * b, b], n = 4 and b found in one move give tf = 2/3 and idf = ln 4 ≈ 1.386, so the weight is
     * about 0.667 · 1.921 ≈ 1.28.
     */
    public double[] getParameterFrequency(String query) {
        double parameter = 0.0;
        double count = 0.0;
        double tf = 0.0;
        double df = 0.0;
        double idf = 0.0;
        double n = labelCountMap.keySet().size();
        HashMap<String, Double> queryTF = new HashMap<String, Double>();

        String nSWQuery = replaceChars(query);
        nSWQuery = removingStopWords(nSWQuery);
        String[] tks = nSWQuery.split("[\\s]");

        List<String> queryTks = Arrays.asList(tks);

        if (queryTks.size() <= 2) {
            tks = query.split("[\\s]");
            queryTks = Arrays.asList(tks);
        }

        for (String tk : queryTks) {
            if (tk.equals("")) {
                continue;
            }

            if (queryTF.containsKey(tk)) {
                count = queryTF.get(tk) + 1;
            } else {
                count = 1;
            }

            queryTF.put(tk, count);
        }

        // The array is sized from the token list including empty strings, which are skipped below
        // without advancing i, so unused trailing slots stay 0.
        double[] parameters = new double[queryTks.size()];

        int i = 0;
        for (String tk : queryTks) {

            // skip empty tokens
            if (tk.equals("")) {
                continue;
            }

            // The token total in the denominator also includes those empty strings.
            tf = queryTF.get(tk);
            tf /= queryTks.size();

            // Tokens unseen in training keep a parameter of 0.
            if (!docFreq.containsKey(tk)) {
                i++;
                continue;
            }
            df = docFreq.get(tk).keySet().size();
            // n is the number of distinct labels, as in extractQueryFeatures.
            idf = Math.log(n / df);

            parameter = tf * idf * idf / df;

            parameters[i] = parameter;

            i++;
        }

        return parameters;
    }

    /**
     * True for a fixed set of move names and for any string containing both "(" and ")", so
     * "ask(task(X))" or "inform(x)" count as moves and replaceChars leaves them intact.
     */
    public static boolean isMove(String token) {
        if (token.equals("ask(task(X))")
                || token.equals("greet")
                || token.equals("quit")
                || token.equals("ack")
                || token.equals("other")
                || token.equals("ack")
                || token.equals("yes")
                || token.equals("no")) {
            return true;
        }

        if (token.contains("(") && token.contains(")")) {
            return true;
        }

        return false;
    }

    /**
     * Wraps a space-separated move window as "SC_m1!m2_EC": "greet ack" gives "SC_greet!ack_EC",
     * and doubled spaces are skipped. An empty window gives just "SC_", while a window of blanks
     * only gives "SC__EC", because splitting it yields no tokens.
     */
    public String getContext(String window) {
        String context = "SC_";
        if (!window.isEmpty()) {
            String[] moves = window.split(("[\\s]"));

            for (int i = 0; i < moves.length; i++) {

                String m = moves[i];
                if (m.equals("")) {
                    continue;
                }
                context += m;
                if (i < moves.length - 1) {
                    context += "!";
                }
            }
            if (context.endsWith("!")) {
                context = context.substring(0, context.length() - 1);
            }
            context += "_EC";
        }

        return context;
    }

    // Manage Dialogue configuration ids and their corresponding vocabulary
    public static void setSystem(Long system) {
        // Stored for createExperiment; it does not touch the loaded configuration.
        systemId = system;
    }

    /**
     * Loads the configuration by its string id and caches its id, ArteId and TF-IDF terms in the
     * static fields. termsbyDial gets each term's lowercased encoding name, or its plain name when
     * that throws ESException.
     */
    public static void setDialConfInfo(String dialId) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialId);
        dialConfId = dConf.getId();
        dialConfStr = dConf.getArteId();
        termsByDialConf = dcMgr.getTermsByDialType(dialConfId);

        termsbyDial = new ArrayList<String>();

        for (DialConfTFIDF dctf : termsByDialConf) {
            try {
                termsbyDial.add(dctf.getLexicalUnit().getEncodingName().toLowerCase());
                // Recording happens inside the try after the name is read, so a term whose
                // encoding name fails is listed by plain name but not recorded in the experiment.
                dcMgr.createDialtfExpLu(dialexpe, dctf.getLexicalUnit());

            } catch (ESException ex) {
                termsbyDial.add(dctf.getLexicalUnit().getName().toLowerCase());

            }
        }
    }

    // same as setDialConfInfo, without recording the terms in the experiment
    public static void setDialConfInfo2(String dialId) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialId);
        dialConfId = dConf.getId();
        dialConfStr = dConf.getArteId();
        termsByDialConf = dcMgr.getTermsByDialType(dialConfId);

        termsbyDial = new ArrayList<String>();

        for (DialConfTFIDF dctf : termsByDialConf) {
            try {
                termsbyDial.add(dctf.getLexicalUnit().getEncodingName().toLowerCase());
            } catch (ESException ex) {
                termsbyDial.add(dctf.getLexicalUnit().getName().toLowerCase());
            }
        }
    }

    // Methods for query improvement
    public static String replacingUnknownWordsBySynonyms(String dialId, List words, String[] tokens, String[] lemmas, String[] postags, String synSource) {
        // Rewrites tagged input token by token so it uses the configuration's TF-IDF vocabulary,
        // logging each case in the experiment. words, tokens, lemmas and postags are parallel, so
        // words needs at least as many entries as tokens. A token is kept, replaced by "NUM", by
        // its lemma, by synonyms or by a cached correction, or dropped as a TF-IDF stop word. The
        // configuration is loaded only while dialConfId is null; if createExperiment set it first,
        // dialConfStr and termsbyDial keep whatever an earlier load left.
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

        if (dialConfId == null) {
            setDialConfInfo(dialId);
        }
        ESSemanticSpace sspace = null;
        // The semantic space is built from files named after dialConfStr on every call that uses
        // "ri" or "all", before any token is looked at.
        if (synSource.equals("ri") || synSource.equals("all")) {
            String ridocs = "/home/esuser/development/emospeech/analysis/RI/" + dialConfStr;
            String risspace = "/home/esuser/development/emospeech/analysis/RI/RIsspace" + dialConfStr + ".sspace";
            sspace = new ESSemanticSpace(ridocs, risspace);
            sspace.processGWCorpus();
        }

        String synonyms = "";

        String newInput = "";

        for (int i = 0; i < tokens.length; i++) {
            String tkn = tokens[i];

            // A NUM tag takes precedence over every other check, move names included.
            if (postags[i].equals("NUM")) {
                newInput += "NUM ";
                continue;
            }

            if (allMoves.contains(tkn)) {
                newInput += tkn + " ";
                continue;
            }

            // Tokens of at most one character and two-character elisions such as "l'" pass through
            // trimmed, without any lookup.
            if (tkn.trim().length() <= 1) {
                newInput += tkn.trim() + " ";
                continue;
            }
            // keep two-character tokens with an apostrophe as they are
            if (tkn.trim().length() == 2 && tkn.contains("'")) {
                newInput += tkn.trim() + " ";
                continue;
            }

            String normTkn = tkn.toLowerCase();

            // word not in the TFIDF vocabulary
            System.out.println(postags[i]);
            // Known tokens are kept lowercased; for an unknown token the lemma is used instead
            // when the lemma is in the vocabulary and the token is not a stop word.
            if (!dcMgr.existsTFIDF(dialConfId, normTkn)) {
                if (dcMgr.existsTFIDF(dialConfId, lemmas[i]) && !dcMgr.isStopWord(normTkn)) {
                    newInput += lemmas[i].toLowerCase().trim() + " ";
                    continue;
                } else {

                    System.out.println("unknown word detected : " + normTkn);

                    // Statistics unknown word
                    if (words.get(i) != null && words.get(i) instanceof Word) {
                        // Every token that reaches this point is logged as unknown once, whatever
                        // happens to it next.
                        dcMgr.createUnkExpWord(dialexpe, (Word) words.get(i));
                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                        dcMgr.createUnkExpWordPar(dialexpe, (ParWord) words.get(i));
                    }

                    // stop words that are neither nouns nor verbs are kept as they are
                    if (!postags[i].startsWith(PosTag.NOM_POS) && !postags[i].startsWith(PosTag.VER_POS) && dcMgr.isStopWord(normTkn)) {
                        newInput += normTkn + " ";

                        //check if it comes from tf*idf stop word
                        if (dcMgr.existsSWTFIDF(dialConfId, normTkn)) {
                            //update stats
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                        } else {
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                            }
                        }
                        continue;
                    }

                    // try to solve the issue by searching for synonyms
                    if (synSource.equals("ewn")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        // Synonym lookups receive the neighbouring tokens, with "<s>" before the
                        // first token and "</s>" after the last.
                        synonyms = synsMgr.getClosestSynSetES(dialConfId, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("dic")) {
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();
                        synonyms = synsDMgr.getClosestSynsetES(dialConfId, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("ri")) {
                        synonyms = sspace.findClosestSynonyms(termsbyDial, (i > 0) ? tokens[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("all")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                        // The sources are tried in order, each only while the result is still
                        // blank.
                        synonyms = synsMgr.getClosestSynSetES(dialConfId, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + synsDMgr.getClosestSynsetES(dialConfId, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        }

                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + sspace.findClosestSynonyms(termsbyDial, (i > 0) ? tokens[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        }
                        // adjust number of synonyms
                        synonyms = synonyms.trim().replaceAll("[\\s]+", " ");
                        String[] allsyns = synonyms.split("[\\s]");
                        List<String> allSyns = Arrays.asList(allsyns);
                        // Shuffling makes the kept subset random, so the same input can be
                        // rewritten differently from one run to the next.
                        Collections.shuffle(allSyns);

                        int numTargets = (allSyns.size() < SynSetMgr.MAX_SYNS) ? allSyns.size() : SynSetMgr.MAX_SYNS;

                        // At most MAX_SYNS entries are kept, and List.toString is flattened, so
                        // [a, b] becomes "a  b" with two spaces. A blank result splits into one
                        // empty string whose list prints as "[]", so it stays "".
                        synonyms = allSyns.isEmpty() ? "" : allSyns.subList(0, numTargets).toString().replace("[", "").replace("]", "").replaceAll(",", " ");

                    }

                    if (synonyms.trim().length() > 0) {
                        // synonyms found
                        newInput += synonyms + " ";
                        System.out.println("synonyms detected : " + synonyms);
                        // Statistics unknown word
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createUnknownWord(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createUnknownParWord(dialexpe, (ParWord) words.get(i));
                        }
                        continue;
                    }

                    // A TF-IDF stop word with no synonym is dropped, leaving only an extra space
                    // in the output.
                    if (dcMgr.existsSWTFIDF(dialConfId, normTkn)) {
                        System.out.println("removing tf*idf stop word after trying solving it without success ...");
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                        }
                        newInput += " ";
                        continue;
                    } else {
                        System.out.println("synonyms not detected !!! ");
                    }
                    // Look the word up in the Lefff lexicon and in the ill-formed word cache
                    LefffMgr lefffMgr = new LefffMgr();
                    // This method only reads the correction cache. A token absent from it and from
                    // the LefffMgr lexicon is kept as typed and logged as ill-formed; one the
                    // lexicon knows is kept and logged as other unless it is a stop word.
                    if (!toksOutDictionary.containsKey(normTkn)) {
                        if (!lefffMgr.exists(normTkn)) {
                            // Statistics
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                            }
                            newInput += normTkn + " ";
                        } else {
                            // Statistics
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                if (!dcMgr.isStopWord(normTkn)) {
                                    dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                                }
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                if (!dcMgr.isStopWord(normTkn)) {
                                    dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                                }
                            }
                            newInput += normTkn + " ";
                        }

                    } else {
                        // replace the ill-formed word by its closest term
                        newInput += toksOutDictionary.get(normTkn) + " ";
                        System.out.println("Levenshtain : " + toksOutDictionary.get(normTkn));

                        // Statistics
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                        }
                    }
                }
            } else {
                newInput += normTkn + " ";
            }
            System.out.println("changed input : " + newInput);
        }
        // Trimming removes only the outer spaces; dropped tokens and multi-word synonym
        // replacements leave inner runs of spaces.
        return newInput.trim();
    }

    /**
     * Lighter rewrite of a plain string: no tags, no lemma fallback and no statistics, and the
     * synonym lookups get the token alone, without neighbours. It loads the configuration with
     * setDialConfInfo2, which records nothing in the experiment. An unknown token with no synonym
     * is dropped when it is a TF-IDF stop word; otherwise a cached correction is used, a word
     * unknown to LefffMgr is replaced by its closest term by edit distance and cached, and any
     * other token is kept lowercased.
     */
    public static String replacingUnknownWordsBySynonyms(String dialId, String input, String synSource) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

        if (dialConfId == null) {
            setDialConfInfo2(dialId);
        }
        ESSemanticSpace sspace = null;
        if (synSource.equals("ri") || synSource.equals("all")) {
            String ridocs = "/home/esuser/development/emospeech/analysis/RI/" + dialConfStr;
            String risspace = "/home/esuser/development/emospeech/analysis/RI/RIsspace" + dialConfStr + ".sspace";
            sspace = new ESSemanticSpace(ridocs, risspace);
            sspace.processGWCorpus();
        }

        String synonyms = "";

        String newInput = "";

        // The input is split on single whitespace characters; the empty pieces left by repeated
        // spaces are skipped below.
        String tokens[] = input.split("[\\s]");

        for (String tkn : tokens) {

            if (tkn.equals("")) {
                continue;
            }

            // ignore moves!!!
            if (allMoves.contains(tkn)) {
                newInput += tkn + " ";
                continue;
            }

            if (tkn.trim().length() <= 1) {
                newInput += tkn.trim() + " ";
                continue;
            }
            // keep two-character tokens with an apostrophe as they are
            if (tkn.trim().length() == 2 && tkn.contains("'")) {
                newInput += tkn.trim() + " ";
                continue;
            }

            String normTkn = tkn.toLowerCase();

            // word not in the TFIDF vocabulary
            if (!dcMgr.existsTFIDF(dialConfId, normTkn)) {

                // try to solve the issue by searching for synonyms
                if (synSource.equals("ewn")) {
                    SynSetMgr synsMgr = new SynSetMgr();
                    synonyms = synsMgr.getClosestSynSetES(dialConfId, normTkn);
                } else if (synSource.equals("dic")) {
                    SynSetDictsMgr synsDMgr = new SynSetDictsMgr();
                    synonyms = synsDMgr.getClosestSynsetES(dialConfId, normTkn);
                } else if (synSource.equals("ri")) {
                    synonyms = sspace.findClosestSynonyms(termsbyDial, unAccent(normTkn));
                } else if (synSource.equals("all")) {
                    SynSetMgr synsMgr = new SynSetMgr();
                    SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                    synonyms = synsMgr.getClosestSynSetES(dialConfId, normTkn);
                    if (synonyms.trim().length() <= 0) {
                        synonyms += " " + synsDMgr.getClosestSynsetES(dialConfId, normTkn);
                    }

                    if (synonyms.trim().length() <= 0) {
                        synonyms += " " + sspace.findClosestSynonyms(termsbyDial, unAccent(normTkn));
                    }
                    // adjust number of synonyms
                    synonyms = synonyms.trim().replaceAll("[\\s]+", " ");
                    String[] allsyns = synonyms.split("[\\s]");
                    List<String> allSyns = Arrays.asList(allsyns);
                    Collections.shuffle(allSyns);

                    int numTargets = (allSyns.size() < SynSetMgr.MAX_SYNS) ? allSyns.size() : SynSetMgr.MAX_SYNS;

                    synonyms = allSyns.isEmpty() ? "" : allSyns.subList(0, numTargets).toString().replace("[", "").replace("]", "").replaceAll(",", " ");

                }

                if (synonyms.trim().length() > 0) {
                    // synonyms found
                    newInput += synonyms + " ";
                } else {
                    // remove word in query that comes from tf*idf stop word list
                    if (dcMgr.existsSWTFIDF(dialConfId, normTkn)) {
                        // The token is dropped entirely here, with nothing appended for it.
                        System.out.println("removing tf*idf stop word after trying solving it without success ...");
                    } else {

                        // Try to solve the word using Levenshteins
                        LefffMgr lefffMgr = new LefffMgr();
                        if (!toksOutDictionary.containsKey(normTkn)) {
                            if (!lefffMgr.exists(normTkn)) {

                                // Terms are reloaded when the list is empty, since
                                // getClosestTermsByDialType returns "" for an empty list.
                                if (termsByDialConf.isEmpty()) {
                                    termsByDialConf = dcMgr.getTermsByDialType(dialConfId);
                                }
                                String closestTerm = getClosestTermsByDialType(normTkn);

                                // With no closest term the token is kept and nothing is cached, so
                                // the next occurrence is searched again.
                                if (closestTerm.length() > 0) {
                                    toksOutDictionary.put(normTkn, closestTerm);
                                    newInput += closestTerm + " ";
                                } else {
                                    newInput += normTkn + " ";
                                }

                            } else {
                                newInput += normTkn + " ";
                            }
                        } else {
                            // replace the ill-formed word by its closest term
                            newInput += toksOutDictionary.get(normTkn) + " ";
                        }
                    }
                }

            } else {
                newInput += normTkn + " ";
            }
        }

        return newInput.trim();
    }

    // detects the dialogue configuration if it is not set yet
    public static String replacingUnknownWordsBySynonyms(String dialId, List words, String[] tokens, String[] lemmas, String[] postags, String synSource,
            List<String> vocByDial, List<String> vocLemmas, HashMap<String, String> stopWords) {
        // Same cascade as the tagged overload, but against vocabularies from the caller: vocByDial
        // replaces the TF-IDF lookups, vocLemmas goes to the synset managers, and the keys of
        // stopWords mark TF-IDF stop words. Here move names are checked before the NUM tag.
        // Statistics still go through a DialogueConfMgrImpl, and its isStopWord test still decides
        // which non-noun, non-verb tokens are kept as they are.
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

        if (dialConfId == null) {
            setDialConfInfo(dialId);
        }

        ESSemanticSpace sspace = null;
        if (synSource.equals("ri") || synSource.equals("all")) {
            String ridocs = "/home/esuser/development/emospeech/analysis/RI/" + dialConfStr;
            String risspace = "/home/esuser/development/emospeech/analysis/RI/RIsspace" + dialConfStr + ".sspace";
            sspace = new ESSemanticSpace(ridocs, risspace);
            sspace.processGWCorpus();
        }

        String synonyms = "";

        String newInput = "";

        for (int i = 0; i < tokens.length; i++) {
            String tkn = tokens[i];

            // ignore moves!!!
            if (allMoves.contains(tkn)) {
                newInput += tkn + " ";
                continue;
            }

            if (postags[i].equals("NUM")) {
                newInput += "NUM ";
                continue;
            }

            if (tkn.trim().length() <= 1) {
                newInput += tkn.trim() + " ";
                continue;
            }
            // keep two-character tokens with an apostrophe as they are
            if (tkn.trim().length() == 2 && tkn.contains("'")) {
                newInput += tkn.trim() + " ";
                continue;
            }

            String normTkn = tkn.toLowerCase();

            // word not in the dialogue vocabulary
            if (!vocByDial.contains(normTkn)) {

                if (vocByDial.contains(lemmas[i]) && !stopWords.containsKey(normTkn)) {
                    newInput += lemmas[i].toLowerCase().trim() + " ";
                } else {
                    System.out.println("unknown word detected : " + normTkn);

                    // Statistics unknown word
                    if (words.get(i) != null && words.get(i) instanceof Word) {
                        dcMgr.createUnkExpWord(dialexpe, (Word) words.get(i));
                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                        dcMgr.createUnkExpWordPar(dialexpe, (ParWord) words.get(i));
                    }

                    // stop words that are neither nouns nor verbs are kept as they are
                    if (!postags[i].startsWith(PosTag.NOM_POS) && !postags[i].startsWith(PosTag.VER_POS) && dcMgr.isStopWord(normTkn)) {
                        newInput += normTkn + " ";

                        //check if it comes from tf*idf stop word
                        if (stopWords.containsKey(normTkn)) {
                            //update stats
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                        } else {
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                            }
                        }
                        continue;
                    }

                    // try to solve the issue by searching for synonyms
                    if (synSource.equals("ewn")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        synonyms = synsMgr.getClosestSynSetES(vocByDial, vocLemmas, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("dic")) {
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();
                        synonyms = synsDMgr.getClosestSynsetES(vocByDial, vocLemmas, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("ri")) {
                        synonyms = sspace.findClosestSynonyms(vocByDial, (i > 0) ? tokens[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                    } else if (synSource.equals("all")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                        synonyms = synsMgr.getClosestSynSetES(vocByDial, vocLemmas, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + synsDMgr.getClosestSynsetES(vocByDial, vocLemmas, (i > 0) ? tokens[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        }

                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + sspace.findClosestSynonyms(vocByDial, (i > 0) ? tokens[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < tokens.length) ? tokens[i + 1] : "</s>");
                        }

                        // adjust number of synonyms
                        synonyms = synonyms.trim().replaceAll("[\\s]+", " ");
                        String[] allsyns = synonyms.split("[\\s]");
                        List<String> allSyns = Arrays.asList(allsyns);
                        Collections.shuffle(allSyns);

                        int numTargets = (allSyns.size() < SynSetMgr.MAX_SYNS) ? allSyns.size() : SynSetMgr.MAX_SYNS;
                        synonyms = allSyns.isEmpty() ? "" : allSyns.subList(0, numTargets).toString().replace("[", "").replace("]", "").replaceAll(",", " ");
                    }

                    if (synonyms.trim().length() > 0) {
                        // synonyms found
                        newInput += synonyms + " ";
                        System.out.println("synonyms found : " + synonyms);
                        // Statistics unknown word
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createUnknownWord(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createUnknownParWord(dialexpe, (ParWord) words.get(i));
                        }
                    } else {
                        if (stopWords.containsKey(normTkn)) {
                            System.out.println("removing tf*idf stop word after trying solving it without success ...");
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                            newInput += " ";
                        } else {
                            // Look the word up in the Lefff lexicon and in the ill-formed word cache
                            LefffMgr lefffMgr = new LefffMgr();
                            // Corrections come only from the cache here; no new edit-distance
                            // search is made.
                            if (!toksOutDictionary.containsKey(normTkn)) {
                                if (!lefffMgr.exists(normTkn)) {
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));

                                    }
                                    System.out.println("ill unsolved ");
                                    newInput += normTkn + " ";
                                } else {
                                    newInput += normTkn + " ";

                                    System.out.println("other unsolved ");
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                                        }
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                                        }
                                    }
                                }

                            } else {
                                // replace the ill-formed word by its closest term
                                newInput += toksOutDictionary.get(normTkn) + " ";

                                System.out.println("Levenshtain : " + toksOutDictionary.get(normTkn));
                                // Statistics
                                if (words.get(i) != null && words.get(i) instanceof Word) {
                                    dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                    dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                                }

                            }
                        }
                    }
                }

            } else {
                newInput += normTkn + " ";
            }

        }

        return newInput.trim();
    }

    /**
     * Replaces tokens outside the TF-IDF vocabulary by their closest term by edit distance,
     * caching each correction. It uses dialConfId as already set, so setDialConfInfo,
     * setDialConfInfo2 or createExperiment has to run first. Single-character tokens and move
     * names pass through; two-character elisions get no special treatment. Unlike the other
     * rewriting methods, the result is not trimmed and keeps its trailing space.
     */
    public static String solvingMisppelling(String dialId, String input) {

        String newInput = "";
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

        String tokens[] = input.split("[\\s]");

        UtteranceMgr uttMgr = new UtteranceMgr();

        for (String tkn : tokens) {
            if (tkn.equals("")) {
                continue;
            }

            // ignore moves!!!
            if (allMoves.contains(tkn)) {
                newInput += tkn + " ";
                continue;
            }

            if (tkn.trim().length() == 1) {
                newInput += tkn.trim() + " ";
                continue;
            }

            String normToken = tkn.toLowerCase();

            // Tokens in the TF-IDF vocabulary are kept; unknown ones found in the synset
            // dictionaries add nothing to the result.
            if (!dcMgr.existsTFIDF(dialConfId, normToken)) {
                // A cached correction is reused without computing any distance.
                if (!toksOutDictionary.containsKey(normToken)) {
                    if (!synsDMgr.exists(normToken)) {
                        // Try to clean ill-formed word using Levenshteins
                        if (termsByDialConf.isEmpty()) {
                            termsByDialConf = dcMgr.getTermsByDialType(dialConfId);
                        }
                        String closestTerm = getClosestTermsByDialType(normToken);

                        if (closestTerm.length() > 0) {
                            toksOutDictionary.put(normToken, closestTerm);
                            newInput += closestTerm + " ";
                        } else {
                            newInput += normToken + " ";
                        }

                    }
                } else {
                    // replace the ill-formed word by its closest term
                    newInput += toksOutDictionary.get(normToken) + " ";
                }
            } else {
                newInput += normToken + " ";
            }
        }

        return newInput;
    }

    /**
     * Picks the term of termsByDialConf nearest to unkWord by Levenshtein distance; terms are
     * keyed by lowercased encoding name, so duplicates collapse. The walk over sortedSyn takes the
     * first key's distance as reference and stops at the first key with another distance; among
     * the keys at that distance, the first one sharing unkWord's first letter wins. Any exception,
     * such as an empty unkWord failing substring(0, 1), is printed and gives "". The result is
     * lowercased and unaccented.
     */
    public static String getClosestTermsByDialType(String unkWord) {
        String closestWords = "";

        try {
            TreeMap<String, Integer> wordDistMap = new TreeMap<String, Integer>();

            if (termsByDialConf.isEmpty()) {
                return closestWords;
            }

            for (DialConfTFIDF dialtf : termsByDialConf) {
                DialConfTFIDF term = dialtf;
                String target = term.getLexicalUnit().getEncodingName().toLowerCase();

                int dist = StringUtils.getLevenshteinDistance(target, unkWord);

                wordDistMap.put(target, dist);
            }

            IntegerValueComparator bvc = new IntegerValueComparator(wordDistMap);
            TreeMap<String, Integer> sortedSyn = new TreeMap<String, Integer>(bvc);

            // for words with same distance select the one with the same first letter
            List<String> lowerWordDiff = new ArrayList<String>();

            sortedSyn.putAll(wordDistMap);
            int i = 0;
            String lowestWord = "";
            for (String key : sortedSyn.keySet()) {
                if (i == 0) {
                    lowestWord = key;
                }

                if (!wordDistMap.get(key).equals(wordDistMap.get(lowestWord))) {
                    break;
                }
                // Example: for "car", if "bar" and "cas" are both reached at distance 1, "cas" is
                // chosen because it starts with "c".
                if (key.startsWith(unkWord.substring(0, 1))) {
                    closestWords = key;
                    break;
                }
                lowerWordDiff.add(key);
                i++;
            }

            // With no tie sharing the first letter, one collected key is drawn at random, so the
            // same word can be corrected differently; the callers that cache keep their first
            // pick.
            if (closestWords.isEmpty() && !lowerWordDiff.isEmpty()) {
                Random randomVar = new Random();

                int randint = randomVar.nextInt(lowerWordDiff.size());

                closestWords = lowerWordDiff.get(randint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return unAccent(closestWords.trim().toLowerCase());
    }

    /**
     * Same selection over a vocabulary supplied by the caller, whose entries are compared as
     * given; only the returned term is lowercased and unaccented.
     */
    public static String getClosestLevenshteinTerms(List<String> vocabulary, String unkWord) {
        String closestWords = "";

        try {
            TreeMap<String, Integer> wordDistMap = new TreeMap<String, Integer>();

            if (vocabulary.isEmpty()) {
                return closestWords;
            }

            for (String target : vocabulary) {
                int dist = StringUtils.getLevenshteinDistance(target, unkWord);
                wordDistMap.put(target, dist);
            }

            IntegerValueComparator bvc = new IntegerValueComparator(wordDistMap);
            TreeMap<String, Integer> sortedSyn = new TreeMap<String, Integer>(bvc);

            // for words with same distance select the one with the same first letter
            List<String> lowerWordDiff = new ArrayList<String>();

            sortedSyn.putAll(wordDistMap);
            int i = 0;
            String lowestWord = "";
            for (String key : sortedSyn.keySet()) {
                if (i == 0) {
                    lowestWord = key;
                }

                if (!wordDistMap.get(key).equals(wordDistMap.get(lowestWord))) {
                    break;
                }
                if (key.startsWith(unkWord.substring(0, 1))) {
                    closestWords = key;
                    break;
                }
                lowerWordDiff.add(key);
                i++;
            }

            if (closestWords.isEmpty() && !lowerWordDiff.isEmpty()) {
                Random randomVar = new Random();

                int randint = randomVar.nextInt(lowerWordDiff.size());

                closestWords = lowerWordDiff.get(randint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return unAccent(closestWords.trim().toLowerCase());
    }

    // detects the dialogue configuration if it is not set yet
    public static String lexicalDisambiguation(String dialId, String synSource, List words, String[] tokens, String[] lemmas, String[] postags,
            List<String> vocByDial, List<String> vocLemmas, HashMap<String, String> stopWords) {
        // Lemma-level form of the vocabulary-list rewrite: it walks lemmas instead of tokens,
        // passes the neighbouring lemmas as context, and builds the semantic space from the
        // "_Lemmas" files. It has no move or NUM pass-through, and every lemma outside vocByDial
        // is printed as unknown before the remaining checks run.
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

        if (dialConfId == null) {
            setDialConfInfo(dialId);
        }

        ESSemanticSpace sspace = null;
        if (synSource.equals("ri") || synSource.equals("all")) {
            String ridocs = "/home/esuser/development/emospeech/analysis/RI/" + dialConfStr + "_Lemmas";
            String risspace = "/home/esuser/development/emospeech/analysis/RI/RIsspace" + dialConfStr + "_Lemmas" + ".sspace";
            sspace = new ESSemanticSpace(ridocs, risspace);
            sspace.processGWCorpus();
        }

        String synonyms = "";

        String newInput = "";

        for (int i = 0; i < lemmas.length; i++) {
            String lem = lemmas[i];

            if (lem.trim().length() <= 1) {
                newInput += lem.trim() + " ";
                continue;
            }
            // keep two-character tokens with an apostrophe as they are
            if (lem.trim().length() == 2 && lem.contains("'")) {
                newInput += lem.trim() + " ";
                continue;
            }

            String normTkn = lem.toLowerCase();

            // lemma not in the dialogue vocabulary
            if (!vocByDial.contains(normTkn)) {

                System.out.println("unknown word detected : " + normTkn);

                if (vocByDial.contains(lemmas[i]) && !stopWords.containsKey(normTkn)) {
                    newInput += lemmas[i].toLowerCase().trim() + " ";
                } else {
                    // Statistics unknown word
                    if (words.get(i) != null && words.get(i) instanceof Word) {
                        dcMgr.createUnkExpWord(dialexpe, (Word) words.get(i));
                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                        dcMgr.createUnkExpWordPar(dialexpe, (ParWord) words.get(i));
                    }

                    // stop words that are neither nouns nor verbs are kept as they are
                    if (!postags[i].startsWith(PosTag.NOM_POS) && !postags[i].startsWith(PosTag.VER_POS) && dcMgr.isStopWord(normTkn)) {
                        newInput += normTkn + " ";

                        //check if it comes from tf*idf stop word
                        if (stopWords.containsKey(normTkn)) {
                            //update stats
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                        } else {
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                            }
                        }
                        continue;
                    }

                    // try to solve the issue by searching for synonyms
                    if (synSource.equals("ewn")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        synonyms = synsMgr.getClosestSynSetES(vocByDial, vocLemmas, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("dic")) {
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();
                        synonyms = synsDMgr.getClosestSynsetES(vocByDial, vocLemmas, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("ri")) {
                        synonyms = sspace.findClosestSynonyms(vocByDial, (i > 0) ? lemmas[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("all")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                        synonyms = synsMgr.getClosestSynSetES(vocByDial, vocLemmas, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");

                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + synsDMgr.getClosestSynsetES(vocByDial, vocLemmas, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                        }

                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + sspace.findClosestSynonyms(vocByDial, (i > 0) ? lemmas[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                        }

                        // adjust number of synonyms
                        synonyms = synonyms.trim().replaceAll("[\\s]+", " ");
                        String[] allsyns = synonyms.split("[\\s]");
                        List<String> allSyns = Arrays.asList(allsyns);
                        Collections.shuffle(allSyns);

                        int numTargets = (allSyns.size() < SynSetMgr.MAX_SYNS) ? allSyns.size() : SynSetMgr.MAX_SYNS;

                        synonyms = allSyns.isEmpty() ? "" : allSyns.subList(0, numTargets).toString().replace("[", "").replace("]", "").replaceAll(",", " ");

                    }

                    if (synonyms.trim().length() > 0) {
                        // synonyms found
                        newInput += synonyms + " ";

                        // Statistics unknown word
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createUnknownWord(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createUnknownParWord(dialexpe, (ParWord) words.get(i));
                        }
                    } else {
                        if (stopWords.containsKey(normTkn)) {
                            System.out.println("removing tf*idf stop word after trying solving it without success ...");
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                            newInput += " ";
                        } else {
                            // Look the word up in the Lefff lexicon and in the ill-formed word cache
                            LefffMgr lefffMgr = new LefffMgr();
                            if (!toksOutDictionary.containsKey(normTkn)) {
                                if (!lefffMgr.exists(normTkn)) {
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                                    }
                                    newInput += normTkn + " ";
                                } else {
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                                        }
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                                        }
                                    }
                                    newInput += normTkn + " ";
                                }

                            } else {
                                // replace the ill-formed word by its closest term
                                newInput += toksOutDictionary.get(normTkn) + " ";

                                System.out.println("Levenshtain : " + toksOutDictionary.get(normTkn));
                                // Statistics
                                if (words.get(i) != null && words.get(i) instanceof Word) {
                                    dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                    dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                                }
                            }
                        }
                    }
                }

            } else {
                newInput += normTkn + " ";
            }

        }

        return newInput.trim();
    }

    /**
     * Lemma-level rewrite against the TF-IDF vocabulary, with the move and NUM pass-through of the
     * tagged token overload. In "all" mode the first lookup uses the shorter getClosestSynSetES
     * without neighbours, and a dictionary result replaces the blank value instead of being
     * appended to it.
     */
    public static String lexicalDisambiguation(String dialId, String synSource, List words, String[] tokens, String[] lemmas, String[] postags) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

        if (dialConfId == null) {
            setDialConfInfo(dialId);
        }

        ESSemanticSpace sspace = null;
        if (synSource.equals("ri") || synSource.equals("all")) {
            String ridocs = "/home/esuser/development/emospeech/analysis/RI/" + dialConfStr + "_Lemmas";
            String risspace = "/home/esuser/development/emospeech/analysis/RI/RIsspace" + dialConfStr + "_Lemmas" + ".sspace";
            sspace = new ESSemanticSpace(ridocs, risspace);
            sspace.processGWCorpus();
        }

        String synonyms = "";

        String newInput = "";

        for (int i = 0; i < lemmas.length; i++) {
            String lem = lemmas[i];
            if (allMoves.contains(lem)) {
                newInput += lem + " ";
                continue;
            }

            if (postags[i].equals("NUM")) {
                newInput += "NUM ";
                continue;
            }

            if (lem.trim().length() <= 1) {
                newInput += lem.trim() + " ";
                continue;
            }
            // keep two-character tokens with an apostrophe as they are
            if (lem.trim().length() == 2 && lem.contains("'")) {
                newInput += lem.trim() + " ";
                continue;
            }

            String normTkn = lem.toLowerCase();

            // lemma not in the TFIDF vocabulary
            if (!dcMgr.existsTFIDF(dialConfId, normTkn)) {

                if (dcMgr.existsTFIDF(dialConfId, lem) && !dcMgr.isStopWord(normTkn)) {
                    newInput += lem.toLowerCase().trim() + " ";
                } else {

                    // Statistics unknown word
                    if (words.get(i) != null && words.get(i) instanceof Word) {
                        dcMgr.createUnkExpWord(dialexpe, (Word) words.get(i));
                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                        dcMgr.createUnkExpWordPar(dialexpe, (ParWord) words.get(i));
                    }
                    // stop words that are neither nouns nor verbs are kept as they are
                    if (!postags[i].startsWith(PosTag.NOM_POS) && !postags[i].startsWith(PosTag.VER_POS) && dcMgr.isStopWord(normTkn)) {
                        newInput += normTkn + " ";

                        //check if it comes from tf*idf stop word
                        if (dcMgr.existsSWTFIDF(dialConfId, normTkn)) {
                            //update stats
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                        } else {
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                            }
                        }
                        continue;
                    }

                    // try to solve the issue by searching for synonyms
                    if (synSource.equals("ewn")) {
                        SynSetMgr synsMgr = new SynSetMgr();

                        synonyms = synsMgr.getClosestSynSetES(dialConfId, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], postags[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("dic")) {
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                        synonyms = synsDMgr.getClosestSynsetES(dialConfId, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("ri")) {
                        // The "ri" lookup searches termsbyDial, so it depends on setDialConfInfo
                        // having filled that list.
                        synonyms = sspace.findClosestSynonyms(termsbyDial, (i > 0) ? lemmas[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                    } else if (synSource.equals("all")) {
                        SynSetMgr synsMgr = new SynSetMgr();
                        SynSetDictsMgr synsDMgr = new SynSetDictsMgr();

                        synonyms = synsMgr.getClosestSynSetES(dialConfId, normTkn, lemmas[i], postags[i]);

                        if (synonyms.trim().length() <= 0) {
                            synonyms = synsDMgr.getClosestSynsetES(dialConfId, (i > 0) ? lemmas[i - 1] : "<s>", normTkn, lemmas[i], ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                        }

                        if (synonyms.trim().length() <= 0) {
                            synonyms += " " + sspace.findClosestSynonyms(termsbyDial, (i > 0) ? lemmas[i - 1] : "<s>", unAccent(normTkn), ((i + 1) < lemmas.length) ? lemmas[i + 1] : "</s>");
                        }

                        // adjust number of synonyms
                        synonyms = synonyms.trim().replaceAll("[\\s]+", " ");
                        String[] allsyns = synonyms.split("[\\s]");
                        List<String> allSyns = Arrays.asList(allsyns);
                        Collections.shuffle(allSyns);

                        int numTargets = (allSyns.size() < SynSetMgr.MAX_SYNS) ? allSyns.size() : SynSetMgr.MAX_SYNS;

                        synonyms = allSyns.isEmpty() ? "" : allSyns.subList(0, numTargets).toString().replace("[", "").replace("]", "").replaceAll(",", " ");
                    }
                    if (synonyms.trim().length() > 0) {
                        // synonyms found
                        newInput += synonyms + " ";

                        // Statistics unknown word
                        if (words.get(i) != null && words.get(i) instanceof Word) {
                            dcMgr.createUnknownWord(dialexpe, (Word) words.get(i));
                        } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                            dcMgr.createUnknownParWord(dialexpe, (ParWord) words.get(i));
                        }
                    } else {
                        if (dcMgr.existsSWTFIDF(dialConfId, normTkn)) {
                            System.out.println("removing tf*idf stop word after trying solving it without success ...");
                            if (words.get(i) != null && words.get(i) instanceof Word) {
                                dcMgr.createSWByExpWord(dialexpe, (Word) words.get(i));
                            } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                dcMgr.createSWByExpWordPar(dialexpe, (ParWord) words.get(i));
                            }
                            newInput += " ";
                        } else {
                            // Look the word up in the Lefff lexicon and in the ill-formed word cache
                            LefffMgr lefffMgr = new LefffMgr();
                            if (!toksOutDictionary.containsKey(normTkn)) {
                                if (!lefffMgr.exists(normTkn)) {
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                                    }
                                    newInput += normTkn + " ";
                                } else {
                                    if (words.get(i) != null && words.get(i) instanceof Word) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherWord(dialexpe, (Word) words.get(i));
                                        }
                                    } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                        if (!dcMgr.isStopWord(normTkn)) {
                                            dcMgr.createOtherParWord(dialexpe, (ParWord) words.get(i));
                                        }
                                    }
                                    newInput += normTkn + " ";
                                }
                            } else {
                                // replace the ill-formed word by its closest term
                                newInput += toksOutDictionary.get(normTkn) + " ";

                                System.out.println("Levenshtain : " + toksOutDictionary.get(normTkn));
                                // Statistics
                                if (words.get(i) != null && words.get(i) instanceof Word) {
                                    dcMgr.createIllformed(dialexpe, (Word) words.get(i));
                                } else if (words.get(i) != null && words.get(i) instanceof ParWord) {
                                    dcMgr.createIllformedPar(dialexpe, (ParWord) words.get(i));
                                }
                            }
                        }
                    }
                }

            } else {
                newInput += normTkn + " ";
            }

        }

        return newInput.trim();
    }

    /**
     * Returns the part of content before the earliest move name found after position 0, matched as
     * a plain substring, so "ack" inside "back" also counts. Example: "bonjour greet ack" with
     * size 17 gives "bonjour ", the text before "greet" at index 8. minIdx starts at size - 1, so
     * with no match the result is the first size - 1 characters, and size must then lie between 1
     * and content.length() + 1.
     */
    public static String detectingContext(String content, int size) {
        String context = "";

        int minIdx = size - 1;
        for (String mv : allMoves) {
            int idx = content.indexOf(mv);
            // idx > 0 ignores a move at the very start of content, as well as one that is absent.
            if (idx > 0 && idx < minIdx) {
                minIdx = idx;
            }
        }
        context = content.substring(0, minIdx);

        return context;
    }

    /**
     * Creates the experiment record for the configuration named dialtype and makes it the shared
     * dialexpe. The method code is "B" or "O" from isbalanced, then "-Le" when islemma, then "-tf"
     * when islemma and isfiltered, then "_" and synSource: balanced, lemma, filtered and "all"
     * give "B-Le-tf_all". Only dialConfId is set, not dialConfStr or the term lists.
     */
    public static DialExpe createExperiment(String dialtype, String exp, String synSource) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialtype);
        dialConfId = dConf.getId();

        String method = "";

        if (isbalanced) {
            method += "B";
        } else {
            method += "O";
        }

        if (islemma) {
            method += "-Le";

            if (isfiltered) {
                method += "-tf";
            }
        }

        method += "_" + synSource;

        dialexpe = dcMgr.createExperimentByDialConf(dialConfId, exp, systemId, method);

        // Retries with no limit until the manager returns a record.
        while (dialexpe == null) {
            dialexpe = dcMgr.createExperimentByDialConf(dialConfId, exp, systemId, method);
        }

        // Clearing the cache keeps corrections chosen during one experiment out of the next.
        toksOutDictionary.clear();

        return dialexpe;
    }

    /**
     * Writes the accuracy into the current experiment, so createExperiment has to run first.
     */
    public static void updateExpAcc(double accuracy) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        dcMgr.updateExpAccuracy(dialexpe, accuracy);
    }

    /**
     * Records one rewritten input with its predicted and gold moves under the current experiment;
     * a failure is logged and leaves trace at its previous value.
     */
    public static void createInputTrace(String input, String solved, String orType, Long orId, String predMove, String goldMove) {

        InputTraceMgr traceMgr = new InputTraceMgr();

        try {
            trace = traceMgr.createInputTrace(input, solved, dialexpe, orType, orId, predMove, goldMove);
        } catch (ESException ex) {
            Logger.getLogger(DialogueConfMgrImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores precision, recall and F1 for one label in the current experiment.
     */
    public static void createF1MeasureExp(String label, double prec, double rec, double f1) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        dcMgr.createF1MeasureinExp(dialexpe, label, prec, rec, f1);
    }

    /**
     * Runs sample strings through the regular expressions and helpers of this class, prints each
     * result, and ends with one rewrite in "all" mode.
     */
    public static void main(String[] args) {

        String xxxx = "la canciôón desesperada!? >>001 1.2 ..áèàçô ;; l'information, savez-vous «sans un« où c" + (char) 65533 + " ¨Pouvez | greet";
        String xxxz = "la canciôón desesperada!? >>001 1.2 ..áèàçô ;; l'information, savez-vous «sans un« où c" + (char) 65533 + " ¨Pouvez";
        String xxxy = xxxx.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
        String xxxk = "!?Esto es una frase. Esta es otra fase!!!! Aqui hay como mil frases?";

        String content = "Bonjour, je suis M. Jasper le directeur.";
        // Deletes every "M." in the text, wherever it occurs.
        content = content.replaceAll("M(\\.)", "");

        System.out.println(content);

        // Marks sentences: leading ! ? . are stripped, each run of them followed by any character
        // ([^$] matches anything but '$') becomes "</s><s>", the text is wrapped in "<s>" and
        // "</s>", and a newline follows each "</s>". A final mark has no character after it, so
        // "frases?" ends as "frases?</s>".
        String re = xxxk.replaceAll("^[\\!\\?\\.]+", "").replaceAll("[\\!\\?\\.]+[^$]", "</s><s>").replaceAll("^", "<s>").replaceAll("$", "</s>").replaceAll("</s>", "</s>\n");

        System.out.println("regexp: " + re);

        // Replaces a digit run with whitespace on both sides by NUM; "1.2" is left alone because
        // of the dot.
        xxxy = xxxy.replaceAll("\\s\\d+\\s", " NUM ");
        xxxy = replacingAccentsBy(xxxy, "%");
        System.out.println(xxxy);
        xxxy = replacingVowelsBy("demissioner", "_");
        System.out.println(xxxy);

        xxxx = replaceChars(xxxx);

        System.out.println(xxxx);

        String test = "xxxx | yyy";

        System.out.println(test.substring(0, test.indexOf("|")));

        // xxxx went through replaceChars, whose punctuation filter removes "|", so indexOf gives
        // -1 and notCtxt is the whole of xxxz.
        String notCtxt = xxxz.substring(0, (xxxx.indexOf("|") > 0) ? xxxx.indexOf("|") : xxxz.length());

        System.out.println(notCtxt);

        UtteranceFeatures test2 = new UtteranceFeatures();

        String unkLemma = "eté";

        System.out.println(replacingVowelsBy(unkLemma, "%"));

        String synonyms = "julie    anne    martin";

        synonyms = synonyms.replaceAll("[\\s]+", " ");

        String[] allsyns = synonyms.split("[\\s]");

        // Runs the String-input rewrite; dialConfId is still null here, so it first loads the
        // configuration with setDialConfInfo2.
        System.out.println(replacingUnknownWordsBySynonyms("02_dialogueSamir", "joystick", "all"));
    }
}
