/*
 * Keeps TestSet rows that pair a user utterance with a user move and the system move that follows
 * it, and writes them out as text files for interpreter and QA experiments. Rows are built from a
 * corpus through createTestSetFromCorpus and createTestSet, which reuses an identical stored row
 * or saves a new one, and are later overwritten from annotated dialogue logs through
 * exportAnnUtterances and updateTestSet. getTestData loads the rows of one dialogue configuration
 * and refills testdataMap, which the PrintWriter overload of creatingInterprTestFile then reads,
 * so getTestData must run first in that call. Every query method opens its session with
 * HibernateUtil.beginTransaction and closes it through HibernateUtil.closeSession.
 */
package fr.dalnonex.emospeech.model;

import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclVar;
import com.sri.oaa2.icl.Unifier;

import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

public class TestSetMgr{

    /**
     * Upper bound on dialogue ids in getTestData: only rows whose dialogue id is at most this
     * value are loaded.
     */
    public static final Long TESTSET_MAXID = new Long(2358);
    /**
     * Keyed by utterance id and refilled by every getTestData call; a later row for the same
     * utterance id replaces the earlier one.
     */
    private HashMap<Long, TestSet> testdataMap = new HashMap<Long, TestSet>();
    /**
     * Output directory for test files, ending in a separator so a file name can be appended
     * directly; creatingQATestFile replaces it, and the new value stays for later calls on the
     * same instance.
     */
    private String testDir;


    public TestSetMgr() {

        GeneralConfig genConf = new GeneralConfig();

        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        // With interpreter dir "/x" and separator "/", this gives "/x/" + DEFAULT_INTRES +
        // "/testdata/".
        testDir = genConf.getInterpreterDir() + fileSep + ESConstants.DEFAULT_INTRES + fileSep + "testdata" + fileSep;
    }


    /**
     * Returns a stored row with the same utterance id, user move and system move if one exists,
     * otherwise saves and returns the new row, so repeated calls with the same input store nothing
     * new.
     */
    public fr.dalnonex.emospeech.model.TestSet createTestSet(Utterance utt, String sysNextMove) throws ESException {


        fr.dalnonex.emospeech.model.TestSet testset = new fr.dalnonex.emospeech.model.TestSet();
        testset.setUtterance(utt);

        // when the utterance has no move, the user move is taken from the goal X
        // of a system move of the form inform(do(X))
        String usrMv = "--";
        // A non-empty move on the utterance itself takes priority over anything derived from the
        // system move.
        if (utt.getMove() != null && !utt.getMove().isEmpty()) {
            String move = utt.getMove();
            usrMv = ((move == null) ? usrMv : move);
        } else {
            try {

                HashMap<String, IclVar> varsMap = new HashMap<String, IclVar>();
                Boolean unifiedTerm = false;

                // The system move is parsed as an ICL term and unified with inform(do(X)); for
                // "inform(do(open(door)))" X binds to open(door), which becomes the user move,
                // while any exception during parsing or matching resets the move to "--".
                IclTerm predicate = IclTerm.fromString(sysNextMove);
                IclTerm pattern = IclTerm.fromString("inform(do(X))");
                unifiedTerm = Unifier.getInstance().matchTerms(predicate, pattern, varsMap);

                if (unifiedTerm) {
                    // matchTerms fills varsMap with bindings keyed by variable name, so "X" holds
                    // the goal term after a successful match.
                    IclTerm dissGoal = (IclTerm) varsMap.get("X");
                    String goal = dissGoal.toString();
                    usrMv = ((goal == null) ? usrMv : goal);
                }

            } catch (Exception ex) {
                usrMv = "--";
            }
        }
        testset.setUsrMove(usrMv);
        //sysMove
        testset.setSysMove(sysNextMove);

        // check in case exists othwerwise store
        TestSet data = exists(utt.getId(), testset.getUsrMove(), testset.getSysMove());

        if (data != null) {
            return data;
        } else {
            // The new row is saved in its own transaction, and the session is closed right after
            // the commit.
            HibernateUtil.beginTransaction();

            HibernateUtil.getSession().save(testset);

            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
        }

        return testset;


    }


