/*
 * Looks up dictionary synonym pairs (a source word and a target word) in the synsetdicts table
 * through Hibernate, and proposes replacement words for an unknown word. Each lookup turns the
 * unknown word, and often its lemma, into a LIKE pattern and queries candidate pairs. Depending on
 * the variant, targets are restricted to a dialogue configuration, to a corpus id range or to
 * vocabulary lists given by the caller, and most variants then keep only rows whose source equals
 * the word or lemma exactly. The final choice is made in one of two ways: shuffle the candidates
 * and take up to SynSetMgr.MAX_SYNS words, or write context sentences to the shared file lm/test
 * and let LanguageModelAPI pick the best one. The methods work inside a session opened by
 * HibernateUtil.beginTransaction and released by HibernateUtil.closeSession.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.LanguageModelAPI;
import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * La classe SynSetDictsMgr représente le gestionnaire des synonymies trouvées dans le dictionnaire.
 */
public class SynSetDictsMgr {

    /**
     * la créatione de la chaîne encodeSource et encodeTarget qui représente une synonymie
     * @param encodeSource - le mot encodé source de la synonymie
     * @param encodeTarget - le mot encodé cible de la synonymie
     * @throws ESException - l'anomalie de la synonymie est déclenchée si une erreur survient lors de la création
     * @return la synonymie crée
     */
    public SynSetDicts createSynSet(String encodeSource, String encodeTarget) throws ESException {
        // Opens a transaction, saves the new pair and commits before closing the session, so the
        // row is stored once the method returns normally.
        HibernateUtil.beginTransaction();
        SynSetDicts synset = new SynSetDicts();
        synset.setEncodingSource(encodeSource);
        synset.setEncodingTarget(encodeTarget);
        HibernateUtil.getSession().save(synset);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        return synset;
    }
        
    /**
     * cette methode cherche la synonymie, entre les mot encodé souce et cible, dans la table synsetdicts
     * @param encodeSource - la chaîne encodée source
     * @param encodeTarget - la chaîne encodée cible
     * @return la synonymie cherchée si elle a étée trouvée dans la table synsetDicts
     */
    public SynSetDicts exists(String encodeSource, String encodeTarget) {
        SynSetDicts synset = null;
        //empty values are replaced by a placeholder
        try {
            // Re-reads the UTF-8 bytes as ISO-8859-1, which turns each byte into one character.
            // For example "é", two bytes in UTF-8, becomes a two-character string, and that form
            // is what the query compares.
            String notEmptyValue = encodeSource.length() == 0 ? "--" : encodeSource;
            byte bytes[] = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(bytes, "8859_1");
            notEmptyValue.replace("'", "\\'");
            String notEmptyValue1 = encodeTarget.length() == 0 ? "--" : encodeTarget;
            byte bytes1[] = notEmptyValue1.getBytes("UTF8");
            notEmptyValue1 = new String(bytes1, "8859_1");
            notEmptyValue1.replace("'", "\\'");
            // Both values are bound as named parameters and lower() is applied on both sides, so
            // the match ignores case but not accents.
            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where lower(s.source) = lower(:src) and lower(s.target) = lower(:trg)");
            query.setString("src", notEmptyValue);
            query.setString("trg", notEmptyValue1);
            List result = query.addEntity("s", SynSetDicts.class).list();
            Iterator it = result.iterator();
            // Only the first matching row is returned and any further duplicates for the same pair
            // are ignored. The session is closed on this path as well.
            if (it.hasNext()) {
                Object syns = it.next();
                synset = (SynSetDicts) syns;
                HibernateUtil.closeSession();
                return synset;
            }

        } catch (UnsupportedEncodingException ex) {
        }
        // Reached when no row matched. UTF8 and 8859_1 are standard Java charsets, so the
        // swallowed encoding exception does not arise in practice, and null then means no row was
        // found.
        HibernateUtil.closeSession();
        return synset;
    }

