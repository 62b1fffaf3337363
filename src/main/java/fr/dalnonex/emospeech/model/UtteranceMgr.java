/*
 * Stores and reads the utterances of recorded dialogues through Hibernate: it writes new
 * utterances together with their tagged words, re-tags the words of existing utterances, and
 * queries utterances and the links between player and system utterances. The write paths split
 * text with a Tagger and then handle each word in turn. For every word they reuse or insert the
 * matching Lemma, LexicalUnit and PosTag rows before saving a Word row tied to the utterance.
 * Query methods either return fresh lists and maps or, in the loader methods, refill the shared
 * collections (ordered list, id map, content-to-move and content-to-dialogue maps, per-move groups
 * and per-move totals), which callers read through the getters, so those getters reflect whichever
 * loader ran last. Most methods begin a transaction on the HibernateUtil session and close that
 * session before returning, while dependency trees per utterance are kept in memory only.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.domain.OutputLexiconDB;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class UtteranceMgr {

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * getCurrentUtterance returns null.
     */
    private Utterance currentUtterance;
    /**
     * Serves two roles: it is the prefix of the corpus ids built in createUtterance and
     * createWordsInUtterance (for example "u13"), and it is the alias passed to addEntity, where
     * it has to equal the "u" alias that the native SQL queries give the utterance table. Changing
     * the value therefore affects both the corpus ids and the entity mapping of those queries.
     */
    public static final String UTTERANCESEQID = "u";
    /**
     * Maps a dialogue id to the counter that createUtterance recorded the first time it met that
     * dialogue; the number of entries seeds the counter for a dialogue that has no stored
     * utterances yet.
     */
    private HashMap<Long, Integer> dialUSeq;
    /**
     * Dependency trees held in memory, keyed by the utterance object, so lookups depend on
     * Utterance's equals and hashCode.
     */
    private HashMap<Utterance, DependencyTree> uttdepTree;
    /**
     * Utterance id to utterance, refilled by each loader method; a repeated id keeps the last
     * utterance put.
     */
    private HashMap<Long, Utterance> trainUtterances;
    /**
     * The loaded utterances in query order; the loaders that start from linked utterances and the
     * move-based loaders neither clear nor fill it.
     */
    private List<Utterance> trainUtterList;
    /**
     * Trimmed utterance text to move. Utterances with the same text collapse into one entry, and
     * the one that comes last in query order wins. getAllSysUtterances fills it with system
     * utterances.
     */
    private HashMap<String, String> playerUttMoveMap;
    /**
     * Trimmed utterance text to its dialogue, collapsing equal texts in the same way as the move
     * map.
     */
    private HashMap<String, Dialogue> playerUttDialMap;
    /**
     * Move to a map of utterance id to utterance, holding the utterances of each move that the
     * last full loader read.
     */
    private HashMap<String, HashMap<Long, Utterance>> dataGroupedByMove;
    /**
     * Move to the number of matching utterance ids, as counted by a separate count query and not
     * by counting the loaded rows.
     */
    private HashMap<String, Integer> totalByMove;

    /**
     * All shared collections are created here; the loader methods and the collection getters need
     * an instance built with this constructor.
     */
    public UtteranceMgr() {
        this.dialUSeq = new HashMap<Long, Integer>();
        this.uttdepTree = new HashMap<Utterance, DependencyTree>();
        this.playerUttMoveMap = new HashMap<String, String>();
        this.playerUttDialMap = new HashMap<String, Dialogue>();
        this.trainUtterances = new HashMap<Long, Utterance>();
        this.trainUtterList = new ArrayList<Utterance>();
        this.dataGroupedByMove = new HashMap<String, HashMap<Long, Utterance>>();
        this.totalByMove = new HashMap<String, Integer>();

    }

    /**
     * Only dialUSeq and uttdepTree are created, so the first clear() of any loader method on such
     * an instance throws NullPointerException.
     */
    public UtteranceMgr(Utterance utterance) {
        this.currentUtterance = utterance;
        this.dialUSeq = new HashMap<Long, Integer>();
        this.uttdepTree = new HashMap<Utterance, DependencyTree>();
    }

    /**
     * This method saves to the database a speaker's utterance from a dialogue.
     * For each word in the utterance it calls the tagger to obtain its
     * Lemma/Part-of-Speech features. The Lemma and Part-of-Speech are saved in
     * the database
     * 
     * @param dialogue
     * @param speaker
     * @param start
     * @param end
     * @param content
     * @param move
     * @return
     * @throws fr.dalnonex.emospeech.util.exception.ESException
     */
    public Utterance createUtterance(Dialogue dialogue, Speaker speaker,
            TimeLine start, TimeLine end, String content, String move)
            throws ESException {

        Query query;
        // The start and end TimeLine rows are saved and committed in a first transaction of their
        // own before the utterance refers to them.
        Session session = HibernateUtil.beginTransaction();
        Utterance utterance = new Utterance();
        utterance.setDialogue(dialogue);
        HibernateUtil.getSession().save(start);
        HibernateUtil.getSession().save(end);
        HibernateUtil.commitTransaction();
        HibernateUtil.beginTransaction();
        utterance.setTime(start, end);

        utterance.setSpeaker(speaker);
        // When move is null the utterance keeps whatever move a new Utterance has by default.
        if (move != null) {
            utterance.setMove(move);
        }

        String corpusid = UtteranceMgr.UTTERANCESEQID;
        // The utterances of this dialogue come back ordered by id, so the last element carries the
        // most recent corpus id.
        List<Utterance> utts = getUtterancesByDialogue(dialogue.getDialogueId());
        // getUtterancesByDialogue closes the session, so a transaction is begun again before the
        // utterance is saved.
        HibernateUtil.beginTransaction();
        // This default applies only when the dialogue has no stored utterance: it is the number of
        // dialogues already recorded in dialUSeq. For example, with an empty map the first
        // utterance gets "u0", and with two dialogues recorded it gets "u2".
        Integer utteranceCounter = this.dialUSeq.size();
        if (!utts.isEmpty()) {
            // Strips the prefix from the last corpus id and adds one, so "u12" gives 12 and then
            // "u13". The last id must be the prefix followed by digits, or parseInt throws
            // NumberFormatException.
            String uStrId = utts.get(utts.size() - 1).getCorpusId(); // last
                                                                     // utterance
                                                                     // id
            uStrId = uStrId.substring(corpusid.length());
            utteranceCounter = Integer.parseInt(uStrId) + 1;
        }
        // Only the first counter seen for a dialogue is kept; later calls leave the entry alone,
        // and the id actually used always comes from the stored utterances when any exist.
        if (!this.dialUSeq.containsKey(dialogue.getDialogueId())) {
            this.dialUSeq.put(dialogue.getDialogueId(), utteranceCounter);
        }
        corpusid = corpusid + utteranceCounter;
        utterance.setCorpusId(corpusid);

        // The utterance row is saved before any Word row, so that each word can refer to it.
        HibernateUtil.getSession().save(utterance);

        // The text is split into a throwaway utterance whose segment the tagger annotates. Only
        // the lemma, lexical unit, POS tag and position of its words are carried into stored rows.
        Utterance tmpUtter = new Utterance(content);
        Logger
                .getLogger(UtteranceMgr.class.getName())
                .info("words in utterance: ");
        Tagger tagger = new Tagger();
        tagger.computePOStags(tmpUtter.getSegment());
        Logger.getLogger(UtteranceMgr.class.getName()).info(
                "after the treetagger");
        byte[] valueBytes;
        // For each tagged word the lemma, the lexical unit and the POS tag are each resolved to an
        // existing row or inserted, and then one Word row is written.
        for (Word tword : tmpUtter.getSegment().getWords()) {

            // Each word starts its own transaction, and session is reassigned so that the queries
            // below run on it.
            session = HibernateUtil.beginTransaction();
            Lemma lemma = tword.getLemma();
            try {
                // A lemma with an empty name is looked up under "--".
                String notEmptyValue = lemma.getName().length() == 0 ? "--"
                        : tword.getLemma().getName();
                // The lookup key is the name's UTF-8 bytes read back as ISO-8859-1, one character
                // per byte. For example, "é" takes two UTF-8 bytes and becomes two characters, so
                // the query compares the stored names with this per-byte form and not with the
                // original text.
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                query = session.createQuery("from Lemma where name = :lemma");
                query.setString("lemma", notEmptyValue);
                // If no row matches, the tagger's lemma is saved with its encoding name set to its
                // plain name. It is committed at once so that the row exists before later words
                // are handled; otherwise the first stored row replaces the tagger's object.
                if (query.list().isEmpty()) {
                    String cleanLemma = lemma.getName();
                    lemma.setEncodingName(cleanLemma);
                    HibernateUtil.getSession().save(lemma);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lemma = (Lemma) query.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            // The lexical unit is resolved with the same byte conversion and "--" fallback as the
            // lemma. Only a newly saved lexical unit is linked to the lemma resolved above; an
            // existing one keeps its stored lemma.
            LexicalUnit lu = tword.getLexicalUnit();
            try {
                String notEmptyValue = lu.getName().length() == 0 ? "--" : lu
                        .getName();
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                Query query2 = session
                        .createQuery("from LexicalUnit where name = :lu");
                query2.setString("lu", notEmptyValue);
                if (query2.list().isEmpty()) {
                    lu.setLemma(lemma);
                    lu.setEncodingName(lu.getName());
                    HibernateUtil.getSession().save(lu);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lu = (LexicalUnit) query2.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            // POS tags are matched on their plain name, with no byte conversion; an unknown tag is
            // saved and committed.
            PosTag pos = tword.getPosTag();
            Query query3 = session
                    .createQuery("from PosTag where name = :pos");
            query3.setString("pos", pos.getName());
            if (query3.list().isEmpty()) {
                HibernateUtil.getSession().save(pos);
                HibernateUtil.commitTransaction();
                session = HibernateUtil.beginTransaction();
            } else {
                pos = (PosTag) query3.list().get(0);
            }
            // Ends the lookup transaction of this word so that the Word row is written in a fresh
            // one.
            HibernateUtil.commitTransaction();

            session = HibernateUtil.beginTransaction();

            // The new Word row ties the resolved lexical unit and POS tag to the saved utterance,
            // at the position the tagger assigned.
            Word word = new Word();
            word.setLexicalUnit(lu);
            word.setPosition(tword.getPosition());
            word.setPosTag(pos);
            word.setUtterance(utterance);
            HibernateUtil.getSession().save(word);
            HibernateUtil.commitTransaction();
            session = HibernateUtil.beginTransaction();

        }
        // Commits the transaction begun at the end of the last word, or the one begun before the
        // utterance was saved when the text yields no words; the returned utterance is then
        // outside any open session.
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        return utterance;
    }

    /**
     * Create the words in an utterance from a dialogue. It also calls the
     * tagger
     * 
     * @param utterance
     * @param order
     * @param content
     * @return
     * @throws fr.dalnonex.emospeech.util.exception.ESException
     */
    public Utterance createWordsInUtterance(Utterance utterance, int order,
            String content) throws ESException {
        Session session = HibernateUtil.beginTransaction();
        // The corpus id comes straight from the caller: order 7 gives "u7". Nothing checks it
        // against the dialogue's other utterances.
        String corpusid = UtteranceMgr.UTTERANCESEQID + order;
        utterance.setCorpusId(corpusid);
        // update attaches the caller's utterance to this session so that its new corpus id is
        // written.
        HibernateUtil.getSession().update(utterance);
        byte[] valueBytes;

        Utterance tmpUtter = new Utterance(content);
        Tagger tagger = new Tagger();
        Logger.getLogger(UtteranceMgr.class.getName()).info(
                "after the treetagger");
        // The words are tagged and stored exactly as in createUtterance: lemma, then lexical unit,
        // then POS tag, then one Word row per tagged word.
        tagger.computePOStags(tmpUtter.getSegment());
        for (Word tword : tmpUtter.getSegment().getWords()) {

            // One transaction per word, reassigned to session so that the lookups use it.
            session = HibernateUtil.beginTransaction();
            Lemma lemma = tword.getLemma();
            try {
                String notEmptyValue = lemma.getName().length() == 0 ? "--"
                        : tword.getLemma().getName();
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                Query query = session
                        .createQuery("from Lemma where name = :lemma");
                query.setString("lemma", notEmptyValue);
                // A lemma with no match is saved and committed before the next lookup; a match
                // replaces the tagger's object with the stored row.
                if (query.list().isEmpty()) {
                    String cleanLemma = lemma.getName();
                    lemma.setEncodingName(cleanLemma);
                    HibernateUtil.getSession().save(lemma);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lemma = (Lemma) query.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            // The lexical unit is looked up by its converted name, and a new one is linked to the
            // lemma resolved just above before it is saved.
            LexicalUnit lu = tword.getLexicalUnit();
            try {
                String notEmptyValue = lu.getName().length() == 0 ? "--" : lu
                        .getName();
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                Query query = session
                        .createQuery("from LexicalUnit where name = :lu");
                query.setString("lu", notEmptyValue);
                if (query.list().isEmpty()) {
                    lu.setLemma(lemma);
                    lu.setEncodingName(lu.getName());
                    HibernateUtil.getSession().save(lu);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lu = (LexicalUnit) query.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            // The POS tag is matched on its plain name and inserted when it is missing.
            PosTag pos = tword.getPosTag();
            Query query2 = session
                    .createQuery("from PosTag where name = :pos");
            query2.setString("pos", pos.getName());
            if (query2.list().isEmpty()) {
                HibernateUtil.getSession().save(pos);
                HibernateUtil.commitTransaction();
                session = HibernateUtil.beginTransaction();
            } else {
                pos = (PosTag) query2.list().get(0);
            }
            HibernateUtil.commitTransaction();

            session = HibernateUtil.beginTransaction();

            // Each Word row records the tagger position, the resolved lexical unit and tag, and
            // the updated utterance.
            Word word = new Word();
            word.setLexicalUnit(lu);
            word.setPosition(tword.getPosition());
            word.setPosTag(pos);
            word.setUtterance(utterance);
            HibernateUtil.getSession().save(word);
            HibernateUtil.commitTransaction();
            session = HibernateUtil.beginTransaction();

        }
        // Commits the last open transaction and closes the session; the tagger is released only
        // after the words are written.
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        tagger.destroy();
        return utterance;
    }

    /**
     * Create the words in an utterance from a dialogue. It also calls the
     * tagger
     * 
     * @param utterance
     * @param content
     * @return
     * @throws fr.dalnonex.emospeech.util.exception.ESException
     */
    public Utterance createWordsInUtterance(Utterance utterance, String content)
            throws ESException {
        // Unlike the overload with an order, this one leaves the corpus id untouched and only
        // attaches the utterance to the session so that its words can refer to it.
        Session session = HibernateUtil.beginTransaction();
        HibernateUtil.getSession().update(utterance);
        byte[] valueBytes;

        Utterance tmpUtter = new Utterance(content);
        Tagger tagger = new Tagger();
        Logger.getLogger(UtteranceMgr.class.getName()).info(
                "after the treetagger");
        // Tags the given text and then stores each word with the same lemma, lexical unit, POS tag
        // and Word steps as createUtterance.
        tagger.computePOStags(tmpUtter.getSegment());
        for (Word tword : tmpUtter.getSegment().getWords()) {

            session = HibernateUtil.beginTransaction();
            Lemma lemma = tword.getLemma();
            try {
                // An empty lemma name is looked up as "--"; the key is the per-byte ISO-8859-1
                // reading of the UTF-8 bytes.
                String notEmptyValue = lemma.getName().length() == 0 ? "--"
                        : tword.getLemma().getName();
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                Query query = session
                        .createQuery("from Lemma where name = :lemma");
                query.setString("lemma", notEmptyValue);
                // A missing lemma is saved with its encoding name set to its plain name and
                // committed; otherwise the stored row is used.
                if (query.list().isEmpty()) {
                    String cleanLemma = lemma.getName();
                    lemma.setEncodingName(cleanLemma);
                    HibernateUtil.getSession().save(lemma);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lemma = (Lemma) query.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            LexicalUnit lu = tword.getLexicalUnit();
            try {
                // A missing lexical unit is linked to the resolved lemma and saved; an existing
                // one is reused as stored.
                String notEmptyValue = lu.getName().length() == 0 ? "--" : lu
                        .getName();
                valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");
                Query query = session
                        .createQuery("from LexicalUnit where name = :lu");
                query.setString("lu", notEmptyValue);
                if (query.list().isEmpty()) {
                    lu.setLemma(lemma);
                    lu.setEncodingName(lu.getName());
                    HibernateUtil.getSession().save(lu);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    lu = (LexicalUnit) query.list().get(0);
                }
            } catch (UnsupportedEncodingException ex) {
            }

            PosTag pos = tword.getPosTag();
            Query query2 = session
                    .createQuery("from PosTag where name = :pos");
            query2.setString("pos", pos.getName());
            // A missing POS tag is inserted and committed, and an existing one is reused.
            if (query2.list().isEmpty()) {
                HibernateUtil.getSession().save(pos);
                HibernateUtil.commitTransaction();
                session = HibernateUtil.beginTransaction();
            } else {
                pos = (PosTag) query2.list().get(0);
            }
            HibernateUtil.commitTransaction();

            session = HibernateUtil.beginTransaction();

            // Writes one Word row per tagged word and commits it, then begins the transaction that
            // the next word or the final commit uses.
            Word word = new Word();
            word.setLexicalUnit(lu);
            word.setPosition(tword.getPosition());
            word.setPosTag(pos);
            word.setUtterance(utterance);
            HibernateUtil.getSession().save(word);
            HibernateUtil.commitTransaction();
            session = HibernateUtil.beginTransaction();

        }
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        // The tagger is released after the session is closed.
        tagger.destroy();
        return utterance;
    }

    /**
     * This method calls the tagger to get all the words of an utterance and
     * their features, and then updates the information in the database
     * 
     * @param utterance
     * @throws fr.dalnonex.emospeech.util.exception.ESException
     */
    public void updateWordsInUtterance(Utterance utterance) throws ESException {

        Session session = HibernateUtil.beginTransaction();
        byte[] valueBytes;
        Query query;

        // Tagging runs on a clone, while the stored words that get updated are read from the
        // original utterance's word list.
        Utterance taggedUtt = (Utterance) utterance.clone();
        Tagger tagger = new Tagger();

        Logger.getLogger(UtteranceMgr.class.getName()).info(
                "after the treetagger");
        tagger.computePOStags(taggedUtt.getSegment());
        // i pairs the n-th tagged word with the n-th stored word. The stored word list must be in
        // the same order and at least as long as the tagged list, or get(i) throws
        // IndexOutOfBoundsException.
        int i = 0;
        for (Word tword : taggedUtt.getSegment().getWords()) {

            session = HibernateUtil.beginTransaction();
            Lemma lemma = tword.getLemma();
            Word orgWord = utterance.getWords().get(i);
            // A new lemma is looked up only when the stored word's lemma encoding name differs
            // from the tagger's lemma name.
            if (!orgWord.getLemma().getEncodingName()
                    .equals(tword.getLemma().getName())) {
                try {
                    query = session
                            .createQuery("from Lemma where name = :lemma");
                    // The key here is the lemma's getDBEncodingName, not the per-byte conversion
                    // used by the create methods.
                    query.setString("lemma", lemma.getDBEncodingName());
                    if (query.list().isEmpty()) {
                        String cleanLemma = lemma.getName();
                        lemma.setEncodingName(cleanLemma);
                        HibernateUtil.getSession().save(lemma);
                        HibernateUtil.commitTransaction();
                        session = HibernateUtil.beginTransaction();
                    } else {
                        lemma = (Lemma) query.list().get(0);
                    }
                } catch (Exception ex) {
                }
            } else {
                // Unchanged lemma: the stored lemma is reused with no query.
                lemma = orgWord.getLemma();
            }

            LexicalUnit lu = tword.getLexicalUnit();
            // The lexical unit is compared on the word's surface content, not on the lexical unit
            // name; it is resolved only when the content changed.
            if (!orgWord.getContent().equals(tword.getContent())) {
                try {
                    String notEmptyValue = lu.getName().length() == 0 ? "--"
                            : lu.getName();
                    valueBytes = notEmptyValue.getBytes("UTF8");
                    notEmptyValue = new String(valueBytes, "8859_1");
                    notEmptyValue.replace("'", "\\'");
                    Query query2 = session
                            .createQuery("from LexicalUnit where name = :lu");
                    query2.setString("lu", notEmptyValue);
                    if (query2.list().isEmpty()) {
                        lu.setLemma(lemma);
                        lu.setEncodingName(lu.getName());
                        HibernateUtil.getSession().save(lu);
                        HibernateUtil.commitTransaction();
                        session = HibernateUtil.beginTransaction();
                    } else {
                        lu = (LexicalUnit) query2.list().get(0);
                    }
                } catch (Exception ex) {
                }
            } else {
                lu = orgWord.getLexicalUnit();
            }

            PosTag pos = tword.getPosTag();
            // The POS tag is re-resolved only when its name differs from the stored tag's name;
            // otherwise the stored tag is kept.
            if (!orgWord.getPosTag().getName()
                    .equals(tword.getPosTag().getName())) {
                Query query2 = session
                        .createQuery("from PosTag where name = :pos");
                query2.setString("pos", pos.getName());
                if (query2.list().isEmpty()) {
                    HibernateUtil.getSession().save(pos);
                    HibernateUtil.commitTransaction();
                    session = HibernateUtil.beginTransaction();
                } else {
                    pos = (PosTag) query2.list().get(0);
                }
            } else {
                pos = orgWord.getPosTag();
            }

            session = HibernateUtil.beginTransaction();
            orgWord.setPosTag(pos);
            // The resolved lemma is set on the lexical unit in every case, so updating the lexical
            // unit rewrites its lemma link even when it was reused.
            lu.setLemma(lemma);
            orgWord.setLexicalUnit(lu);
            // Both the lexical unit and the stored word are updated and committed for each word.
            HibernateUtil.getSession().update(lu);
            HibernateUtil.getSession().update(orgWord);
            HibernateUtil.commitTransaction();
            i++;

        }
        tagger.destroy();
        HibernateUtil.closeSession();

    }

    /**
     * It updates the record of an utterance
     * 
     * @param utterance
     */
    public void updateUtterance(Utterance utterance) {
        // Writes the utterance's current state in one transaction and closes the session.
        Session session = HibernateUtil.beginTransaction();
        session.update(utterance);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
    }

    /**
     * getting all utterances by a dialogue id
     * 
     * @param dialId
     * @return a list of utterances from a dialogue id
     */
    public List<Utterance> getUtterancesByDialogue(Long dialId) {
        List<Utterance> utts = new ArrayList<Utterance>();
        Session session = HibernateUtil.beginTransaction();
        // HQL over the mapped Utterance entity, filtered by dialogue id and ordered by id;
        // createUtterance depends on this order to find the last corpus id.
        Query query1 = session
                .createQuery("from Utterance where dialoid = :dId order by id");
        query1.setLong("dId", dialId);
        List retUtts = query1.list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            utts.add(utt);
        }
        // The session is closed without a commit because the method only reads.
        HibernateUtil.closeSession();
        return utts;
    }

    /**
     * verify if a utterance by a id exists in the database
     * 
     * @param uttId
     * @return the utterance if it exists, null otherwise
     */
    public Utterance exist(Long uttId) {
        Session session = HibernateUtil.beginTransaction();
        // Returns the first matching utterance after closing the session, or null when no row has
        // that id.
        Query query1 = session.createQuery("from Utterance where id = :dId ");
        query1.setLong("dId", uttId);
        List dials = query1.list();
        for (Iterator iterator = dials.iterator(); iterator.hasNext();) {
            Object uttObj = iterator.next();
            Utterance utt = (Utterance) uttObj;
            HibernateUtil.closeSession();
            return utt;
        }
        HibernateUtil.closeSession();
        return null;
    }

    /**
     * getting the dependecy tree of an utterance
     * 
     * @param utterance
     * @return
     */
    public DependencyTree getDepTree(Utterance utterance) {
        // Creates and stores an empty tree on first request, so repeated calls for the same
        // utterance return the same instance.
        if (!this.uttdepTree.containsKey(utterance)) {
            this.uttdepTree.put(utterance, new DependencyTree());
        }
        return this.uttdepTree.get(utterance);
    }

    /**
     * setting the dependency tree of an utterance
     * 
     * @param utterance
     * @param dpTree
     */
    public void setDepTree(Utterance utterance, DependencyTree dpTree) {
        // Replaces any tree already stored for the utterance.
        this.uttdepTree.put(utterance, dpTree);
    }

    /**
     * adding a dependency to the dependency tree of an utterance
     * 
     * @param utterance
     * @param dependency
     */
    public void addDependency(Utterance utterance, Dependency dependency) {
        // The tree must already exist through getDepTree or setDepTree, otherwise get returns null
        // and the next call throws NullPointerException; the dependency is filed under its head.
        DependencyTree dtree = this.uttdepTree.get(utterance);
        dtree.addDependency(dependency.getHead(), dependency);
    }

    /**
     * Getting the current utterance
     * 
     * @return
     */
    public Utterance getCurrentUtterance() {
        return this.currentUtterance;
    }

    /**
     * remove the punctuation of a utterance and put spaces around some
     * punctuation marks
     * 
     * @param content
     */
    public static String removingPunct(String content) {
        // Commas, periods, colons, exclamation marks and question marks become single spaces, so
        // "oui, merci." becomes "oui  merci ". Spaces are not collapsed.
        content = content.replaceAll(",", " ");
        content = content.replaceAll("\\.", " ");
        content = content.replaceAll(":", " ");
        content = content.replaceAll("!", " ");
        content = content.replaceAll("\\?", " ");
        // Semicolons, hyphens, parentheses and double quotes are kept but padded with spaces so
        // that they split off as separate tokens: "a;b" becomes "a ; b".
        content = content.replaceAll(";", " ; ");
        content = content.replaceAll("-", " - ");
        // In a replacement string "\\(" yields a literal parenthesis, so "(x)" becomes " ( x ) ".
        content = content.replaceAll("\\(", " \\( ");
        content = content.replaceAll("\\)", " \\) ");
        content = content.replaceAll("\"", " \" ");
        return content;
    }

    /**
     * This method search if a word is in an utterance
     * 
     * @param utterance
     * @param word
     * @return a word that has the same string of the given word if it is in the
     *         utterance, a default word otherwise
     */
    public Word isWordInUtterance(Utterance utterance, Word word) {
        // The fallback word has the lexical unit and POS tag "--" and no utterance, and is
        // returned whenever nothing matches.
        Word defaultWord = new Word();
        PosTag pos = new PosTag("--");
        LexicalUnit lu = new LexicalUnit("--");
        defaultWord.setLexicalUnit(lu);
        defaultWord.setPosTag(pos);

        // An utterance without a segment cannot be searched, so the fallback is returned.
        if (utterance.getSegment() == null) {
            return defaultWord;
        }

        // Only indexes from 0 up to the given word's position, inclusive, are checked, so a word
        // at position 2 is matched against segment words 0, 1 and 2. The comparison is exact and
        // case-sensitive.
        for (int i = 0; i <= word.getPosition()
                && i < utterance.getSegment().getSize(); i++) {
            if (word.getContent().equals(
                    utterance.getSegment().getWord(i).getContent())) {
                return utterance.getSegment().getWord(i);
            }

        }
        return defaultWord;

    }

    /**
     * This method search if a word is in an utterance, ignoring the case
     * sensitive and the accents
     * 
     * @param utterance
     * @param word
     * @return a word that has the same string of the given word if it is in the
     *         utterance, a default word otherwise
     */
    public Word isWordInUtteranceIgnoreCase(Utterance utterance, Word word) {
        // Same fallback word as isWordInUtterance.
        Word defaultWord = new Word();
        PosTag pos = new PosTag("--");
        LexicalUnit lu = new LexicalUnit("--");
        defaultWord.setLexicalUnit(lu);
        defaultWord.setPosTag(pos);

        if (utterance.getSegment() == null) {
            return defaultWord;
        }

        // Unlike isWordInUtterance, every segment word is checked whatever the given word's
        // position.
        for (int i = 0; i < utterance.getSegment().getSize(); i++) {
            // Only the utterance's word is passed through UtteranceFeatures.unAccent; the given
            // word's content is compared as it is, ignoring case.
            String processedWord = UtteranceFeatures.unAccent(utterance
                    .getSegment().getWord(i).getContent());
            if (word.getContent().equalsIgnoreCase(processedWord)) {
                return utterance.getSegment().getWord(i);
            }
        }
        return defaultWord;

    }

    /**
     * This method search if a word matches the lemma of a word in an
     * utterance, ignoring the case sensitive and the accents
     * 
     * @param utterance
     * @param word
     * @return the word of the utterance whose lemma has the same string of the
     *         given word, a default word otherwise
     */
    public Word isLemmaInUtteranceIgnoreCase(Utterance utterance, Word word) {
        // Same fallback word as the other search methods.
        Word defaultWord = new Word();
        PosTag pos = new PosTag("--");
        LexicalUnit lu = new LexicalUnit("--");
        defaultWord.setLexicalUnit(lu);
        defaultWord.setPosTag(pos);

        if (utterance.getSegment() == null) {
            return defaultWord;
        }

        for (int i = 0; i < utterance.getSegment().getSize(); i++) {
            try {
                // Compares the given word's content, ignoring case, with each segment word's lemma
                // encoding name after it goes through unAccent.
                String processedWord = UtteranceFeatures.unAccent(utterance
                        .getSegment().getWord(i).getLemma().getEncodingName());
                if (word.getContent().equalsIgnoreCase(processedWord)) {
                    return utterance.getSegment().getWord(i);
                }
            } catch (ESException ex) {
                Logger.getLogger(UtteranceMgr.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }
        return defaultWord;

    }

    /**
     * getting all the system utterances from a given dialogue configuration.
     * 
     * @param dConfId
     * @return a list of utterances
     */
    public List<Utterance> getSysUtterances(Long dConfId) {
        List<Utterance> sysUtts = new ArrayList<Utterance>();
        SQLQuery query1 = null;
        Session session = HibernateUtil.beginTransaction();

        // Native SQL joins configuration, dialogue and utterance, keeps utterances spoken by the
        // configuration's system speaker, and limits them to dialogues whose id is at most
        // ESConstants.CORPUS_SIZE.
        query1 = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + " where dc.id = d.dialconfid and u.dialoid=d.id and d.dialconfid=:dConf and dc.sysspkid = u.speakerid and d.id <= :cSize "
                        + "order by u.id");
        query1.setLong("dConf", dConfId);
        query1.setLong("cSize", ESConstants.CORPUS_SIZE);
        // The entity alias is UTTERANCESEQID, which must match the "u" alias of the select.
        List retUtts = query1.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            sysUtts.add(utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * Getting the system's utterances from a given dialogue configuration and
     * by a given move
     * 
     * @param dConfId
     * @param sysMove
     * @return a map of the system utterances labeled with a move
     */
    public HashMap<String, Utterance> getSysUtterances(Long dConfId,
            String sysMove) {
        HashMap<String, Utterance> sysUtts = new HashMap<String, Utterance>();
        SQLQuery query1 = null;
        Session session = HibernateUtil.beginTransaction();

        // Same join as the list version, with an exact match on move.
        query1 = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + " where dc.id = d.dialconfid and u.dialoid=d.id and d.dialconfid=:dConf and dc.sysspkid = u.speakerid and "
                        + "move=:sMove and d.id <= :cSize order by u.id");
        query1.setLong("dConf", dConfId);
        query1.setString("sMove", sysMove);
        query1.setLong("cSize", ESConstants.CORPUS_SIZE);
        List retUtts = query1.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            // Keyed by content. Rows come in ascending id, so when two utterances have the same
            // text the one with the higher id is kept.
            sysUtts.put(utt.getContent(), utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * Getting the system's utterances from a given dialogue configuration and
     * by a given move
     * 
     * @param dConfId
     * @param sysMove
     * @return a map of the system utterances labeled with a move
     */
    public HashMap<String, Utterance> getSysUtterances(Long dConfId,
            String sysMove, Long corpusSize) {
        // Same as the two-argument overload except that the dialogue id bound comes from the
        // corpusSize argument instead of ESConstants.CORPUS_SIZE.
        HashMap<String, Utterance> sysUtts = new HashMap<String, Utterance>();
        SQLQuery query1 = null;
        Session session = HibernateUtil.beginTransaction();

        query1 = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + " where dc.id = d.dialconfid and u.dialoid=d.id and d.dialconfid=:dConf and dc.sysspkid = u.speakerid and "
                        + "move=:sMove and d.id <= :cSize order by u.id");
        query1.setLong("dConf", dConfId);
        query1.setString("sMove", sysMove);
        // For example, corpusSize 50 keeps utterances of dialogues 1 through 50 when ids start at
        // 1.
        query1.setLong("cSize", corpusSize);
        List retUtts = query1.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            sysUtts.put(utt.getContent(), utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * getting the user's utterances based on a given dialogue configuration
     * 
     * @param dConfId
     * @return a list of utterances
     */
    public List<Utterance> getUsrUtterances(Long dConfId) {
        List<Utterance> sysUtts = new ArrayList<Utterance>();
        Session session = HibernateUtil.beginTransaction();
        // Same filters as getSysUtterances, but the speaker must be the configuration's user
        // speaker.
        SQLQuery query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and "
                        + "dc.id=:dConf and u.speakerid=dc.usrspkid and d.id <= :cSize order by u.id");
        query.setLong("dConf", dConfId);
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List retUtts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            sysUtts.add(utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * getting the user's utterances based on a given dialogue configuration and
     * a given move
     * 
     * @param dConfId
     * @return a hashmap of utterances
     */
    public HashMap<String, Utterance> getUsrUtterances(Long dConfId,
            String sysMove) {
        HashMap<String, Utterance> usrUtts = new HashMap<String, Utterance>();
        SQLQuery query1 = null;
        Session session = HibernateUtil.beginTransaction();

        // User speaker and exact move; the parameter is named sysMove but it is matched against
        // the user utterances' move column.
        query1 = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + " where dc.id = d.dialconfid and u.dialoid=d.id and d.dialconfid=:dConf and dc.usrspkid = u.speakerid and "
                        + "move=:sMove and d.id <= :cSize order by u.id");
        query1.setLong("dConf", dConfId);
        query1.setString("sMove", sysMove);
        query1.setLong("cSize", ESConstants.CORPUS_SIZE);
        List retUtts = query1.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            // Keyed by content, so equal texts collapse and the highest id wins.
            usrUtts.put(utt.getContent(), utt);
        }
        HibernateUtil.closeSession();
        return usrUtts;
    }

    /**
     * getting the user's utterances with a given move in the corpus
     * 
     * @param move
     * @return a list of utterances
     */
    public List<Utterance> getUsrUtterancesByMove(String move) {
        List<Utterance> sysUtts = new ArrayList<Utterance>();
        Session session = HibernateUtil.beginTransaction();
        // No configuration filter: user utterances with the given move from every configuration
        // within the corpus bound.
        SQLQuery query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and "
                        + "u.move=:mv and u.speakerid=dc.usrspkid and d.id <= :cSize order by u.id");
        query.setString("mv", move);
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List retUtts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            sysUtts.add(utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * getting the system's utterances whose move contains a given goal
     * 
     * @param dConfId
     * @param sysMove
     * @return a list of utterances
     */
    public List<Utterance> getSysUtterancesByGoal(Long dConfId, String sysMove) {
        List<Utterance> sysUtts = new ArrayList<Utterance>();
        SQLQuery query1 = null;
        Session session = HibernateUtil.beginTransaction();

        // Matches system utterances whose move contains the given text anywhere.
        query1 = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + " where dc.id = d.dialconfid and u.dialoid=d.id and d.dialconfid=:dConf and dc.sysspkid = u.speakerid and "
                        + "move like :sMove and d.id <= :cSize order by u.id");
        query1.setLong("dConf", dConfId);
        // The argument is wrapped in "%" for LIKE, so "%" or "_" inside it act as wildcards too.
        query1.setString("sMove", "%" + sysMove + "%");
        query1.setLong("cSize", ESConstants.CORPUS_SIZE);
        List retUtts = query1.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utt = (Utterance) uttObj;
            sysUtts.add(utt);
        }
        HibernateUtil.closeSession();
        return sysUtts;
    }

    /**
     * check if a turn between a player and system utterances exists
     * 
     * @param usrUttId
     * @param sysUttId
     * @return the linked turn if it exists
     */
    public LinkedUtterance existLink(Long usrUttId, Long sysUttId) {
        Session session = HibernateUtil.beginTransaction();
        // HQL that navigates the usrutt and sysutt associations of LinkedUtterance; it returns the
        // first link found, or null.
        Query query1 = session
                .createQuery("from LinkedUtterance where usrutt.id = :usrUttId and sysutt.id= :sysUttId ");
        query1.setLong("usrUttId", usrUttId);
        query1.setLong("sysUttId", sysUttId);
        List dials = query1.list();
        for (Iterator iterator = dials.iterator(); iterator.hasNext();) {
            Object lkuObj = iterator.next();
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            HibernateUtil.closeSession();
            return lkutt;
        }
        HibernateUtil.closeSession();
        return null;
    }

    /**
     * check if a relation between an utterance and a dialogue goal exists
     * 
     * @param usrUttId
     *            the utterance id
     * @param dialGoalId
     *            the dialogue goal id
     * @return a linked utterance and a dialogue goal
     */
    public UtterDialogueGoal existUttGoal(Long usrUttId, Long dialGoalId) {
        Session session = HibernateUtil.beginTransaction();
        // HQL on the utterance and dialgoal associations of UtterDialogueGoal; it returns the
        // first pairing, or null.
        Query query1 = session
                .createQuery("from UtterDialogueGoal where utterance.id = :uttId and dialgoal.id= :dgoal ");
        query1.setLong("uttId", usrUttId);
        query1.setLong("dgoal", dialGoalId);
        List dials = query1.list();
        for (Iterator iterator = dials.iterator(); iterator.hasNext();) {
            Object uGoalObj = iterator.next();
            UtterDialogueGoal lkutt = (UtterDialogueGoal) uGoalObj;
            HibernateUtil.closeSession();
            return lkutt;
        }
        HibernateUtil.closeSession();
        return null;
    }

    /**
     * fill the attributes with all the player's utterances from the corpus
     */
    public void getAllUSrUtterances() {
        // Every shared collection is cleared first, so the result replaces whatever a previous
        // loader left.
        this.trainUtterances.clear();
        this.trainUtterList.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        new DialogueConfMgrImpl();
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();

        // User utterances of every configuration within the corpus bound. SQL's != comparison also
        // drops rows whose move is NULL.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and u.speakerid=dc.usrspkid and u.move != :strMove and d.id <= :cSize"
                        + " order by u.id");
        // Utterances whose move is "reqRep" are left out of the loaded data.
        query.setString("strMove", "reqRep");
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            // Texts are trimmed before they become keys, so " oui" and "oui" share one entry and
            // the later row overwrites the earlier.
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            // Each move seen gets a placeholder count of 0, which the count loop below replaces.
            this.totalByMove.put(utt.getMove(), 0);

            // Reads the group already built for this move, or starts a new one, and adds this
            // utterance by id.
            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            // A copy is stored each time, so later reads of the group get the copy and the local
            // map is not shared with the field.
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        // One count query per move, run on the same open session.
        for (String move : this.totalByMove.keySet()) {
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and "
                            + " u.speakerid=dc.usrspkid and u.move=:umove and d.id <= :cSize "
                            + "group by u.move ");
            query.setString("umove", move);
            query.setLong("cSize", ESConstants.CORPUS_SIZE);
            List total = query.list();

            if (!total.isEmpty()) {
                // The count comes back as a numeric object and is parsed through its string form;
                // a move with no counted row keeps 0.
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }

        }
        HibernateUtil.closeSession();
    }

    /**
     * fill the attributes with all the player's utterances from the corpus
     * whose id is greater than the given id
     */
    public void getAllUSrUtterances(Long gThanId) {
        this.trainUtterances.clear();
        this.trainUtterList.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        new DialogueConfMgrImpl();
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();
        // Loads user utterances with id strictly greater than gThanId from dialogues within the
        // corpus bound, with no exclusion by move.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and u.speakerid=dc.usrspkid and d.id <= :cSize"
                        + "  and u.id > :uId order by u.id");
        query.setLong("uId", gThanId);
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            this.totalByMove.put(utt.getMove(), 0);

            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        for (String move : this.totalByMove.keySet()) {
            // The count query has neither the id bound nor the corpus bound, so the totals cover
            // every dialogue and not just the loaded rows.
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and "
                            + " u.speakerid=dc.usrspkid and u.move=:umove "
                            + " group by u.move ");
            query.setString("umove", move);
            List total = query.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }

        }
        HibernateUtil.closeSession();
    }

    /**
     * fill the attributes with all the player's utterances from the evaluation
     * corpus
     */
    public void getAllUSrUtterancesInEvalCorpus() {
        this.trainUtterances.clear();
        this.trainUtterList.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        new DialogueConfMgrImpl();
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();

        // Selects user utterances of dialogues whose id is above ESConstants.CORPUS_SIZE, the
        // complement of the bound the training loaders use.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and u.speakerid=dc.usrspkid "
                        + " and d.id > :cSize"
                        + " order by u.id");
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            this.totalByMove.put(utt.getMove(), 0);

            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        for (String move : this.totalByMove.keySet()) {
            // The totals are counted over all dialogues, not only those above the corpus bound.
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and "
                            + " u.speakerid=dc.usrspkid and u.move=:umove "
                            + " group by u.move ");
            query.setString("umove", move);
            List total = query.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }

        }
        HibernateUtil.closeSession();
    }

    /**
     * fill the attributes with the player's utterances of the dialogues within
     * the given interval of dialogue ids
     */
    public void getUSrUtterancesInEvalCorpus(Long fromDialId, Long toDialId) {
        this.trainUtterances.clear();
        this.trainUtterList.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        new DialogueConfMgrImpl();
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();

        // Both dialogue id bounds are inclusive: 10 to 12 loads dialogues 10, 11 and 12.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and u.speakerid=dc.usrspkid "
                        + " and d.id >= :fromDId and d.id<= :toDId"
                        + " order by u.id");
        query.setLong("fromDId", fromDialId);
        query.setLong("toDId", toDialId);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            this.totalByMove.put(utt.getMove(), 0);

            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        for (String move : this.totalByMove.keySet()) {
            // The totals are not restricted to the dialogue range.
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and "
                            + " u.speakerid=dc.usrspkid and u.move=:umove "
                            + " group by u.move ");
            query.setString("umove", move);
            List total = query.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }

        }
        HibernateUtil.closeSession();
    }

    /**
     * fill the attributes with all the player's utterances in a given dialogue
     * configuration
     * 
     * @param dialConfAId
     *            The dialogue configuration key
     */
    public void getAllUSrUtterances(String dialConfAId) {
        this.trainUtterList.clear();
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        // The configuration is resolved by its string key; if exist returns null, dConf.getId()
        // throws NullPointerException.
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialConfAId);
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();
        // Ordered by dialogue and then by id, so trainUtterList keeps each dialogue's user
        // utterances together and in turn order; "reqRep" moves are excluded.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and dc.id= :dconfId "
                        + "and u.speakerid=dc.usrspkid and u.move != :strMove  and d.id <= :cSize"
                        + " order by u.dialoid, u.id asc");
        query.setLong("dconfId", dConf.getId());
        query.setString("strMove", "reqRep");
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            this.totalByMove.put(utt.getMove(), 0);

            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        for (String move : this.totalByMove.keySet()) {
            // Totals here are limited to the same configuration and corpus bound as the loaded
            // rows.
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and d.dialconfid = :dconfId and "
                            + " u.speakerid=dc.usrspkid and u.move=:umove and d.id <= :cSize  "
                            + "group by u.move ");
            query.setLong("dconfId", dConf.getId());
            query.setString("umove", move);
            query.setLong("cSize", ESConstants.CORPUS_SIZE);
            List total = query.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }
        HibernateUtil.closeSession();
    }

    /**
     * getting all the utterances within an interval of id values
     * 
     * @param fromId
     *            from utterance id value
     * @param toId
     *            to utterance id value
     * @return a list of utterances
     */
    public List<Utterance> getAllUtterances(Long fromId, Long toId) {
        List<Utterance> data = new ArrayList<Utterance>();
        Session session = HibernateUtil.beginTransaction();
        // Any speaker, with both id bounds inclusive and ascending order.
        SQLQuery query = session
                .createSQLQuery("select u.* from utterance u where u.id >= :from and u.id <= :to order by u.id asc");
        query.setLong("from", fromId);
        query.setLong("to", toId);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            data.add(utt);
        }
        HibernateUtil.closeSession();
        return data;
    }

    /**
     * fill the attributes with all the system's utterances in a given dialogue
     * configuration
     * 
     * @param dialConfAId
     */
    public void getAllSysUtterances(String dialConfAId) {
        this.trainUtterList.clear();
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        this.dataGroupedByMove.clear();
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>();

        // As in the user loader, an unknown configuration key makes dConf.getId() throw
        // NullPointerException.
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialConfAId);
        SQLQuery query = null;
        Session session = HibernateUtil.beginTransaction();

        // Same as the configuration loader for users, but filtered on the system speaker; the
        // results still go into the player-named maps.
        query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u "
                        + "where u.dialoid=d.id  and d.dialconfid= dc.id and dc.id= :dconfId "
                        + "and u.speakerid=dc.sysspkid and u.move != :strMove  and d.id <= :cSize"
                        + " order by u.dialoid, u.id asc");
        query.setLong("dconfId", dConf.getId());
        query.setString("strMove", "reqRep");
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        List utts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uttObj : utts) {
            Utterance utt = (Utterance) uttObj;
            String content = utt.getContent();
            this.trainUtterList.add(utt);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), utt.getMove());
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
            this.totalByMove.put(utt.getMove(), 0);

            if (dataGroupedByMove.containsKey(utt.getMove())) {
                data = dataGroupedByMove.get(utt.getMove());
            } else {
                data = new HashMap<Long, Utterance>();
            }
            data.put(utt.getId(), utt);
            dataGroupedByMove.put(utt.getMove(),
                    new HashMap<Long, Utterance>(data));
        }

        for (String move : this.totalByMove.keySet()) {
            // Counts system utterances per move within the configuration and the corpus bound.
            query = session
                    .createSQLQuery("select count(distinct(u.id)) from dialconf dc, dialogue d, utterance u "
                            + " where dc.id=d.dialconfid and d.id=u.dialoid and d.dialconfid = :dconfId and "
                            + " u.speakerid=dc.sysspkid and u.move=:umove and d.id <= :cSize  "
                            + "group by u.move ");
            query.setLong("dconfId", dConf.getId());
            query.setString("umove", move);
            query.setLong("cSize", ESConstants.CORPUS_SIZE);
            List total = query.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }
        HibernateUtil.closeSession();
    }

    /**
     * getting all the linked utterances between the system and player's
     * utterances. That is, it fills the attributes with all the linked
     * utterances
     * 
     * @param dialConfAId
     */
    public void getAllUsrSysLinkedUtt(String dialConfAId) {
        // trainUtterList and dataGroupedByMove are not cleared or filled here, so they keep what
        // the previous loader put in them.
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialConfAId);

        Session session = HibernateUtil.beginTransaction();
        // Reads the links whose player utterance belongs to a dialogue of this configuration, in
        // link order.
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from dialogue d, utterance u, "
                        + "linkedutter lk where d.id=u.dialoid and u.id = usruttid and "
                        + "d.dialconfid = :dConfId order by lk.id");
        query1.setLong("dConfId", dConf.getId());
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            String content = lkutt.getPlayerUtterance().getContent();
            // The player utterance takes the link's user move in memory; several links to one
            // utterance leave it with the move of the last link.
            lkutt.getPlayerUtterance().setMove(lkutt.getUsrMove());
            this.trainUtterances.put(lkutt.getPlayerUtterance().getId(),
                    lkutt.getPlayerUtterance());
            this.playerUttMoveMap.put(content.trim(), lkutt.getUsrMove());
            this.playerUttDialMap.put(content.trim(), lkutt
                    .getPlayerUtterance().getDialogue());
            this.totalByMove.put(lkutt.getUsrMove(), 0);
        }

        for (String move : this.totalByMove.keySet()) {
            // Counts distinct player utterances per user move among this configuration's links.
            query1 = session
                    .createSQLQuery("select count(distinct(u.id)) from dialogue d, utterance u, "
                            + "linkedutter lk  where d.id=u.dialoid and u.id = usruttid "
                            + "and d.dialconfid = :dConfId and lk.usrmove=:umove  group by lk.usrmove ");
            query1.setLong("dConfId", dConf.getId());
            query1.setString("umove", move);
            List total = query1.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }

        HibernateUtil.closeSession();
    }

    /**
     * getting all the recorded system utterances previous to the given
     * utterance in a given dialogue
     * 
     * @param utterId
     * @param dialId
     * @return a list of the previous utterances
     */
    public List<Utterance> getPreviousSysUtterance(Long utterId, Long dialId) {

        List<Utterance> previousUtts = new ArrayList<Utterance>();

        Session session = HibernateUtil.beginTransaction();
        // System utterances of the dialogue with a lower id, nearest first.
        SQLQuery query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u where u.dialoid=d.id and d.dialconfid= dc.id  and u.speakerid=dc.sysspkid and u.id<:uId  and u.dialoid= :dId order by u.id desc");
        query.setLong("uId", utterId);
        query.setLong("dId", dialId);
        List retUtts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uObj : retUtts) {
            Utterance sysUtt = (Utterance) uObj;
            previousUtts.add(sysUtt);
        }
        HibernateUtil.closeSession();
        return previousUtts;

    }

    /**
     * getting all the recorded utterances previous to the given utterance in a
     * given dialogue
     * 
     * @param utterId
     * @param dialId
     * @return a list of the previous utterances
     */
    public List<Utterance> getPreviousUtterances(Long utterId, Long dialId) {

        List<Utterance> previousUtts = new ArrayList<Utterance>();

        Session session = HibernateUtil.beginTransaction();
        // Any speaker; earlier utterances of the dialogue, nearest first.
        SQLQuery query = session
                .createSQLQuery("select u.* from utterance u where u.id<:uId and u.dialoid= :dId order by u.id desc");
        query.setLong("uId", utterId);
        query.setLong("dId", dialId);
        List retUtts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Object uObj : retUtts) {
            Utterance sysUtt = (Utterance) uObj;
            previousUtts.add(sysUtt);
        }
        HibernateUtil.closeSession();
        return previousUtts;

    }

    /**
     * getting the next utterance of a system after the given utterance in a
     * given dialogue
     * 
     * @param utterId
     * @param dialId
     * @return the next utterance of a system
     */
    public Utterance getNextSysUtterance(Long utterId, Long dialId) {
        Utterance sysUtt = null;
        Session session = HibernateUtil.beginTransaction();
        // The "limit 1" clause keeps only the first system utterance after the given id.
        SQLQuery query = session
                .createSQLQuery("select u.* from dialconf dc, dialogue d, utterance u where u.dialoid=d.id and d.dialconfid= dc.id  and u.speakerid=dc.sysspkid and u.id>:uId  and u.dialoid= :dId order by u.id asc limit 1");
        query.setLong("uId", utterId);
        query.setLong("dId", dialId);
        List retUtts = query.addEntity(UTTERANCESEQID, Utterance.class).list();
        for (Iterator iterator = retUtts.iterator(); iterator.hasNext();) {
            Object uObj = iterator.next();
            sysUtt = (Utterance) uObj;
            // Returns that utterance once the session is closed; with no rows the method returns
            // null.
            HibernateUtil.closeSession();
            return sysUtt;
        }
        HibernateUtil.closeSession();
        return sysUtt;

    }

    /**
     * fill the attributes with all the player's linked utterances in a given
     * dialogue configuration whose move is neither yes nor no
     * 
     * @param dialConfAId
     */
    public void getOnlyDialGoalsUtts(String dialConfAId) {
        // As in getAllUsrSysLinkedUtt, the ordered list and the groups by move are left untouched.
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        DialogueConf dConf = dcMgr.exist(dialConfAId);

        Session session = HibernateUtil.beginTransaction();
        // Links of this configuration whose user move is neither "yes" nor "no".
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from dialogue d, utterance u, linkedutter lk "
                        + "where d.id=u.dialoid and u.id = usruttid and d.dialconfid = :dConfId and "
                        + "lk.usrmove not in  ('yes','no') "
                        + "order by lk.id");
        query1.setLong("dConfId", dConf.getId());
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            String content = lkutt.getPlayerUtterance().getContent();
            lkutt.getPlayerUtterance().setMove(lkutt.getUsrMove());
            this.trainUtterances.put(lkutt.getPlayerUtterance().getId(),
                    lkutt.getPlayerUtterance());
            this.playerUttMoveMap.put(content.trim(), lkutt.getUsrMove());
            this.playerUttDialMap.put(content.trim(), lkutt
                    .getPlayerUtterance().getDialogue());
            this.totalByMove.put(lkutt.getUsrMove(), 0);
        }

        for (String move : this.totalByMove.keySet()) {
            // The count query has no yes or no filter, but only moves already loaded are counted,
            // so neither appears among the keys.
            query1 = session
                    .createSQLQuery("select count(distinct(u.id)) from dialogue d, utterance u, "
                            + "linkedutter lk  where d.id=u.dialoid and u.id = usruttid "
                            + "and d.dialconfid = :dConfId and lk.usrmove=:umove  group by lk.usrmove ");
            query1.setLong("dConfId", dConf.getId());
            query1.setString("umove", move);
            List total = query1.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }
        HibernateUtil.closeSession();
    }

    /**
     * getting a map of player utterances labeled with a move
     * 
     * @return
     */
    public HashMap<String, String> getPlayerUtteranceMovesMap() {
        // The getters return the live collections: changes made by a caller are seen here, and the
        // next loader clears them.
        return this.playerUttMoveMap;
    }

    /**
     * getting a map of player utterances that corresponds to a dialogue
     * 
     * @return a map of utterances
     */
    public HashMap<String, Dialogue> getPlayerUtterancesDialsMap() {
        return this.playerUttDialMap;
    }

    /**
     * it gets a map of player utterances
     * 
     * @return a map of utterances
     */
    public HashMap<Long, Utterance> getTrainingUtterances() {
        return this.trainUtterances;
    }

    /**
     * retrieve a sorted list of player utterances
     * 
     * @return a list of utterances
     */
    public List<Utterance> getOrderedTrainUtterances() {
        return this.trainUtterList;
    }

    /**
     * getting utterances grouped by their moves
     * 
     * @return
     */
    public HashMap<String, HashMap<Long, Utterance>> getDataGroupedByMove() {
        return this.dataGroupedByMove;
    }

    /**
     * Totals filled by the last loader that counts per move; getAllUttByMove and
     * getAllUttBySysMove leave them as they were.
     */
    public HashMap<String, Integer> getTotalByMove() {
        return this.totalByMove;
    }

    /**
     * getting all system's utterances that does not correspond to a list of
     * goals, grouped by the goals
     * 
     * @param dConfId
     * @param goals
     *            the goals to be exluded
     * @return a map of utterances grouped by the dialogue goals
     */
    public HashMap<String, HashMap<String, Utterance>> getUtterancesByDialGoals(
            Long dConfId, List<String> goals) {
        HashMap<String, Utterance> uttMap = new HashMap<String, Utterance>();
        HashMap<String, HashMap<String, Utterance>> goalSysUtt = new HashMap<String, HashMap<String, Utterance>>();
        // Builds one HAVING term per excluded goal. For goals ["a","b"] the clause is " having
        // goals not like (:goal0) and goals not like (:goal1)"; with no goals there is no HAVING
        // clause.
        String havingConstr = goals.isEmpty() ? "" : " having goals not like ";
        for (int i = 0; i < goals.size(); i++) {

            havingConstr += "(:goal" + i + ")";

            if (i < goals.size() - 1) {
                havingConstr += " and goals not like ";
            }
        }
        Session session = HibernateUtil.beginTransaction();
        // group_concat gathers the goal names of each utterance in the configuration into a single
        // comma-separated "goals" column.
        SQLQuery query1 = session
                .createSQLQuery("select ug.utterid, "
                        + "replace(group_concat(g.name),',',',') as goals from utterance vw, "
                        + "utterdgoal ug, dialgoal dg, goal g where vw.id=ug.utterid  and ug.dialgoalid=dg.id "
                        + "and dg.goalid=g.id and dg.dialconfid=:dConf   "
                        + "group by ug.utterid " + havingConstr);
        query1.setLong("dConf", dConfId);
        for (int i = 0; i < goals.size(); i++) {
            // Each excluded goal is bound as "%goal%", so an utterance is dropped if any of its
            // goal names contains that text.
            query1.setString("goal" + i, "%" + goals.get(i) + "%");
        }
        List retLUtts = query1.list();
        for (Object ugObj : retLUtts) {
            Object[] obj = (Object[]) ugObj;
            String goalNames = obj[1].toString();
            // The session is closed before exist runs, because exist begins and closes its own;
            // the result list is already fully read.
            HibernateUtil.closeSession();
            Utterance utt = exist(new Long(obj[0].toString()));
            // Groups are keyed by the whole comma-joined goal string; each group is copied, the
            // utterance is added by content, and the copy is stored back.
            if (goalSysUtt.containsKey(obj[1].toString())) {
                uttMap = new HashMap<String, Utterance>(goalSysUtt
                        .get(goalNames));
            } else {
                uttMap = new HashMap<String, Utterance>();
            }
            uttMap.put(utt.getContent(), utt);
            goalSysUtt.put(goalNames, uttMap);
        }

        HibernateUtil.closeSession();
        return goalSysUtt;
    }

    /**
     * getting a list of a single map of utterance id and a goal
     * 
     * @param dConfId
     *            the dialogue configuration id
     * @return list of a singel hashmap of player utteance id and a dialogue
     *         goal
     */
    public List<HashMap<Long, String>> getUtterancesByDialGoals(Long dConfId) {
        HashMap<Long, String> uttGoal = new HashMap<Long, String>();
        List<HashMap<Long, String>> utts = new ArrayList<HashMap<Long, String>>();

        Session session = HibernateUtil.beginTransaction();
        // Keeps only the utterances that have exactly one goal row in the configuration, together
        // with that goal's name.
        SQLQuery query1 = session
                .createSQLQuery("select vw.id, g.name from utterance vw, "
                        + "utterdgoal ug, dialgoal dg, goal g where vw.id=ug.utterid and ug.dialgoalid=dg.id "
                        + "and dg.goalid=g.id and dg.dialconfid=:dConf   group by vw.id having count(vw.id) = 1 ");
        query1.setLong("dConf", dConfId);
        List retLUtts = query1.list();
        for (Object ugObj : retLUtts) {
            Object[] obj = (Object[]) ugObj;
            String goalName = obj[1].toString();

            HibernateUtil.closeSession();
            // The same uttGoal map is appended once per row, so every element of the returned list
            // is that one map holding all id-to-goal pairs.
            uttGoal.put(new Long(obj[0].toString()), goalName);
            utts.add(uttGoal);
        }
        HibernateUtil.closeSession();
        return utts;
    }

    /**
     * fill the attributes with all the player's utterances that contain the
     * moves yes and no
     */
    public void getYesNoUtts() {
        // Covers every configuration; the ordered list and the groups by move are not touched.
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();

        Session session = HibernateUtil.beginTransaction();
        // Links whose user move is "yes" or "no", with the player utterance taking that move in
        // memory.
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from linkedutter lk "
                        + "where lk.usrmove in  ('yes','no') " + "order by lk.id");
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            String content = lkutt.getPlayerUtterance().getContent();
            lkutt.getPlayerUtterance().setMove(lkutt.getUsrMove());
            this.trainUtterances.put(lkutt.getPlayerUtterance().getId(),
                    lkutt.getPlayerUtterance());
            this.playerUttMoveMap.put(content.trim(), lkutt.getUsrMove());
            this.playerUttDialMap.put(content.trim(), lkutt
                    .getPlayerUtterance().getDialogue());
            this.totalByMove.put(lkutt.getUsrMove(), 0);
        }

        for (String move : this.totalByMove.keySet()) {
            // Counts distinct player utterances per move over all links.
            query1 = session
                    .createSQLQuery("select count(distinct(u.id)) from utterance u, "
                            + "linkedutter lk  where u.id = usruttid and lk.usrmove=:umove  group by lk.usrmove ");
            query1.setString("umove", move);
            List total = query1.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }

        HibernateUtil.closeSession();
    }

    /**
     * fill the attributes with all the player's utterances that contain the
     * moves other, help and quit
     */
    public void getGeneralMovesUtts() {
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        this.totalByMove.clear();

        Session session = HibernateUtil.beginTransaction();
        // Same as getYesNoUtts, for the user moves "other", "help" and "quit".
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from  linkedutter lk "
                        + "where lk.usrmove in  ('other','help','quit') "
                        + "order by lk.id");
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            String content = lkutt.getPlayerUtterance().getContent();
            lkutt.getPlayerUtterance().setMove(lkutt.getUsrMove());
            this.trainUtterances.put(lkutt.getPlayerUtterance().getId(),
                    lkutt.getPlayerUtterance());
            this.playerUttMoveMap.put(content.trim(), lkutt.getUsrMove());
            this.playerUttDialMap.put(content.trim(), lkutt
                    .getPlayerUtterance().getDialogue());
            this.totalByMove.put(lkutt.getUsrMove(), 0);
        }

        for (String move : this.totalByMove.keySet()) {
            // Counts over every link with the move, in every configuration.
            query1 = session
                    .createSQLQuery("select count(distinct(u.id)) from  utterance u, "
                            + "linkedutter lk  where u.id = usruttid and lk.usrmove=:umove  group by lk.usrmove ");
            query1.setString("umove", move);
            List total = query1.list();

            if (!total.isEmpty()) {
                this.totalByMove.put(move, Integer.parseInt(total.get(0)
                        .toString()));
            }
        }

        HibernateUtil.closeSession();
    }

    /**
     * getting all utterances in the corpus that are labeled with a given move
     * 
     * @param dialMove
     *            the move to look for
     * @param limit
     *            a limit number of utterances
     */
    public void getAllUttByMove(String dialMove, String limit) {

        // Clears only the id, move and dialogue maps; the totals, the groups and the ordered list
        // keep their earlier contents.
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        String move = dialMove;
        Session session = HibernateUtil.beginTransaction();
        // A move starting with "studies" or "staff" is widened to a prefix pattern, so "studies2"
        // queries with "studies%" but each result is still labelled "studies2".
        if (dialMove.startsWith("studies")) {
            move = "studies%";
        }
        if (dialMove.startsWith("staff")) {
            move = "staff%";
        }
        // limit must hold an integer once trimmed, or parseInt throws NumberFormatException;
        // "limit 0,N" takes the first N rows in link order.
        SQLQuery query1 = session
                .createSQLQuery("select distinct u.* from dialogue d, utterance u, "
                        + "linkedutter lk  where d.id=u.dialoid and u.id = usruttid and lk.usrmove like :move "
                        + "order by lk.id limit 0," + Integer.parseInt(limit.trim()));
        query1.setString("move", move);
        List retLUtts = query1.addEntity(UTTERANCESEQID, Utterance.class)
                .list();
        for (Object uObj : retLUtts) {
            Utterance utt = (Utterance) uObj;
            String content = utt.getContent();
            // Every loaded utterance takes the requested move, in memory, whatever move its link
            // actually carries.
            utt.setMove(dialMove);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), dialMove);
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
        }
        HibernateUtil.closeSession();
    }

    /**
     * getting the player's utterances linked to system utterances labeled with
     * a given move, outside the dialogue configurations 1 and 8.
     * The player's utterances are labeled with such move.
     * 
     * @param dialMove
     *            the move to look for
     * @param limit
     *            a limit number of utterances
     */
    public void getAllUttBySysMove(String dialMove, String limit) {

        // Clears the same three maps as getAllUttByMove and leaves the other collections as they
        // were.
        this.trainUtterances.clear();
        this.playerUttMoveMap.clear();
        this.playerUttDialMap.clear();
        String move = dialMove;
        Session session = HibernateUtil.beginTransaction();
        if (dialMove.startsWith("studies")) {
            move = "studies%";
        }
        if (dialMove.startsWith("staff")) {
            move = "staff%";
        }
        // Player utterances whose links carry a matching system move, excluding dialogue
        // configurations 1 and 8, and limited to the first N rows.
        SQLQuery query1 = session
                .createSQLQuery("select distinct u.* from dialogue d, utterance u, "
                        + "linkedutter lk  where d.id=u.dialoid and u.id = usruttid and lk.sysmove like :move and d.dialconfid not in (1,8) "
                        + "order by lk.id limit 0," + Integer.parseInt(limit.trim()));
        query1.setString("move", move);
        List retLUtts = query1.addEntity("u", Utterance.class).list();
        for (Object uObj : retLUtts) {
            Utterance utt = (Utterance) uObj;
            String content = utt.getContent();
            // The player utterances are labelled in memory with the requested system move.
            utt.setMove(dialMove);
            this.trainUtterances.put(utt.getId(), utt);
            this.playerUttMoveMap.put(content.trim(), dialMove);
            this.playerUttDialMap.put(content.trim(), utt.getDialogue());
        }
        HibernateUtil.closeSession();
    }

    /**
     * getting all the linked utterances labeled with a user move in a given
     * dialogue configuration
     * 
     * @param dialConfId
     *            the dialogue configuration id
     * @param move
     *            the user move
     * @return a list of linked utterances
     */
    public List<LinkedUtterance> getLinkedUttByUsrMove(Long dialConfId,
            String move) {
        List<LinkedUtterance> uttMap = new ArrayList<LinkedUtterance>();

        Session session = HibernateUtil.beginTransaction();
        // Links of the configuration, joined through the player utterance, with an exact user
        // move.
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from dialogue d, utterance u, "
                        + "linkedutter lk where u.dialoid=d.id and d.dialconfid=:dConf "
                        + "and u.id = usruttid and lk.usrmove = :sMove order by lk.id");
        query1.setLong("dConf", dialConfId);
        query1.setString("sMove", move);
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            uttMap.add(lkutt);
        }

        HibernateUtil.closeSession();
        return uttMap;
    }

    /**
     * getting all the linked utterances labeled with a system move in a given
     * dialogue configuration
     * 
     * @param dialConfId
     *            the dialogue configuration id
     * @param move
     *            the system move
     * @return a list of linked utterances
     */
    public List<LinkedUtterance> getLinkedUttBySysMove(Long dialConfId,
            String move) {
        List<LinkedUtterance> uttMap = new ArrayList<LinkedUtterance>();

        Session session = HibernateUtil.beginTransaction();
        // Same as getLinkedUttByUsrMove, but joined through the system utterance and matched on
        // the system move.
        SQLQuery query1 = session
                .createSQLQuery("select lk.* from dialogue d, utterance u, "
                        + "linkedutter lk where u.dialoid=d.id and d.dialconfid=:dConf "
                        + "and u.id = sysuttid and lk.sysmove = :sMove order by lk.id");
        query1.setLong("dConf", dialConfId);
        query1.setString("sMove", move);
        List retLUtts = query1.addEntity("lk", LinkedUtterance.class).list();
        for (Object lkuObj : retLUtts) {
            LinkedUtterance lkutt = (LinkedUtterance) lkuObj;
            uttMap.add(lkutt);
        }

        HibernateUtil.closeSession();
        return uttMap;
    }

    /**
     * saving a link between a system utterance and a player utterance
     * 
     * @param usrUtterId
     *            the player utterance id
     * @param usrLabel
     *            the player utterance move
     * @param sysUtterId
     *            the system utterance id
     * @param sysLabel
     *            the system utterance move
     * @param dir
     *            the direction of the link from user to system and vice versa
     */
    public void saveLink(Long usrUtterId, String usrLabel, Long sysUtterId,
            String sysLabel, String dir) {
        LinkedUtterance lkUtt = new LinkedUtterance();
        // Each exist call opens and closes its own session before the link transaction starts.
        Utterance usrUtterance = exist(usrUtterId);
        Utterance sysUtterance = exist(sysUtterId);
        Session session = null;
        // A link already present for the pair is left as it is, so repeated calls do not create
        // duplicates; the direction and both moves are stored only on insert.
        if (existLink(usrUtterId, sysUtterId) == null) {
            session = HibernateUtil.beginTransaction();
            lkUtt.setPlayerUtterance(usrUtterance);
            lkUtt.setSystemUtterance(sysUtterance);
            lkUtt.setDirection(dir);
            lkUtt.setUsrMove(usrLabel);
            lkUtt.setSysMove(sysLabel);
            session.save(lkUtt);

            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
        }
    }

    /**
     * removing or deleting a link between a system utterance and a player
     * utterance
     * 
     * @param usrUtterId
     *            the player utterance id
     * @param sysUtterId
     *            the system utterance id
     */
    public void delLink(Long usrUtterId, Long sysUtterId) {
        System.out.println("User utt id: " + usrUtterId);
        System.out.println("System utt id: " + sysUtterId);
        // The link and both utterances are fetched first; nothing happens when no link exists for
        // the pair.
        LinkedUtterance lkUtt = existLink(usrUtterId, sysUtterId);
        Utterance usrUtterance = exist(usrUtterId);
        Utterance sysUtterance = exist(sysUtterId);
        if (lkUtt != null) {
            HibernateUtil.beginTransaction();
            // The utterances are set on the link again before the delete, within the new
            // transaction.
            lkUtt.setPlayerUtterance(usrUtterance);
            lkUtt.setSystemUtterance(sysUtterance);
            HibernateUtil.getSession().delete(lkUtt);
            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
        }

    }

    /**
     * saving the dialogue goals associated to a player's utterance, in a given
     * dialogue configuration
     * 
     * @param dialconf
     *            the dialogue configuration id
     * @param utteranceId
     *            the player's utterance id
     * @param goals
     *            a list of dialogue goals
     */
    public void saveUtteranceGoals(Long dialconf, Long utteranceId,
            List<String> goals) {

        DialogueConfMgrImpl dConfMgr = new DialogueConfMgrImpl();
        // The configuration is loaded by numeric id, and each goal name is matched against the
        // names of its dialogue goals.
        DialogueConf dconf = dConfMgr.get(dialconf);
        Utterance utterance = exist(utteranceId);
        UtterDialogueGoal uDGoal;
        for (String goal : goals) {
            for (DialogueGoal dgoal : dconf.getGoals()) {
                if (dgoal.getGoal().getName().equals(goal)) {
                    // A pairing is inserted only when none exists already. After an insert the
                    // scan for this goal name stops, but while pairings already exist the scan
                    // continues over the configuration's other goals with the same name.
                    uDGoal = existUttGoal(utteranceId, dgoal.getId());
                    if (uDGoal == null) {
                        HibernateUtil.beginTransaction();
                        uDGoal = new UtterDialogueGoal();
                        uDGoal.setUtterance(utterance);
                        uDGoal.setDialogueGoal(dgoal);
                        HibernateUtil.getSession().save(uDGoal);
                        HibernateUtil.commitTransaction();
                        HibernateUtil.closeSession();
                        break;
                    }
                }

            }

        }
    }

    /**
     * removing the associations between a player's utterance and the given
     * dialogue goals, in a given dialogue configuration
     * 
     * @param dialconf
     *            the dialogue configuration id
     * @param utteranceId
     *            the player's utterance id
     * @param goals
     *            a list of dialogue goals
     */
    public void delUtteranceGoals(Long dialconf, Long utteranceId,
            List<String> goals) {

        DialogueConfMgrImpl dConfMgr = new DialogueConfMgrImpl();
        DialogueConf dconf = dConfMgr.get(dialconf);
        UtterDialogueGoal uDGoal;
        for (String goal : goals) {
            for (DialogueGoal dgoal : dconf.getGoals()) {
                if (dgoal.getGoal().getName().equals(goal)) {
                    // Deletes the first existing pairing found for each goal name and then moves
                    // on to the next name.
                    uDGoal = existUttGoal(utteranceId, dgoal.getId());
                    if (uDGoal != null) {
                        HibernateUtil.beginTransaction();
                        HibernateUtil.getSession().delete(uDGoal);
                        HibernateUtil.commitTransaction();
                        HibernateUtil.closeSession();
                        break;
                    }
                }

            }

        }
    }

    /**
     * getting the lemma of a given word
     * 
     * @param lexiunit
     * @return the lemma if the word is known, the word otherwise
     */
    public String streamingWord(String lexiunit) {
        try {
            Session session = HibernateUtil.beginTransaction();
            byte[] valueBytes;
            // The word is turned into the same per-byte ISO-8859-1 key that the create methods use
            // for lexical unit lookups.
            valueBytes = lexiunit.getBytes("UTF8");
            String encodedUnit = new String(valueBytes, "8859_1");
            encodedUnit.replace("'", "\\'");
            Query query1 = session
                    .createQuery("from LexicalUnit lu where lu.name = :lunit");
            query1.setString("lunit", encodedUnit);
            List lus = query1.list();

            // The first matching lexical unit gives its lemma's encoding name; without a match the
            // input word comes back unchanged.
            for (Iterator iterator = lus.iterator(); iterator.hasNext();) {
                Object lu = iterator.next();
                LexicalUnit lexUn = (LexicalUnit) lu;
                HibernateUtil.closeSession();
                return lexUn.getLemma().getEncodingName();
            }
            HibernateUtil.closeSession();
            return lexiunit;
        } catch (Exception ex) {
            HibernateUtil.closeSession();
            return lexiunit;
        }
    }

    /**
     * copies the moves of the linked utterances to the player and system
     * utterances
     */
    public void fromLinkedUttToUttMove() {
        // Player utterances are updated first and system utterances second, each in a session of
        // its own.
        this.fromLinkedUttToUsrUttMove();
        this.fromLinkedUttToSysUttMove();
    }

    private void fromLinkedUttToUsrUttMove() {
        Session session = HibernateUtil.beginTransaction();
        // Every utterance that appears as the player side of at least one link.
        SQLQuery query1 = session
                .createSQLQuery("select distinct u.* from utterance u, "
                        + "linkedutter lk where u.id = lk.usruttid order by id ");
        List retUtts = query1.addEntity("u", Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utter = (Utterance) uttObj;
            // The id is a Long, concatenated into the SQL; the first distinct user move returned
            // becomes the utterance's move.
            query1 = session
                    .createSQLQuery("select distinct usrmove from linkedutter lk where usruttid="
                            + utter.getId());
            List retLUtts = query1.list();
            if (retLUtts.size() > 0) {
                utter.setMove(retLUtts.get(0).toString());
            }
            HibernateUtil.getSession().update(utter);

        }
        // All updates are committed together in a single transaction at the end.
        HibernateUtil.commitTransaction();

        HibernateUtil.closeSession();
    }

    private void fromLinkedUttToSysUttMove() {
        Session session = HibernateUtil.beginTransaction();
        // Same as the player pass, for utterances on the system side of links, using sysmove.
        SQLQuery query1 = session
                .createSQLQuery("select distinct u.* from utterance u, "
                        + "linkedutter lk where u.id = lk.sysuttid order by id ");
        List retUtts = query1.addEntity("u", Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utter = (Utterance) uttObj;
            query1 = session
                    .createSQLQuery("select distinct sysmove from linkedutter lk where sysuttid="
                            + utter.getId());
            List retLUtts = query1.list();
            if (retLUtts.size() > 0) {
                utter.setMove(retLUtts.get(0).toString());
            }
            HibernateUtil.getSession().update(utter);

        }
        HibernateUtil.commitTransaction();

        HibernateUtil.closeSession();
    }

    /**
     * sets the move of the utterances without one, taken from the matching
     * system utterances or else from the output lexicon
     */
    public void fromSysUtteranceToUttMove() {
        SysUtteranceMgr sysUttMgr = new SysUtteranceMgr();
        Session session = HibernateUtil.beginTransaction();
        // Selects utterances whose move is NULL, using the isnull function in the SQL.
        SQLQuery query = session
                .createSQLQuery("select u.* from utterance u  where isnull(u.move)");
        List retUtts = query.addEntity("u", Utterance.class).list();
        for (Object uttObj : retUtts) {
            Utterance utter = (Utterance) uttObj;
            // SysUtteranceMgr is looked up by the utterance text.
            List<SysUtterance> sysUtts = sysUttMgr.getSysUtterances(utter
                    .getContent());
            HibernateUtil.beginTransaction();
            // With no matching system utterance, the move comes from OutputLexiconDB for that
            // text.
            if (sysUtts.isEmpty()) {
                String move = OutputLexiconDB.getMove(utter.getContent());
                utter.setMove(move);
            }
            // With several matches each one overwrites the move, so the last match decides.
            for (SysUtterance sysU : sysUtts) {
                utter.setMove(sysU.getMove());
            }
            // Each utterance is updated and committed in its own transaction on the shared
            // session.
            HibernateUtil.getSession().update(utter);
            HibernateUtil.commitTransaction();

        }
        HibernateUtil.closeSession();

    }

    /**
     * it returns all the possible moves of all dialogues inside the database
     * corpus
     * 
     * @return a list of moves
     */
    public List<String> getDialogMoves() {

        List<String> allmoves = new ArrayList<String>();
        Session session = HibernateUtil.beginTransaction();
        // Distinct moves of utterances whose dialogue id is at most ESConstants.CORPUS_SIZE; a
        // NULL move, if present, comes back as a null entry.
        SQLQuery query = session
                .createSQLQuery("select distinct u.move from utterance u where u.dialoid <= :cSize");
        query.setLong("cSize", ESConstants.CORPUS_SIZE);
        for (Object mvObj : query.list()) {
            String move = (String) mvObj;
            allmoves.add(move);
        }
        HibernateUtil.closeSession();
        return allmoves;
    }

    /**
     * reads lines of "id TAB content" from a file and creates the words of the
     * listed utterances that have none yet
     */
    public void cleanningUtterances() {
        String content;
        try {
            // Reads a fixed file as UTF-8, one "id<TAB>text" entry per line.
            BufferedReader outFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(
                            "/home/devuser/development/allegroChat/database/querToCorrect.txt"), "UTF8"));

            content = "";
            String line;
            int i = 0;

            while ((line = outFile.readLine()) != null) {
                // A line with no tab makes indexOf return -1, so substring throws and the outer
                // catch ends the whole run.
                String idStr = line.substring(0, line.indexOf("\t"));
                // The first run of digits in the part before the tab is the utterance id, so
                // "12\tbonjour" gives id 12 and "u12\t..." gives 12 as well.
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(idStr);
                // If no digits are found, exist is asked for ESConstants.ID_NULL.
                Long uttId = Long.valueOf(ESConstants.ID_NULL.intValue());
                if (m.find()) {
                    uttId = Long.parseLong(idStr.substring(
                            idStr.indexOf(m.group()),
                            idStr.indexOf(m.group()) + m.group().length()));
                }
                // The text after the first tab, trimmed, is the content that gets tagged.
                content = line.substring(line.indexOf("\t") + 1);
                content = content.trim();
                System.out.println("utt:" + content);

                Utterance utterance = exist(uttId);
                if (utterance != null) {
                    content = content.trim();
                    System.out.println("utt:" + content);
                    System.out.println("scanning utterance: "
                            + utterance.getId());
                    // Words are created only for utterances that have none yet, so rerunning the
                    // file does not duplicate words.
                    if (utterance.getWords().isEmpty()) {
                        createWordsInUtterance(utterance, content);
                    }

                }
                i++;

            }

        } catch (Exception ex) {
            // Any failure ends the loop and only its message is printed; lines after the failing
            // one are not processed.
            System.out.println(ex.getMessage());
        }

    }

    public static void main(String[] args) {
        UtteranceMgr uttMgr = new UtteranceMgr();

        // Uses the no-argument constructor so that every collection is in place before
        // cleanningUtterances runs.
        uttMgr.cleanningUtterances();

    }

}