    /**
     * Overwrites the utterance reference and both moves of the first row that exists(Long) returns
     * for utterId; when no row exists, nothing is written and null is returned.
     */
    public TestSet updateTestSet(Long utterId, String usrMove, String sysMove) throws ESException {

        UtteranceMgr uttMgr = new UtteranceMgr();
        Utterance utt = uttMgr.exist(utterId);
        fr.dalnonex.emospeech.model.TestSet testset = exists(utterId);

        if (testset != null) {

            testset.setUtterance(utt);
            testset.setUsrMove(usrMove);
            testset.setSysMove(sysMove);
            HibernateUtil.beginTransaction();

            HibernateUtil.getSession().update(testset);

            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
        }

        return testset;

    }


    /**
     * Pairs each user utterance of dialogues fromDial to toDial with the move of the next system
     * utterance in its dialogue, or "--" when there is none, and stores a test row for each pair.
     */
    public void createTestSetFromCorpus(Long fromDial, Long toDial) throws ESException {

        UtteranceMgr uttMgr = new UtteranceMgr();
        // Its return value is not kept; the list is read afterwards from the same uttMgr through
        // getOrderedTrainUtterances, so this call must come first.
        uttMgr.getUSrUtterancesInEvalCorpus(fromDial, toDial);
        List<Utterance> allUtts = new ArrayList<Utterance>(uttMgr.getOrderedTrainUtterances());


        for (Utterance utt : allUtts) {
            Utterance sysNextUtt = uttMgr.getNextSysUtterance(utt.getId(), utt.getDialogue().getDialogueId());
            String sysNextMove = ((sysNextUtt != null) ? sysNextUtt.getMove() : "--");
            createTestSet(utt, sysNextMove);
        }

    }


    /**
     * Returns the first row that matches all three fields; returns null when none match or when
     * the query throws, and closes the session on each path.
     */
    public fr.dalnonex.emospeech.model.TestSet exists(Long uttId, String usrMove, String sysMove) {
        try {
            Session session = HibernateUtil.beginTransaction();
            Query query = session.createQuery("from TestSet where usrmove = :usr and utterid = :uId and sysmove = :sys ");
            query.setString("usr", usrMove);
            query.setString("sys", sysMove);
            query.setLong("uId", uttId);

            List dials = query.list();
            Iterator iterator = dials.iterator();
            // The loop returns on its first element, so it yields the first result or falls
            // through to null.
            while (iterator.hasNext()) {
                Object uttObj = iterator.next();
                fr.dalnonex.emospeech.model.TestSet tset = (fr.dalnonex.emospeech.model.TestSet) uttObj;
                HibernateUtil.closeSession();
                return tset;
            }
            HibernateUtil.closeSession();
            return null;

        } catch (Exception ex) {
            HibernateUtil.closeSession();
            return null;

        }


    }

    /**
     * Matches on utterance id alone; the query has no ordering, so when several rows exist, which
     * one is returned is not fixed.
     */
    public fr.dalnonex.emospeech.model.TestSet exists(Long uttId) {
        try {
            Session session = HibernateUtil.beginTransaction();
            Query query = session.createQuery("from TestSet where utterid = :uId ");
            query.setLong("uId", uttId);

            List dials = query.list();
            Iterator iterator = dials.iterator();
            while (iterator.hasNext()) {
                Object uttObj = iterator.next();
                fr.dalnonex.emospeech.model.TestSet tset = (fr.dalnonex.emospeech.model.TestSet) uttObj;
                HibernateUtil.closeSession();
                return tset;
            }
            HibernateUtil.closeSession();
            return null;

        } catch (Exception ex) {
            HibernateUtil.closeSession();
            return null;

        }


    }