    /**
     * cette methode vérifie la synonymie d'un mot in connaître sa synonymie cible
     * @param encodeWord - le mot encodée
     * @return <code>true</code> si le mot encodé a des synonymes, <code>false</code> dans le cas contraire.
     */
    public boolean exists(String encodeWord) {
        try {
            // Uses the same byte re-reading as the pair lookup, so both methods compare sources in
            // the same form.
            String notEmptyValue = encodeWord.length() == 0 ? "--" : encodeWord;
            byte bytes[] = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(bytes, "8859_1");
            notEmptyValue.replace("'", "\\'");
            Session session = HibernateUtil.beginTransaction();
            // Only the source column is tested: any pair whose source equals the word, ignoring
            // case, makes the result true, whatever its target.
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where lower(s.source) = lower(:src) ");
            query.setString("src", notEmptyValue);
            List result = query.addEntity("s", SynSetDicts.class).list();
            Iterator it = result.iterator();
            if (it.hasNext()) {
                it.next();
                HibernateUtil.closeSession();
                return true;
            }

        } catch (UnsupportedEncodingException ex) {
        }
        HibernateUtil.closeSession();
        return false;
    }

    /**
     * Cette méthode retourne une séquence de mot les plus proches d'un mot inconnu
     * @param dialConf - la configuration du dialogue
     * @param unkWord - le mot inconnu
     * @return la séquence de mot les plus proches du mot inconnu
     */
    public String getClosestSynsetES(Long dialConf, String unkWord) {
        String closestWords = "";
        try {
            // vowels become LIKE wildcards so that spelling variants still match
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            // When the pattern is nothing but % signs, as for a word made only of vowels, the raw
            // word is used instead, because a pattern of only % would match every non-null source
            // in LIKE.
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");
            
            Session session = HibernateUtil.beginTransaction();
            // The source must match the pattern, and the target must be the name of a lexical
            // unit, or of that unit's lemma, that has a dialtfidf row for this dialogue
            // configuration. Both sides are lowercased for the comparison.
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where lower(s.source) like lower(:unknown)  and (lower(s.target) in (select lower(lu.name) from dialtfidf dtf, lexiunit lu where dtf.lexiunitid = lu.id and dtf.dialconfid=:dConf )  or  lower(s.target) in (select lower(le.name) from dialtfidf dtf, lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid = le.id and dtf.dialconfid=:dConf ) )");
            query.setLong("dConf", dialConf);
            query.setString("unknown", notEmptyValue);
            List result = query.addEntity("s", SynSetDicts.class).list();
            // If no synonym row is found, the method closes the Hibernate session and returns
            // the empty string.
            if (result.isEmpty()) {
                HibernateUtil.closeSession();
                return closestWords;
            }
            // Each matched row's toString, lowercased and trimmed, becomes a name for the second
            // query, so what is matched there depends on how SynSetDicts renders itself.
            List<String> criteria = new ArrayList<>();
            for (Object obj : result) {
                criteria.add(obj.toString().toLowerCase().trim());
            }
            // setParameterList expands the criteria list into both IN lists. The dialtfidf rows of
            // this configuration whose lexical unit name or lemma name is in the list are loaded
            // as DialConfTFIDF entities.
            query = session.createSQLQuery("select dtf.* from dialtfidf dtf, lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid=le.id and dtf.dialconfid=:dConf and (lu.name in (:criteria) or le.name in (:criteria))");
            query.setLong("dConf", dialConf);
            query.setParameterList("criteria", criteria);
            result = query.addEntity("dtf", DialConfTFIDF.class).list();
            // Shuffling makes the picks random among the matches. The loop then takes the first
            // min(size, SynSetMgr.MAX_SYNS) rows: if 7 rows come back and the cap is 3, three
            // random rows are used.
            Collections.shuffle(result);

            int numTargets = (result.size() < SynSetMgr.MAX_SYNS) ? result.size() : SynSetMgr.MAX_SYNS;
            for (int i = 0; i < numTargets; i++) {
                DialConfTFIDF lu = (DialConfTFIDF) result.get(i);
                // Each chosen encoding name is followed by a space, so two picks give "w1 w2 " and
                // callers receive a trailing blank.
                String target = lu.getLexicalUnit().getEncodingName();
                closestWords += target + " ";
            }
        } catch (Exception ex) {
            // Any failure, including one in the second query, is printed, and the words gathered
            // up to that point are returned.
            ex.printStackTrace();
        }
        HibernateUtil.closeSession();
        return closestWords;
    }