    /**
     * @param utterId id of the utterance
     * @return the test set entries of the utterance, ordered by id
     */
    public List<fr.dalnonex.emospeech.model.TestSet> getTestDataByUtterance(Long utterId) {
        List<fr.dalnonex.emospeech.model.TestSet> golddata = new ArrayList<fr.dalnonex.emospeech.model.TestSet>();
        Session session = HibernateUtil.beginTransaction();
        // Ordered by id so that index 0 is the earliest stored row for the utterance;
        // evaluationUtterances reads that entry.
        Query query1 = session.createQuery("from TestSet where utterid = :uId order by id");
        query1.setLong("uId", utterId);
        List retUtts = query1.list();

        for (Object uttObj : retUtts) {
            fr.dalnonex.emospeech.model.TestSet testUtt = (fr.dalnonex.emospeech.model.TestSet) uttObj;
            golddata.add(testUtt);

        }

        HibernateUtil.closeSession();

        return golddata;
    }

    /**
     * For the dialogues in a fixed id range, reads each dialogue's log for the chosen system
     * ("mdk" or "QA") and writes a copy in which user lines get their utterance id as a prefix and
     * missing labels are filled from the stored test rows.
     */
    public void evaluationUtterances(String system) {

        DialogueMgr dialMgr = new DialogueMgr();
        List<Dialogue> dialogues = dialMgr.getDialoguesBetweenIds(new Long(2820), new Long(2979));

        for (Dialogue dial : dialogues) {
            System.out.println("Scanning dialogue: " + dial.getDialogueId());

            // The file name is "Dial_", then the recording date and time as yyyyMMdd_HHmmss, then
            // ".txt".
            DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
            String logFileName = dateFormat.format(dial.getRecDate());
            UtteranceMgr uttMgr = new UtteranceMgr();
            List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());

            try {
                BufferedReader inFile = null;
                OutputStreamWriter outFile = null;
                if (system.equals("mdk")) {
                    inFile = new BufferedReader(new InputStreamReader(new FileInputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/mdkDM/" + logFileName), "UTF8"));
                    outFile = new OutputStreamWriter(new FileOutputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/mdkDM_DB/" + logFileName), "UTF8");
                } else if (system.equals("QA")) {
                    inFile = new BufferedReader(new InputStreamReader(new FileInputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/QADM/" + logFileName), "UTF8"));
                    outFile = new OutputStreamWriter(new FileOutputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/QADM_DB/" + logFileName), "UTF8");
                }


                System.out.println("dialogue:" + logFileName);
                String spkName = "";
                String content = "";
                String oline = "";
                int uttCounter = 0;
                int i = 0;
                // Each line after the header maps in order onto the dialogue's utterances through
                // uttCounter, so the log needs one line per utterance in the same order; a surplus
                // line makes utts.get throw, and the catch below then ends this dialogue.
                while (true) {
                    String line = inFile.readLine();
                    if (line == null) {
                        outFile.flush();
                        break;
                    } else {

                        int idx0 = line.indexOf(":");

                        // the first line is a header
                        if (i > 0) {

                            // The speaker name runs from the second character up to the first
                            // colon; a line with no colon throws here and ends the dialogue.
                            spkName = line.substring(1, idx0);
                            spkName = spkName.trim();

                            content = line.substring(idx0 + 1);
                            content = content.trim();

                            System.out.println("utt:" + uttCounter);
                            System.out.println("utt:" + content);

                            Utterance utterance = utts.get(uttCounter);

                            System.out.println("scanning utterance: " + utterance.getId());

                            Long usrSpk = utterance.getDialogue().getDialogueConf().getUsrSpeaker().getId();
                            Long uttSpk = utterance.getSpeaker().getId();

                            int idxLabelSep = line.indexOf("||||");
                            int idxLastLabelSep = line.lastIndexOf("||||");

                            // Adding 5 skips the four-character separator and the character after
                            // it, so "P: hi |||| greet" gives "greet".
                            String move = line.substring(idxLabelSep + 5);
                            List<fr.dalnonex.emospeech.model.TestSet> tset = getTestDataByUtterance(utterance.getId());

                            // Only lines spoken by the configuration's user speaker are changed;
                            // other lines are copied unchanged.
                            if (uttSpk.equals(usrSpk)) {

                                oline = utterance.getId() + line;

                                // An empty label is filled with the user move of the earliest
                                // stored row of this utterance.
                                if (move.trim().isEmpty()) {
                                    oline += tset.get(0).getUsrMove();
                                }

                                // A single separator means no system label yet, so the stored
                                // system move is appended after a new separator, giving "<id>P: hi
                                // |||| usrMove |||| sysMove".
                                if (idxLastLabelSep == idxLabelSep) {
                                    oline += " |||| " + tset.get(0).getSysMove() + "\n";
                                } else {
                                    oline += "\n";
                                }
                            } else {
                                oline = line + "\n";
                            }

                            outFile.append(oline);
                            uttCounter++;

                        }// end if
                        i++;

                    }//end else
                }//end while
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }//end for dialogue

    }

    /**
     * For each annotated file name, sorted by the date in the name, opens the log of the same name
     * in the mdk or QA directory and updates the test row of each line that carries both a user
     * and a system label.
     */
    public void exportAnnUtterances() {

        try {

            File inDirFiles = new File("/home/annotator/development/emospeech/Annotation/SimulatedGames/AnnFiles/");
            List<String> fileList = new ArrayList<String>();
            fileList = Arrays.asList(inDirFiles.list());
            // Sorts by the text between the first "_" and ".txt", parsed as yyyyMMdd_HHmmss, in
            // ascending time order; if either name fails to parse, the difference of the two hash
            // codes decides.
            Collections.sort(fileList, new Comparator<String>() {

                public int compare(String s1, String s2) {
                    String sdate1 = s1.substring(s1.indexOf("_") + 1, s1.indexOf(".txt"));
                    String sdate2 = s2.substring(s2.indexOf("_") + 1, s2.indexOf(".txt"));
                    DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    // converts string to date if valid pattern else uses hashCode
                    try {
                        Date d1 = (Date) df.parse(sdate1);
                        Date d2 = (Date) df.parse(sdate2);
                        return d1.compareTo(d2);
                    } catch (ParseException ex) {
                        return s1.hashCode() - s2.hashCode();
                    }
                }
            });
            // read each annotated dialogue from the mdk or the QA log directory
            for (String dialFiles : fileList) {

                File file = new File("/home/annotator/development/emospeech/Annotation/SimulatedGames/mdkDM/" + dialFiles);
                BufferedReader outFile = null;

                // The mdk directory is checked first; a name found in neither directory is
                // skipped.
                if (file.exists()) {
                    outFile = new BufferedReader(new InputStreamReader(new FileInputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/mdkDM/" + dialFiles), "UTF8"));

                } else {
                    file = new File("/home/annotator/development/emospeech/Annotation/SimulatedGames/QADM/" + dialFiles);
                    if (file.exists()) {
                        outFile = new BufferedReader(new InputStreamReader(new FileInputStream("/home/annotator/development/emospeech/Annotation/SimulatedGames/QADM/" + dialFiles), "UTF8"));
                    }
                }
                if (outFile == null) {
                    continue;
                }

                System.out.println("dialogue:" + dialFiles);
                String spkName = "";
                int i = 0;
                while (true) {
                    String line = outFile.readLine();
                    if (line == null) {
                        break;
                    } else {
                        System.out.println(line);
                        int idx0 = line.indexOf(":");

                        if (idx0 != ESConstants.ID_NULL.intValue()) {

                            spkName = line.substring(0, idx0);
                            spkName = spkName.trim();
                            // The first run of digits in the speaker part is taken as the
                            // utterance id, so "1234 Player" gives 1234.
                            Pattern p = Pattern.compile("(\\d+)");
                            Matcher m = p.matcher(spkName);
                            Long uttId = new Long(ESConstants.ID_NULL.intValue());

                            if (m.find()) {
                                uttId = Long.parseLong(spkName.substring(spkName.indexOf(m.group()), spkName.indexOf(m.group()) + m.group().length()));
                            }

                            int idxSep = line.indexOf("||||");
                            int idxLastSep = line.lastIndexOf("||||");

                            // Two distinct separators are needed: the text between them is the
                            // user move and the text after the second one, less one character, is
                            // the system move; "12 P: hi |||| ask(x) |||| inform(y)" gives "ask(x)
                            // " with its trailing space and "inform(y)".
                            if (idxSep != idxLastSep) {

                                String usrMove = line.substring(idxSep + 5, idxLastSep);
                                String sysMove = line.substring(idxLastSep + 5);

                                // When no digits were found, uttId keeps ESConstants.ID_NULL and
                                // the line updates nothing.
                                if (!uttId.equals(new Long(ESConstants.ID_NULL.intValue()))) {

                                    updateTestSet(uttId, usrMove, sysMove);

                                }


                            }

                        }
                        i++;
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception stops the processing of all remaining files.
            ex.printStackTrace();
        }
    }

    /**
     * This method collects the data for talking dialogues needed for the trainig
     * and testing sets for Interpreter experiments.
     *
     * @param dialConfId The id of the dialogue configuration
     * @return List<TestSet> data collected
     */
    public List<TestSet> getTestData(Long dialConfId) {

        List<TestSet> testUtts = new ArrayList<TestSet>();
        testdataMap.clear();
        Session session = HibernateUtil.beginTransaction();
        // Native SQL joins dialogue, utterance and testset; rows come in descending utterance id,
        // limited to the given configuration and to dialogue ids up to TESTSET_MAXID.
        SQLQuery query = session.createSQLQuery("select ts.* from dialogue d, utterance u, testset ts where u.dialoid=d.id and u.id= ts.utterid  and d.dialconfid= :dcId and d.id <= :tsize order by u.id desc");
        query.setLong("dcId", dialConfId);
        query.setLong("tsize", TESTSET_MAXID);

        // addEntity maps the ts.* columns onto TestSet objects.
        List retUtts = query.addEntity("ts", TestSet.class).list();

        for (Object tObj : retUtts) {
            TestSet tset = (TestSet) tObj;
            testUtts.add(tset);
            // The map is filled alongside the list so later code can look up a row by utterance id
            // without another query.
            testdataMap.put(tset.getUtterance().getId(), tset);

        }
        HibernateUtil.closeSession();
        return testUtts;
    }

    /**
     *
     * @param dialType : type of dialogue
     * @param isLemma : it is true if lemmas will be consider for the generation of the testset
     *
     * This method writes the test data of the dialogues of a particular type
     * to a file used as test data for the Interpreter module which maps speech
     * transcriptions to semantic representations.
     */
    public void creatingInterprTestFile(String dialType, boolean isLemma) {

        try {

            DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
            DialogueConf dialConf = dcMgr.exist(dialType);
            UtteranceMgr uttMgr = new UtteranceMgr();
            List<TestSet> testdata = getTestData(dialConf.getId());

            if (testdata.isEmpty()) {
                return;
            }

            //Prepare a txt file
            String testFilePath = testDir + "playerUttsUnlabeled" + dialConf.getArteId() + ".txt";

            // Each configuration gets its own file named by its arte id, and an existing file of
            // that name is overwritten.
            PrintWriter testFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(testFilePath), "UTF-8"));

            int counter = 0;
            for (TestSet tset : testdata) {


                List<Utterance> prevUtterances = uttMgr.getPreviousUtterances(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());


                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());

                // skip greetings
                if (tset.getSysMove().equals("greet")) {
                    continue;
                }


                String sysPrevMove = "";

                String contextualQuestion = "";
                contextualQuestion = ((contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " | ");
                String content = "";
                if (isLemma) {
                    // Either the lemmas or the raw content is used, without accents and in lower
                    // case.
                    content = tset.getUtterance().unAccentLemmas().toLowerCase();
                } else {
                    content = tset.getUtterance().unAccentContent().toLowerCase();
                }

                // checking at least three words in the utterance
                String[] parts = content.split("[\\s]");
                // The split is on single whitespace characters, so "a  b" yields three parts, the
                // empty one included, and passes this check.
                if (parts.length >= 3) {

                    // Writes "u<id> <usrMove> <content>|" followed by the context; with "u42",
                    // "ask(x)" and "where is it", this gives "u42 ask(x) where is it|".
                    testFile.println("u" + tset.getUtterance().getId() + " " + tset.getUsrMove() + " " + content + "|" + contextualQuestion.trim() + sysPrevMove.trim().replace("(X0)", "(X)"));
                    counter++;
                }
            }


            testFile.close();

        } catch (Exception ex) {
            Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    /**
     *
     * @param dialType : type of dialogue
     * @param isLemma : it is true if lemmas will be consider for the generation of the testset
     *
     * This method writes the test data of the dialogues of a particular type,
     * labelled with the system moves, to a test file.
     */
    public void creatingQATestFile(String dialType, boolean isLemma) {

        try {

            DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
            DialogueConf dialConf = dcMgr.exist(dialType);
            UtteranceMgr uttMgr = new UtteranceMgr();
            List<TestSet> testdata = getTestData(dialConf.getId());

            if (testdata.isEmpty()) {
                return;
            }

            String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
            // The replacement path is relative to the working directory and leaves out the
            // interpreter directory used by the constructor.
            testDir = ESConstants.DEFAULT_INTRES + fileSep + "testdata" + fileSep;


            //Prepare a txt file
            String testFilePath = testDir + "playerUttsUnlabeled" + dialConf.getArteId() + ".txt";

            // Uses the same file name pattern as the interpreter file, inside the directory set
            // just above.
            PrintWriter testFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(testFilePath), "UTF-8"));

            int counter = 0;
            for (TestSet tset : testdata) {


                List<Utterance> prevUtterances = uttMgr.getPreviousUtterances(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());


                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());

                // skip greetings
                if (tset.getSysMove().equals("greet")) {
                    continue;
                }


                String sysPrevMove = "";

                String contextualQuestion = "";
                contextualQuestion = ((contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " | ");
                String content = "";
                if (isLemma) {
                    content = tset.getUtterance().unAccentLemmas().toLowerCase();
                } else {
                    content = tset.getUtterance().unAccentContent().toLowerCase();
                }

                // checking at least three words in the utterance
                String[] parts = content.split("[\\s]");
                if (parts.length >= 3) {

                    // Labels each line with the system move instead of the user move, rewriting
                    // "(X0)" as "(X)".
                    testFile.println("u" + tset.getUtterance().getId() + " " + tset.getSysMove().replace("(X0)", "(X)") + " " + content + "|" + contextualQuestion + sysPrevMove.trim().replace("(X0)", "(X)"));
                    counter++;
                }
            }


            testFile.close();

        } catch (Exception ex) {
            Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns the moves of up to six previous system utterances of the given
     * test utterance.
     *
     * @param testSet the test utterance
     * @return the previous system moves, separated by spaces
     */
    public String getContextSysMoves(TestSet testSet) {


        String sysPrevMove = "";

        UtteranceMgr uttMgr = new UtteranceMgr();
        List<Utterance> prevUtterances = uttMgr.getPreviousUtterances(testSet.getUtterance().getId(), testSet.getUtterance().getDialogue().getDialogueId());
        List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(testSet.getUtterance().getId(), testSet.getUtterance().getDialogue().getDialogueId());

        // For each earlier utterance that is not a system utterance and has a stored row, the list
        // entry just before it, if it is a system utterance, gets that row's system move as its
        // in-memory move.
        for (Utterance usrUtt : prevUtterances) {

            if (sysPrevUttList.contains(usrUtt)) {
                continue;
            }

            TestSet tUsrUtt = null;
            Utterance nextUtt = null;

            // Each earlier user utterance costs one exists query with its own session.
            tUsrUtt = exists(usrUtt.getId());
            if (tUsrUtt == null) {
                continue;
            }

            int usrUttidx = prevUtterances.indexOf(usrUtt);
            if (usrUttidx - 1 >= 0) {
                nextUtt = prevUtterances.get(usrUttidx - 1);

                int idxNexSysUtt = sysPrevUttList.indexOf(nextUtt);
                if (idxNexSysUtt != -1) {
                    nextUtt = sysPrevUttList.get(idxNexSysUtt);
                    nextUtt.setMove(tUsrUtt.getSysMove());
                }
            }

        }

        int contextLimit = 6;
        // Keeps the smaller of the list size and 6, so an empty list gives no moves.
        contextLimit = (((sysPrevUttList.size() < contextLimit) ? sysPrevUttList.size() : contextLimit));

        // Reads from index contextLimit-1 down to 0, each move prefixed by a space, so moves [a,
        // b, c] give " c b a"; callers trim the leading space.
        for (int i = contextLimit - 1; i >= 0; i--) {
            String move = sysPrevUttList.get(i).getMove();
            sysPrevMove += " " + move;
        }


        return sysPrevMove;
    }

    // writes the test utterances of a dialogue type, with their system move context, to the given file
    public void creatingInterprTestFile(PrintWriter trainFile, String dialType) {

        try {

            DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
            DialogueConf dialConf = dcMgr.exist(dialType);
            UtteranceMgr uttMgr = new UtteranceMgr();
            // This call refreshes testdataMap, which the loop below reads in place of
            // per-utterance queries.
            List<TestSet> testdata = getTestData(dialConf.getId());

            if (testdata.isEmpty()) {
                return;
            }
            int counter = 0;
            for (TestSet tset : testdata) {


                List<Utterance> prevUtterances = uttMgr.getPreviousUtterances(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());

                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(tset.getUtterance().getId(), tset.getUtterance().getDialogue().getDialogueId());


                for (Utterance usrUtt : prevUtterances) {

                    if (sysPrevUttList.contains(usrUtt)) {
                        continue;
                    }
                    TestSet tUsrUtt = null;
                    Utterance nextUtt = null;
                    // Earlier user utterances with no row in the current configuration's data are
                    // skipped.
                    if (!testdataMap.containsKey(usrUtt.getId())) {
                        continue;
                    }

                    tUsrUtt = testdataMap.get(usrUtt.getId());

                    int usrUttidx = prevUtterances.indexOf(usrUtt);
                    if (usrUttidx - 1 >= 0) {
                        nextUtt = prevUtterances.get(usrUttidx - 1);

                        int idxNexSysUtt = sysPrevUttList.indexOf(nextUtt);
                        if (idxNexSysUtt != -1) {
                            nextUtt = sysPrevUttList.get(idxNexSysUtt);
                            // The move is set only on the in-memory utterance and is read back a
                            // few lines below to build the context.
                            nextUtt.setMove(tUsrUtt.getSysMove());
                        }
                    }

                }

                String sysPrevMove = "";

                int contextLimit = 6;
                contextLimit = (((sysPrevUttList.size() < contextLimit) ? sysPrevUttList.size() : contextLimit));

                for (int i = contextLimit - 1; i >= 0; i--) {
                    String move = sysPrevUttList.get(i).getMove();
                    sysPrevMove += " " + move;
                }

                String contextualQuestion = "";
                contextualQuestion = ((contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " ");

                //constructing strings for training and testing
                trainFile.println("u" + tset.getUtterance().getId() + " |||| " + tset.getUtterance().unAccentContent().toLowerCase() + " |||| " + contextualQuestion + sysPrevMove.trim().replace("(X0)", "(X)") + " |||| " + tset.getUsrMove());
                counter++;
            }

        } catch (Exception ex) {
            Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
        }

    }


    /**
     * Writes one interpreter test file per stored dialogue configuration; a failure on one is
     * logged and the loop moves on to the next.
     */
    public void generatingAllIntTestSets(boolean isLemma) {

        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();

        for (DialogueConf dc : dconfs) {
            try {
                creatingInterprTestFile(dc.getArteId(), isLemma);
            } catch (Exception ex) {
                Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same loop as generatingAllIntTestSets, but writes the QA files labelled with system moves.
     */
    public void generatingAllQATestSets(boolean isLemma) {

        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();

        for (DialogueConf dc : dconfs) {
            try {
                creatingQATestFile(dc.getArteId(), isLemma);
            } catch (Exception ex) {
                Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        String dialId = "03_dialogueMelissa003";

        TestSetMgr goldMgr = new TestSetMgr();
        try {
            // Builds the interpreter files from unaccented surface text rather than lemmas.
            goldMgr.generatingAllIntTestSets(false);
        } catch (Exception ex) {
            Logger.getLogger(TestSetMgr.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