    /**
     * Cette méthode retourne une séquence de mot les plus proches d'un mot inconnu
     * @param dialConf - la configuration du dialogue
     * @param unkWord - le mot inconnu encodé
     * @param unkLemma - le lemme du mot inconnu
     * @return la séquence de mot les plus proches du mot inconnu
     */
    public String getClosestSynsetES(Long dialConf, String unkWord, String unkLemma) {
        String closestWords = "";
        try {
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            // The lemma gets the same vowel-wildcard treatment and all-% fallback as the word, so
            // a row can match through either pattern.
            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            Session session = HibernateUtil.beginTransaction();
            // Same dialogue-configuration restriction on targets as the single-word variant, with
            // the two source patterns joined by OR.
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where (lower(s.source) like lower(:unknown) "
                    + " or lower(s.source) like lower(:lemunk) ) and (lower(s.target) in (select lower(lu.name) from dialtfidf dtf, lexiunit lu where dtf.lexiunitid = lu.id and dtf.dialconfid=:dConf )  or  lower(s.target) in (select lower(le.name) from dialtfidf dtf, lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid = le.id and dtf.dialconfid=:dConf ) )");
            query.setLong("dConf", dialConf);
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            Random r = new Random();
            if (result.isEmpty()) {
                HibernateUtil.closeSession();
                return closestWords;
            }
            // The shuffle is applied before the exact-source filter, and the cap counts only
            // the words kept by that filter.
            Collections.shuffle(result);
            // The cap is taken from all returned rows, before filtering. Example: 5 rows, 2 of
            // them with an exact source, and a cap of 3 give 2 words.
            int numTargets = (result.size() < SynSetMgr.MAX_SYNS) ? result.size() : SynSetMgr.MAX_SYNS;
            int kept = 0;
            for (int i = 0; i < result.size() && kept < numTargets; i++) {
                SynSetDicts synsetdicts = (SynSetDicts) result.get(i);
                // Because vowels are wildcards in the LIKE pattern, a row is kept only when its
                // source, stripped of accents, equals the unknown word or its lemma ignoring case.
                String normUnk = UtteranceFeatures.unAccent(unkWord);
                String normLe = UtteranceFeatures.unAccent(unkLemma);
                if (UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                        UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normLe)){
                    String target = synsetdicts.getEncodingTarget();
                    closestWords += target + " ";
                    // kept counts only the appended targets, so the loop stops at the cap or when
                    // the rows run out.
                    kept++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HibernateUtil.closeSession();
        return closestWords;
    }


    /**
     * Cette méthode retourne une séquence de mot les plus proches d'un mot inconnu
     * @param dialConf - la configuration du dialogue
     * @param prevWord - le mot précédant le mot inconnu
     * @param unkWord - le mot inconnu encodé
     * @param unkLemma - le lemme du mot inconnu
     * @param nextWord - le mot suivant le mot inconnu
     * @return la séquence de mot les plus proches du mot inconnu
     */
    public String getClosestSynsetES(Long dialConf, String prevWord, String unkWord, String unkLemma, String nextWord) {
        String closestWords = "";
        try {
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            // Candidate rows are chosen exactly as in the three-argument dialogue variant. Here
            // they feed the language model instead of a random pick.
            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where (lower(s.source) like lower(:unknown) "
                    + " or lower(s.source) like lower(:lemunk) ) and (lower(s.target) in (select lower(lu.name) from dialtfidf dtf, lexiunit lu where dtf.lexiunitid = lu.id and dtf.dialconfid=:dConf )  or  lower(s.target) in (select lower(le.name) from dialtfidf dtf, lexiunit lu, lemma le where dtf.lexiunitid = lu.id and lu.lemmaid = le.id and dtf.dialconfid=:dConf ) )");
            query.setLong("dConf", dialConf);
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            if (result.isEmpty()) {
                return closestWords;
            }
            try {
                // candidate sentences are written to a file and ranked by the language model
                OutputStreamWriter testFile = new OutputStreamWriter(
                        new FileOutputStream(new File("lm/test")), "UTF8");                
                for (Object obj : result) {
                    SynSetDicts synsetdicts = (SynSetDicts) obj;
                    String normUnk = UtteranceFeatures.unAccent(unkWord);
                    String normLe = UtteranceFeatures.unAccent(unkLemma);
                    if (UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                            UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normLe))
                    {
                        // Each exact-source target becomes one line "prev target next", for
                        // example "je cède pour". Targets are trimmed, but repeated targets are
                        // not removed.
                        testFile.append(prevWord.trim()+" "+synsetdicts.getEncodingTarget().trim()+" "+nextWord.trim()+"\n");
                    }
                }
                testFile.flush();
                testFile.close();
                LanguageModelAPI lmAp=new LanguageModelAPI();

                // getBest is given the file path. Its result is cut from just after the first
                // prevWord up to the last nextWord: for "je cède pour" with prev "je" and next
                // "pour", the cut is " cède ", which becomes "cède" once trimmed.
                closestWords = lmAp.getBest("lm/test");
                if (closestWords.length() > 0) {
                    closestWords = closestWords.substring(
                            closestWords.indexOf(prevWord)+prevWord.length(),
                            closestWords.lastIndexOf(nextWord));
                }
                HibernateUtil.closeSession();
                return closestWords.trim();
            } catch(Exception ex) {
                // If the cut throws, closestWords still holds the whole getBest result, and it is
                // returned untrimmed. A failure before getBest returns the empty string.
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
     * Proposes synonyms of an unknown word limited to a vocabulary given by the caller, not to
     * database tables. Pairs whose source matches the word or lemma are fetched, and their targets
     * are mapped back to vocabulary spellings. Returns up to SynSetMgr.MAX_SYNS distinct words in
     * random order, each followed by a space, or an empty string.
     */
    public String getClosestSynsetES(List<String> vocabulary, List<String> vocLemmas,
                                     String unkWord, String unkLemma) {
        String closestWords = "";
        HashMap<String,String> criteria = new HashMap<String,String>();
        HashMap<String,String> critLe = new HashMap<String,String>();
        for (int i=0; i<vocabulary.size(); i++) {
            // Keys are unaccented, lowercased forms and values are the original spellings, so a
            // target is compared in accent-free form and reported with its vocabulary spelling.
            String qWord = UtteranceFeatures.unAccent(vocabulary.get(i));
            if (!criteria.containsKey(qWord))
                criteria.put(qWord.toLowerCase(), vocabulary.get(i));
        }
        // Lemma keys are filled the same way, but each value is taken from vocabulary at the same
        // index. The lists are walked in parallel, so vocLemmas must not be longer than
        // vocabulary.
        for (int i=0; i<vocLemmas.size(); i++) {
            String qWord = UtteranceFeatures.unAccent(vocLemmas.get(i));
            if (!critLe.containsKey(qWord))
                critLe.put(qWord.toLowerCase(), vocabulary.get(i));
        }
        try {

            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            Session session = HibernateUtil.beginTransaction();
            // There is no table restriction here: only the source patterns filter the rows, and
            // the vocabulary maps do the rest.
            SQLQuery query = session.createSQLQuery(
                "select s.* from synsetdicts s where ( lower(s.source) like " +
                "lower(:unknown) " + " or lower(s.source) like lower(:lemunk) )");
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            HashMap<String,String> candidates = new HashMap<String,String>();
            for (Object obj : result) {
                SynSetDicts syn = (SynSetDicts) obj;
                String normUnk = UtteranceFeatures.unAccent(unkWord);
                String normLe = UtteranceFeatures.unAccent(unkLemma);
                if (UtteranceFeatures.unAccent(syn.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                        UtteranceFeatures.unAccent(syn.getEncodingSource()).equalsIgnoreCase(normLe)){
                    // Only the target is unaccented before the map lookups.
                    String target = UtteranceFeatures.unAccent(syn.getEncodingTarget());
                    // Surface-word keys are checked before lemma keys. Using the spelling as both
                    // key and value makes the map behave as a set, so two targets that map to the
                    // same vocabulary word yield one candidate.
                    if (criteria.containsKey(target)) {
                        candidates.put(criteria.get(target), criteria.get(target));
                    }
                    else {
                        if (critLe.containsKey(target)) {
                            candidates.put(critLe.get(target), critLe.get(target));
                        }
                    }
                }
            }
            if (candidates.isEmpty())
                return closestWords;

            // The candidate spellings are shuffled and the first min(count, SynSetMgr.MAX_SYNS)
            // are joined. With 2 candidates and a cap of 2 or more, both are returned in random
            // order.
            int numTargets = (candidates.size() < SynSetMgr.MAX_SYNS) ? candidates.size() : SynSetMgr.MAX_SYNS;
            List<String> candVals = new ArrayList(candidates.values());
            Collections.shuffle(candVals);
            for (int i = 0; i < numTargets; i++) {
                String target = candVals.get(i);
                closestWords += target + " ";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HibernateUtil.closeSession();
        return closestWords;
    }


    /**
     * Runs the same vocabulary-restricted candidate search as the four-argument list method. The
     * distinct candidates are then ranked in context by the language model through lm/test, and
     * one best word is returned, trimmed, instead of a random selection.
     */
    public String getClosestSynsetES(List<String> vocabulary, List<String> vocLemmas,
            String prevWord, String unkWord, String unkLemma, String nextWord) {
        String closestWords = "";
        HashMap<String,String> criteria = new HashMap<String,String>();
        HashMap<String,String> critLe = new HashMap<String,String>();
        for (int i=0; i<vocabulary.size(); i++) {
            String qWord = UtteranceFeatures.unAccent(vocabulary.get(i));
            if (!criteria.containsKey(qWord))
                criteria.put(qWord.toLowerCase(), vocabulary.get(i));
        }
        for (int i=0; i<vocLemmas.size(); i++) {
            String qWord = UtteranceFeatures.unAccent(vocLemmas.get(i));
            if (!critLe.containsKey(qWord))
                critLe.put(qWord.toLowerCase(), vocabulary.get(i));
        }
        try {

            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery(
                "select s.* from synsetdicts s where ( lower(s.source) like " +
                "lower(:unknown) " + " or lower(s.source) like lower(:lemunk) )");
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            HashMap<String,String> candidates = new HashMap<String,String>();
            for (Object obj : result) {
                SynSetDicts syn = (SynSetDicts) obj;
                String normUnk = UtteranceFeatures.unAccent(unkWord);
                String normLe = UtteranceFeatures.unAccent(unkLemma);
                if (UtteranceFeatures.unAccent(syn.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                        UtteranceFeatures.unAccent(syn.getEncodingSource()).equalsIgnoreCase(normLe)){
                    String target = UtteranceFeatures.unAccent(syn.getEncodingTarget());
                    if (criteria.containsKey(target))
                        candidates.put(criteria.get(target), criteria.get(target));
                    else {
                        if (critLe.containsKey(target))
                            candidates.put(critLe.get(target), critLe.get(target));
                    }
                }
            }
            if (candidates.isEmpty())
                return closestWords;

            try {
                OutputStreamWriter testFile = new OutputStreamWriter(
                        new FileOutputStream(new File("lm/test")), "UTF8");
                // Writes one line "prev candidate next" per distinct candidate. HashMap key order
                // is unspecified, so the line order in the file carries no meaning.
                for (String str : candidates.keySet()) {
                    testFile.append(prevWord.trim()+" "+str.trim()+" "+nextWord.trim()+"\n");
                }
                testFile.flush();
                testFile.close();
                LanguageModelAPI lmAp=new LanguageModelAPI();

                // The best line is cut between the first prevWord and the last nextWord, as in the
                // dialogue context variant.
                closestWords = lmAp.getBest("lm/test");
                if (closestWords.length() > 0) {
                    closestWords = closestWords.substring(
                            closestWords.indexOf(prevWord)+prevWord.length(),
                            closestWords.lastIndexOf(nextWord));
                }
                HibernateUtil.closeSession();
                return closestWords.trim();
            } catch(Exception ex) {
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
     * Corpus-wide lookup with no dialogue configuration: targets must be names of lexical units
     * whose id is at most ESConstants.CORPUSLU_SIZE, or names of their lemmas. Picks up to
     * SynSetMgr.MAX_SYNS exact-source targets at random and returns them space-separated, or an
     * empty string.
     */
    public String getClosestSynsetES(String unkWord, String unkLemma) {
        String closestWords = "";
        try {
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where (lower(s.source) like lower(:unknown) "
                    + " or lower(s.source) like lower(:lemunk) ) and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize )  or  lower(s.target) in (select lower(le.name) from lexiunit lu, lemma le where lu.lemmaid = le.id and lu.id<=:lucsize ) )");
            // One bound value is bound once and used in both subqueries.
            query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            if (result.isEmpty())
                return closestWords;
            // As in the dialogue variant, the shuffle happens before the exact-source check,
            // and the cap counts only the words kept by that check.
            Collections.shuffle(result);
            int numTargets = (result.size() < SynSetMgr.MAX_SYNS) ? result.size() : SynSetMgr.MAX_SYNS;
            int kept = 0;
            // Stops at the cap or at the end of the shuffled rows, whichever comes first, as in
            // the dialogue variant.
            for (int i = 0; i < result.size() && kept < numTargets; i++) {
                SynSetDicts synsetdicts = (SynSetDicts) result.get(i);
                String normUnk = UtteranceFeatures.unAccent(unkWord);
                String normLe = UtteranceFeatures.unAccent(unkLemma);
                if (UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                        UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normLe)){
                    String target = synsetdicts.getEncodingTarget();
                    closestWords += target + " ";
                    kept++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HibernateUtil.closeSession();
        return closestWords;
    }

    /**
     * Left-context form of the corpus-wide lookup: each exact-source target is written after
     * prevWord to lm/test, the language model picks the best line, and the text after prevWord is
     * returned trimmed.
     */
    public String getClosestSynsetES(String prevWord, String unkWord, String unkLemma) {
        String closestWords = "";
        try {
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where (lower(s.source) like lower(:unknown) "
                    + " or lower(s.source) like lower(:lemunk) ) and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize )  or  lower(s.target) in (select lower(le.name) from lexiunit lu, lemma le where lu.lemmaid = le.id and lu.id<=:lucsize ) )");
            query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            if (result.isEmpty()) {
                return closestWords;
            }
            try {
                OutputStreamWriter testFile = new OutputStreamWriter(
                        new FileOutputStream(new File("lm/test")), "UTF8");
                for (Object obj : result) {
                    SynSetDicts synsetdicts = (SynSetDicts) obj;
                    String normUnk = UtteranceFeatures.unAccent(unkWord);
                    String normLe = UtteranceFeatures.unAccent(unkLemma);
                    if (UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                            UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normLe))
                    {
                        // Lines hold "prev target" only, with no right context.
                        testFile.append(prevWord.trim()+" "+synsetdicts.getEncodingTarget().trim()+"\n");
                    }
                }
                testFile.flush();
                testFile.close();
                LanguageModelAPI lmAp = new LanguageModelAPI();
                closestWords = lmAp.getBest("lm/test");
                if (closestWords.length() > 0) {
                    // Only the start is cut, and everything after the first prevWord is kept. For
                    // "pour esquisser" with prev "pour" this gives " esquisser", which is trimmed
                    // on return.
                    closestWords = closestWords.substring(closestWords.indexOf(prevWord)+prevWord.length());
                }
                HibernateUtil.closeSession();
                return closestWords.trim();
            } catch(Exception ex) {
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
     * Corpus-wide lookup ranked with both neighbours: candidate lines "prev target next" go to
     * lm/test, and the text between the neighbours in the best line is returned.
     */
    public String getClosestSynsetES(String prevWord, String unkWord, String unkLemma, String nextWord) {
        String closestWords = "";
        try {
            String unkQueryWord = UtteranceFeatures.replacingVowelsBy(unkWord, "%");
            if (unkQueryWord.replaceAll("%", "").length() == 0)
                    unkQueryWord=unkWord;
            String notEmptyValue = unkQueryWord.length() == 0 ? "--" : unkQueryWord;
            notEmptyValue.replace("'", "\\'");

            String unkLemmaQuery = UtteranceFeatures.replacingVowelsBy(unkLemma, "%");
            if (unkLemmaQuery.replaceAll("%", "").length() == 0)
                    unkLemmaQuery=unkLemma;
            String notEmptyLemma = unkLemmaQuery.length() == 0 ? "--" : unkLemmaQuery;
            notEmptyLemma.replace("'", "\\'");

            // Prints the inputs to standard output on every call.
            System.out.println("SynSetDictsMgr unkWord: "+unkWord+" unkLemma: "+unkLemma+" prev: "+prevWord+" next: "+nextWord);
            Session session = HibernateUtil.beginTransaction();
            SQLQuery query = session.createSQLQuery("select s.* from synsetdicts s where (lower(s.source) like lower(:unknown) "
                    + " or lower(s.source) like lower(:lemunk) ) and (lower(s.target) in (select lower(lu.name) from lexiunit lu where lu.id<=:lucsize )  or  lower(s.target) in (select lower(le.name) from lexiunit lu, lemma le where lu.lemmaid = le.id and lu.id<=:lucsize ) )");
            query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
            query.setString("unknown", notEmptyValue);
            query.setString("lemunk", notEmptyLemma);
            List result = query.addEntity("s", SynSetDicts.class).list();
            if (result.isEmpty()) {
                return closestWords;
            }
            try {
                OutputStreamWriter testFile = new OutputStreamWriter(
                        new FileOutputStream(new File("lm/test")), "UTF8");
                for (Object obj : result) {
                    SynSetDicts synsetdicts = (SynSetDicts) obj;
                    String normUnk = UtteranceFeatures.unAccent(unkWord);
                    String normLe = UtteranceFeatures.unAccent(unkLemma);
                    if (UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normUnk) ||
                            UtteranceFeatures.unAccent(synsetdicts.getEncodingSource()).equalsIgnoreCase(normLe))
                    {
                        testFile.append(prevWord.trim()+" "+synsetdicts.getEncodingTarget().trim()+" "+nextWord.trim()+"\n");
                    }
                }
                testFile.flush();
                testFile.close();
                LanguageModelAPI lmAp = new LanguageModelAPI();
                closestWords = lmAp.getBest("lm/test");
                if (closestWords.length() > 0) {
                    // Keeps the text between the first prevWord and the last nextWord of the best
                    // line.
                    closestWords = closestWords.substring(closestWords.indexOf(prevWord)+prevWord.length(),
                           closestWords.lastIndexOf(nextWord));
                }
                HibernateUtil.closeSession();
                return closestWords.trim();
            } catch(Exception ex) {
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
     * Manual check that runs three lookups against the configured database. The vocabulary and
     * lemma lists are parallel, entry for entry.
     */
    public static void main(String args[]) {        
        SynSetDictsMgr syn = new SynSetDictsMgr();
        List<String> vocab = new ArrayList<String>();
        List<String> vocabL = new ArrayList<String>();
        vocab.add("negligence");
        vocab.add("dévêtissement");
        vocab.add("désertè");
        vocab.add("abandonner");
        vocabL.add("negliger");
        vocabL.add("dévêtir");
        vocabL.add("désertèr");
        vocabL.add("abandonner");
        System.out.println("synonyms found : "+syn.getClosestSynsetES(vocab, vocabL, "demissionnons", "demissionner"));
        // A Long configuration id plus two strings selects the dialogue overload, which filters on
        // exact source and picks at random.
        System.out.println("synonyms found : "+syn.getClosestSynsetES(new Long(3), "cedons", "ceder"));
        // Three strings select the prevWord, unkWord, unkLemma overload, so this call writes
        // lm/test and needs the language model.
        System.out.println("synonyms found : "+syn.getClosestSynsetES("pour", "esquisser", "esquisser"));
    }

}
