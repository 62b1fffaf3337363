/*
 * Builds training files for a maximum-entropy dialogue-move classifier from stored user
 * utterances, then drives training, batch classification, cross-validation and data export through
 * the InterClassifier it owns. File-building methods open the shared trainFile writer on a path
 * supplied by that classifier, write one line per utterance as "u<id> |||| text |||| context ||||
 * move", optionally add "p<id>" lines for paraphrases, and close the writer. Callers then train on
 * the same dialogue id. currentDialId is set by the per-dialogue builders and read by
 * balDataByParaphrasing, so paraphrase balancing depends on which dialogue was built last. The
 * loops over all dialogues log or print each dialogue's exception and move on to the next.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import cc.mallet.classify.Trial;
import cc.mallet.util.Randoms;

import edu.emory.mathcs.backport.java.util.Collections;

import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.Paraphrase;
import fr.dalnonex.emospeech.model.ParaphraseMgr;
import fr.dalnonex.emospeech.model.TestSetMgr;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.mitre.midiki.state.InfoState;

public class InterpreterAgent {

    private Logger       discourseLogger;
    /**
     * Arte id of the dialogue being built or trained; balDataByParaphrasing uses it to look up the
     * dialogue configuration. It stays "" until a per-dialogue method sets it.
     */
    private String       currentDialId;
    private InfoState    myInfoState;
    /**
     * Classifier wrapper that supplies every file path used here and performs training,
     * classification and exports.
     */
    private InterClassifier interpreter;
    /**
     * Writer shared by the file-building methods; each one reopens it on a fresh path, which
     * overwrites the previous file, and closes it before training.
     */
    private PrintWriter trainFile;
    public Logger     logo = Logger.getLogger(getClass().getName());

    /**
     * Default constructor.
     */
    public InterpreterAgent() {
        super();
        this.currentDialId = "";
        // One classifier instance serves all dialogues, so each training call replaces whatever
        // the previous call left in it.
        this.interpreter = new InterClassifier();
    }

    /**
     * Trains the classifier of the given dialogue.
     * @param dialArteId
     */
    public void trainingClassifier(String dialArteId, boolean isFeats, boolean isFiltered, boolean isLemma) {
        // Recorded so that a later paraphrase-balancing call on this agent looks up the same
        // dialogue.
        this.currentDialId = dialArteId;
        // The per-dialogue builders write to the training path for this id, and trainAll,
        // trainTestAll and creatingKFoldFiles call this right after writing it.
        interpreter.trainingFromScratch(dialArteId, isFeats, isFiltered, isLemma);
    }

    /**
     * Trains a single classifier over all dialogues.
     * @param isFiltered
     */
    public void trainingClassifier(boolean isFiltered) {
        // Counterpart of the no-argument creatingTrainingFile, which writes the single file
        // covering all dialogues.
        interpreter.trainingFromScratch(isFiltered);
    }

    public String callingClassifier(String dialArteId, String utterContent, boolean isFeats) {
        String newSentence = "";
        System.out.println("*** Classifying Maximum Entropy *** ");
        newSentence = utterContent;
        // The input text goes to the classifier unchanged; the result is the label with the
        // highest score in the MALLET labeling, returned as its string form.
        return interpreter.classifyMaxEnt(dialArteId, newSentence, isFeats).getLabeling().getBestLabel().toString();
    }

    /**
     * Batch classification of the test set of the given dialogue.
     * @param dialType
     */
    public void batchclassification(String dialType, String synType, boolean isLemma) {
        // The first argument is always "H"; the dialogue id goes in second position.
        interpreter.batchMaxEnt("H", dialType, synType, isLemma);
    }

    public void crossValidation(String dialType, boolean blSyn, String synType) {
        interpreter.kfoldCrossValMaxEnt(dialType, blSyn, synType);
    }

    public void crossValidation() {
        interpreter.kfoldCrossValMaxEnt();
    }

    /**
     * Writes one training file covering every dialogue. The dialogue type is part of each line's
     * context field so that all dialogues can share one classifier.
     */
    public void creatingTrainingFile() throws ESException {
        try {
            UtteranceMgr uttMgr = new UtteranceMgr();
            // Loads the user utterances of all dialogues into uttMgr; its getTrainingUtterances
            // and getTotalByMove results below reflect this load.
            uttMgr.getAllUSrUtterances();
            HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(uttMgr.getTrainingUtterances());
            HashMap<String,Integer> labelCountMap = new HashMap(uttMgr.getTotalByMove());
            // With no training utterances the method returns before any file is opened, so the
            // previous training file stays as it was.
            if (traindata.isEmpty()) {
                return;
            }

            String filePath = this.interpreter.getTrainingDataPath();
            this.trainFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            // Replaces the loaded set with one from which moves seen five times or fewer have been
            // removed, so rare labels never reach the file.
            traindata = balDataRemLowFreqCategories(uttMgr,labelCountMap);
            List<Utterance> allUtts = new ArrayList<Utterance>(traindata.values());
            for (Utterance key : allUtts) {
                // The code treats index 0 of this list as the system utterance that came just
                // before the user utterance.
                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(key.getId(), key.getDialogue().getDialogueId());
                String sysPrevMove = "";
                int contextLimit = 6;
                // Caps the context at six system moves; a list of two entries gives a limit of
                // two.
                contextLimit = sysPrevUttList.size() < contextLimit ? sysPrevUttList.size():contextLimit;
                // Walks backwards so index 0 ends up last; moves [m0, m1, m2] give " m2 m1 m0",
                // trimmed later to "m2 m1 m0".
                for (int i=contextLimit-1; i>=0; i--){
                    String move = sysPrevUttList.get(i).getMove();
                    sysPrevMove += " "+move;
                }
                String contextualQuestion = "";
                if (!sysPrevUttList.isEmpty()) {
                    Utterance lastPrevUtt = sysPrevUttList.get(0);
                    // Only when the nearest system move starts with "ask(domore(" are that
                    // utterance's words (unaccented, lowercased, characters replaced, stop words
                    // removed) added after the user text.
                    if (lastPrevUtt.getMove().startsWith("ask(domore(")) {
                        contextualQuestion = lastPrevUtt.unAccentContent().toLowerCase();
                        contextualQuestion = UtteranceFeatures.replaceChars(contextualQuestion);
                        contextualQuestion = UtteranceFeatures.removingStopWords(contextualQuestion);
                    }
                }
                // The arte id of the utterance's own dialogue leads the context field, ahead of
                // the system moves.
                String dialType = key.getDialogue().getDialogueConf().getArteId();
                // Line format: "u<id> |||| <content> <question> |||| <dialogue type> <moves> ||||
                // <move>".
                trainFile.println("u"+key.getId()+" |||| "+
                        key.unAccentContent().toLowerCase()+" "+
                        contextualQuestion.trim()+
                        " |||| "+dialType+" "+sysPrevMove.trim()+" "+
                        " |||| "+key.getMove());
            }
            // Closing flushes the UTF-8 writer; the training step is run only after this in
            // trainUniqueClassifier.
            trainFile.close();

        } catch (Exception ex) {
            // Every failure is printed, recorded in ErrorManager and rethrown wrapped in
            // ESException, so callers see a single exception type.
            ex.printStackTrace();
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * This method adds the paraphrases into the training file. The variable isBalanced determines if the paraphrases act as
     * additional training data, overlapping previous one.
     * @param dialArteId
     * @param isBalanced
     */
    public void creatingTrainingFile(String dialArteId, boolean isBalanced, boolean isLemma) throws ESException {
        try {
            UtteranceMgr uttMgr = new UtteranceMgr();
            // Only this dialogue's user utterances are loaded, so the counts and the training set
            // are per dialogue.
            uttMgr.getAllUSrUtterances(dialArteId);
            HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(uttMgr.getTrainingUtterances());
            HashMap<String,Integer> labelCountMap = new HashMap(uttMgr.getTotalByMove());
            HashMap<Long,String> contextFeats = new HashMap<Long,String>();
            if (traindata.isEmpty()) {
                return;
            }

            // Must be set before balDataByParaphrasing, which resolves the dialogue configuration
            // from this field.
            currentDialId = dialArteId;
            String filePath = this.interpreter.getTrainingDataPath(dialArteId);
            this.trainFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            traindata = balDataRemLowFreqCategories(uttMgr,labelCountMap);
            List<Utterance> allUtts = new ArrayList<Utterance>(traindata.values());
            for (Utterance key : allUtts) {
                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(key.getId(), key.getDialogue().getDialogueId());
                // Context stays empty here, so a line reads "u12 |||| bonjour  ||||  |||| greet"
                // with empty question and context fields.
                String sysPrevMove = ""; // no system moves as context
                String contextualQuestion = "";
                String content  = "";
                // isLemma chooses between unaccented lemmas and unaccented surface text; both are
                // lowercased.
                if (isLemma){
                    content = key.unAccentLemmas().toLowerCase();
                }
                else
                    content = key.unAccentContent().toLowerCase();
                trainFile.println("u"+key.getId()+" |||| "+
                        content+" "+
                        contextualQuestion.trim()+
                        " |||| "+sysPrevMove.trim()+
                        " |||| "+key.getMove());
                // Maps each written utterance id to "context |||| move", so every paraphrase line
                // repeats its source utterance's context and label.
                contextFeats.put(key.getId(), sysPrevMove.trim()+" |||| "+key.getMove()); // it would add this row to each paraphrase that use this context
            }

            // With isBalanced, paraphrases chosen per move by balDataByParaphrasing are added as
            // extra training lines after all utterance lines.
            if (isBalanced) {
                HashMap<Paraphrase, String> paraphData = balDataByParaphrasing(labelCountMap, isLemma);
                List<Paraphrase> parKeys = new ArrayList<Paraphrase>(paraphData.keySet());
                Collections.shuffle(parKeys);
                for (Paraphrase par:paraphData.keySet()){
                    // Paraphrases of utterances absent from this file, for example those of a
                    // removed low-frequency move, are skipped because no context or label was
                    // recorded for them.
                    if (!contextFeats.containsKey(par.getUtterance().getId())) {
                        continue;
                    }
                    String context = contextFeats.get(par.getUtterance().getId());
                    String paraphrase = paraphData.get(par);
                    // Paraphrase lines have no separate question field: "p<id> |||| text ||||
                    // context |||| move".
                    trainFile.println("p"+par.getId()+" |||| "+
                                    UtteranceFeatures.unAccent(paraphrase).toLowerCase()+
                            " |||| "+context);
                }
            }
            trainFile.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * This method adds the paraphrases into the training file. The variable isBalanced determines if the paraphrases act as
     * additional training data, overlapping previous one.
     * @param dialArteId
     * @param isBalanced
     */
    public void creatingTrainingTestFile(String dialArteId, boolean isBalanced, boolean isLemma) throws ESException {
        try {
            UtteranceMgr uttMgr = new UtteranceMgr();
            uttMgr.getAllUSrUtterances(dialArteId);
            HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(uttMgr.getTrainingUtterances());
            HashMap<String,Integer> labelCountMap = new HashMap(uttMgr.getTotalByMove());
            HashMap<Long,String> contextFeats = new HashMap<Long,String>();
            if (traindata.isEmpty()) {
                return;
            }

            currentDialId = dialArteId;
            String filePath = this.interpreter.getTrainingDataPath(dialArteId);
            this.trainFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            traindata = balDataRemLowFreqCategories(uttMgr,labelCountMap);
            List<Utterance> allUtts = new ArrayList<Utterance>(traindata.values());
            for (Utterance key : allUtts) {
                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(key.getId(), key.getDialogue().getDialogueId());
                String sysPrevMove = "";
                int contextLimit = 6;
                // Same six-move cap as the global file, but without the dialogue type in front.
                contextLimit = sysPrevUttList.size() < contextLimit ? sysPrevUttList.size():contextLimit;
                for (int i=contextLimit-1; i>=0; i--){
                    String move = sysPrevUttList.get(i).getMove();
                    sysPrevMove += " "+move;
                }
                String contextualQuestion = "";
                String content  = "";
                if (isLemma){
                    content = key.unAccentLemmas().toLowerCase();
                }
                else
                    content = key.unAccentContent().toLowerCase();
      
                trainFile.println("u"+key.getId()+" |||| "+
                        content+" "+
                        contextualQuestion.trim()+
                        " |||| "+sysPrevMove.trim()+
                        " |||| "+key.getMove());
                // Stored context includes the system moves, so paraphrase lines carry the same
                // move history as their source utterance.
                contextFeats.put(key.getId(), sysPrevMove.trim()+" |||| "+key.getMove()); // it would add this row to each paraphrase that use this context
            }

            if (isBalanced) {
                HashMap<Paraphrase, String> paraphData = balDataByParaphrasing(labelCountMap, isLemma);
                List<Paraphrase> parKeys = new ArrayList<Paraphrase>(paraphData.keySet());
                Collections.shuffle(parKeys);
                for (Paraphrase par:paraphData.keySet()){
                    if (!contextFeats.containsKey(par.getUtterance().getId())) {
                        continue;
                    }
                    String context = contextFeats.get(par.getUtterance().getId());
                    String paraphrase = paraphData.get(par);
                    trainFile.println("p"+par.getId()+" |||| "+
                                    UtteranceFeatures.unAccent(paraphrase).toLowerCase()+
                            " |||| "+context);
                }
            }
            TestSetMgr tsMgr = new TestSetMgr();
            // Test items go through the same writer, so this call must come before close;
            // afterwards the file holds training and test data together.
            tsMgr.creatingInterprTestFile(trainFile,dialArteId);
            trainFile.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * Builds the whole training file and runs ten k-fold trainings and tests with different seeds,
     * appending the best accuracy to the k-fold results file.
     *
     * @param dialArteId
     * @param isBalanced
     */
    public void creatingKFoldFilesFiltered(String dialArteId, boolean isBalanced, String synType, boolean isLemma) throws ESException {
        try {
            UtteranceMgr uttMgr = new UtteranceMgr();
            uttMgr.getAllUSrUtterances(dialArteId);
            HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(uttMgr.getTrainingUtterances());
            HashMap<String,Integer> labelCountMap = new HashMap(uttMgr.getTotalByMove());
            HashMap<Long,String> contextFeats = new HashMap<Long,String>();
            if (traindata.isEmpty()) {
                return;
            }

            currentDialId = dialArteId;
            String trainFilePath = this.interpreter.getTrainingDataPath(dialArteId);
            // The test file sits under the dialogue's test directory and is named after the
            // dialogue with a ".txt" suffix.
            String testFilePath = this.interpreter.getTestFilePath(dialArteId)+dialArteId+".txt";
            trainFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(trainFilePath), "UTF-8"));
            File testFile = new File(testFilePath);
            traindata = balDataRemLowFreqCategories(uttMgr,labelCountMap);
            List<Utterance> allUtts = new ArrayList<Utterance>(traindata.values());
            // Results file shared by all dialogues; it is opened in append mode below, so each run
            // adds one line.
            String outFilePath = this.interpreter.getTestDataPath()+"kfoldAllDials";
            // Formats with at most two decimals, so 91.2345 becomes "91.23".
            DecimalFormat decFormat =  new DecimalFormat("#.##");
            double maxAcc = 0.0;
            int seed = 1;
            int bestSeed = 0;
            // Same line layout and six-move context as creatingTrainingTestFile.
            for (Utterance key: allUtts){ // creating the training file containing all dials
                List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(key.getId(), key.getDialogue().getDialogueId());
                String sysPrevMove = "";
                int contextLimit = 6;
                contextLimit = sysPrevUttList.size() < contextLimit ? sysPrevUttList.size():contextLimit;
                for (int k=contextLimit-1; k>=0; k--){
                    String move = sysPrevUttList.get(k).getMove();
                    sysPrevMove += " "+move;
                }
                String contextualQuestion = "";
                
                String content  = "";
                if (isLemma){
                    content = key.unAccentLemmas().toLowerCase();
                }
                else
                    content = key.unAccentContent().toLowerCase();

                trainFile.println("u"+key.getId()+" |||| "+
                        content+" "+
                        contextualQuestion.trim()+
                        " |||| "+sysPrevMove.trim()+
                        " |||| "+key.getMove());
                contextFeats.put(key.getId(), sysPrevMove.trim()+" |||| "+key.getMove()); // it would add this row to each paraphrase that use this context
            }

            if (isBalanced) { // processing paraphrases 
                HashMap<Paraphrase, String> paraphData = balDataByParaphrasing(labelCountMap, isLemma);
                List<Paraphrase> parKeys = new ArrayList<Paraphrase>(paraphData.keySet());
                Collections.shuffle(parKeys);
                for (Paraphrase par:paraphData.keySet()) {
                    if (!contextFeats.containsKey(par.getUtterance().getId())) {
                        continue;
                    }
                    String context = contextFeats.get(par.getUtterance().getId());
                    String paraphrase = paraphData.get(par);
                    trainFile.println("p"+par.getId()+" |||| "+
                                    UtteranceFeatures.unAccent(paraphrase).toLowerCase()+
                            " |||| "+context);
                }
            }
            // The file is written once and closed before the loop, so all ten rounds use identical
            // data and differ only by seed.
            trainFile.close(); // creating the entire training file before classifying each fold
            for (int i=0;i<10;i++){
                this.interpreter.trainingTestKfold(dialArteId, seed);
                Trial trial = this.interpreter.kfoldBatchMaxEnt(dialArteId,testFile, synType, isLemma);
                // A round counts as best only when strictly above the current best and below 1.0;
                // accuracies 0.82, 0.91, 1.0 keep 91.0 with seed 6, and ties keep the earlier
                // seed.
                if ((trial.getAccuracy()*100 > maxAcc) && trial.getAccuracy() < 1) {
                    bestSeed = seed;
                    maxAcc = trial.getAccuracy()*100;
                }
                // Seeds advance by five, giving 1, 6, 11 ... 46 over the ten rounds.
                seed += 5;
                System.out.println("accuracy ["+i+"]:"+trial.getAccuracy());
            }

            // Appended line:
            // "dialogue<TAB>bestSeed<TAB>maxAcc<TAB>instances<TAB>features<TAB>labels", with the
            // sizes read from the classifier's current training list.
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath),true), "UTF8");
            String accLine = bestSeed+"\t"+decFormat.format(maxAcc);
            String line = dialArteId+"\t"+accLine+"\t";
            line += this.interpreter.getTrainingList().size()+"\t"+
                    this.interpreter.getTrainingList().getDataAlphabet().size()+"\t"+
                    this.interpreter.getTrainingList().getTargetAlphabet().size()+"\n";
            outFile.append(line);
            outFile.flush();
            
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }


    /**
     * Building a k-fold set for cross-validation with 90% training 10% test set.
     *
     * @param dialArteId
     * @param isBalanced
     */
    public void creatingKFoldFiles(String dialArteId, boolean isFiltered, boolean isBalanced, String synType, boolean isLemma, boolean isPropQuestion) throws ESException {
        try {
            UtteranceMgr uttMgr = new UtteranceMgr();
            uttMgr.getAllUSrUtterances(dialArteId);
            // Static feature flags are set before any training so that feature extraction in every
            // fold sees this run's settings.
            UtteranceFeatures.islemma = isLemma;
            UtteranceFeatures.isbalanced = isBalanced;
            UtteranceFeatures.isfiltered = isFiltered;
            HashMap<Long, Utterance> traindata = new HashMap<Long, Utterance>(uttMgr.getTrainingUtterances());
            HashMap<String,Integer> labelCountMap = new HashMap(uttMgr.getTotalByMove());
            HashMap<Long,String> contextFeats = new HashMap<Long,String>();
            if (traindata.isEmpty()) {
                return;
            }

            currentDialId = dialArteId;
            String trainFilePath = this.interpreter.getTrainingDataPath(dialArteId);
            String testFilePath = this.interpreter.getTestFilePath(dialArteId)+dialArteId+".txt";
            File testFile = new File(testFilePath);
            traindata = balDataRemLowFreqCategories(uttMgr,labelCountMap);
            List<Utterance> allUtts = new ArrayList<Utterance>(traindata.values());
            int parTrainSize = 0;
            List<Paraphrase> parKeys = new ArrayList<Paraphrase>();
            int parSampleSize = 0;
            int sizeOfParSamples = 0;
            HashMap<Paraphrase, String> paraphData = new HashMap<Paraphrase, String>();
            String outFilePath = this.interpreter.getTestDataPath()+"kfoldAllDials";
            DecimalFormat decFormat =  new DecimalFormat("#.##");
            double maxAcc = 0.0;
            double mean = 0.0;
            int seed = 0;
            int bestSeed = 0;
            List<Double> classifiedUtts = new ArrayList<Double>();
            // Fold size is integer division: 57 utterances give 5 per fold, fold i tests indices
            // 5(i-1) to 5i-1, and the last 7 are always in training.
            int sampleSize = allUtts.size();
            int numberOfSamples = 10;// 90% training 10% testing in each fold
            int sizeOfSamples = sampleSize/numberOfSamples;
            for (int i=1;i<=numberOfSamples;i++){
                // contextFeats is cleared per fold because it first marks training utterances and
                // is later reused for test utterances.
                contextFeats.clear();
                // Both files are overwritten in every fold, so after the loop they hold only the
                // last fold's data.
                trainFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(trainFilePath), "UTF-8"));
                PrintWriter testWriter = new PrintWriter(testFile);
                Random randomVar = new Random();
                // Random is unseeded, so the seed for fold i is some value from i to i+4 and
                // differs between runs.
                seed = randomVar.nextInt(5) + i; // seed between i and i+4
                // allUtts is shuffled in place with this fold's seed, so the slice bounds below
                // refer to this fold's ordering.
                Collections.shuffle(allUtts,new Randoms(seed));
                // Training is everything before and after the test slice; for i = 1 the head is
                // empty and training starts at index sizeOfSamples.
                List<Utterance> headTrain = allUtts.subList(0, sizeOfSamples*(i-1));
                List<Utterance> tailTrain = allUtts.subList(sizeOfSamples*i, allUtts.size());
                List<Utterance> trainUtts = new ArrayList<Utterance>();
                trainUtts.addAll(headTrain);
                trainUtts.addAll(tailTrain);
                for (Utterance key: trainUtts){
                    List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(key.getId(), key.getDialogue().getDialogueId());
                    // Training lines in this method carry no system-move context.
                    String sysPrevMove = ""; // no context included 0 context

                    String contextualQuestion = "";

                    String content  = "";
                    if (isLemma){
                        content = key.unAccentLemmas().toLowerCase();
                    }
                    else
                        content = key.unAccentContent().toLowerCase();
                    trainFile.println("u"+key.getId()+" |||| "+
                            content+" "+
                            contextualQuestion.trim()+
                            " |||| "+sysPrevMove.trim()+
                            " |||| "+key.getMove());
                    contextFeats.put(key.getId(), sysPrevMove.trim()+" |||| "+key.getMove()); // it would add this row to each paraphrase that use this context
                }
                
                if (isBalanced) { // processing paraphrases
                    // Paraphrases are reselected each fold, then shuffled with the fold seed and
                    // cut into ten slices in the same way as the utterances.
                    paraphData = balDataByParaphrasing(labelCountMap, isLemma);
                    parKeys = new ArrayList<Paraphrase>(paraphData.keySet());
                    Collections.shuffle(parKeys,new Randoms(seed));
                    parSampleSize = parKeys.size();
                    // Paraphrase fold size is also floored; 23 paraphrases give 2 per fold, with
                    // the last 3 always in the training slices.
                    sizeOfParSamples = parSampleSize/numberOfSamples;
                    List<Paraphrase> headParTrain = parKeys.subList(0,sizeOfParSamples*(i-1));
                    List<Paraphrase> tailParTrain = parKeys.subList(sizeOfParSamples*i, parKeys.size());
                    List<Paraphrase> pairTrainUtts = new ArrayList<Paraphrase>();
                    pairTrainUtts.addAll(headParTrain);
                    pairTrainUtts.addAll(tailParTrain);
                    List<Long> testIds = new ArrayList<Long>();
                    // Ids of this fold's test utterances, used to keep their paraphrases out of
                    // training.
                    for (Utterance tu: allUtts.subList(sizeOfSamples*(i-1), sizeOfSamples*i)) {
                        testIds.add(tu.getId());
                    }
                    for (Paraphrase par:pairTrainUtts) {
                        if (testIds.contains(par.getUtterance().getId())) {
                            continue; // paraphrases of this fold's test utterances stay out of training
                        }
                        // A paraphrase whose source utterance was not written for training gets
                        // the context from getContextData, whose first entry is always empty, so
                        // its stored value becomes " |||| move".
                        if (!contextFeats.containsKey(par.getUtterance().getId())) {
                            List<String> sysPrevUttData = getContextData(par.getUtterance(), isLemma);
                            String sysPrevMove = sysPrevUttData.get(0);
                            contextFeats.put(par.getUtterance().getId(), sysPrevMove.trim()+" |||| "+
                                    par.getUtterance().getMove());
                        }
                        String context = contextFeats.get(par.getUtterance().getId());
                        String paraphrase = paraphData.get(par);
                        String parContent = UtteranceFeatures.unAccent(paraphrase).toLowerCase();
                        if (parContent.trim().isEmpty()) {
                            continue; // skip empty paraphrases
                        }
                        trainFile.println("p"+par.getId()+" |||| "+ parContent+" |||| "+context);
                    }
                }
                // The training file must be closed before training; without the close, buffered
                // lines would be missing.
                trainFile.close();
                // From here contextFeats marks only the utterances written to the test file.
                contextFeats.clear();
                // Training runs without extra features (isFeats false), on the file just written.
                trainingClassifier(dialArteId, false, isFiltered, isLemma);

                // Same slice whose ids were collected into testIds.
                List<Utterance> testUtts = allUtts.subList(sizeOfSamples*(i-1), sizeOfSamples*(i));
                int counter = 0;
                for (Utterance key: testUtts){
                    // Index 0 is always empty and index 1 holds the "ask(domore(" question text,
                    // if any.
                    List<String> sysPrevUttData = getContextData(key, isLemma);
                    String sysPrevMove = sysPrevUttData.get(0);
                    String contextualQuestion = "";
                    if (isPropQuestion){
                        contextualQuestion = sysPrevUttData.get(1);
                    }
                    
                    // A non-empty question gets " | " appended so that it is separated from the
                    // move context that follows it.
                    contextualQuestion = contextualQuestion.isEmpty() ? contextualQuestion:contextualQuestion+" | ";
                    String content  = "";
                    if (isLemma){
                        content = key.getLemmaContent();
                    }
                    else
                        content = key.getContent();

                    // Splits on single whitespace characters, so consecutive spaces yield empty
                    // tokens that still count toward the three-token minimum.
                    String[] parts = content.split("[\\s]");
                    if (parts.length < 3) {
                        continue; // skip utterances with fewer than three words
                    }

                    // Test line layout: "u<id> <move> <content> | <question | ><context>", with
                    // the gold move as the second token.
                    testWriter.println("u"+key.getId()+" "+key.getMove()+" "+
                                    content+
                            " | "+contextualQuestion.trim()+sysPrevMove.trim());
                    System.out.println("u"+key.getId()+" "+key.getMove()+" "+
                                    content+
                            " | "+contextualQuestion.trim()+sysPrevMove.trim());
                    // Stored as "move |||| question+context"; only utterances that reach this line
                    // have paraphrases in the test file.
                    contextFeats.put(key.getId(), key.getMove()+" |||| "+contextualQuestion.trim()+sysPrevMove.trim());
                    System.out.println("key: "+key.getId()+" value: "+
                            key.getMove()+" |||| "+contextualQuestion.trim()+sysPrevMove.trim());
                    counter++;
                }
                if (!parKeys.isEmpty()){ // including paraphrases for test
                    // Takes the paraphrase slice at the same fold index, which is the slice left
                    // out of training.
                    List<Paraphrase> pairTestUtts = parKeys.subList(sizeOfParSamples*(i-1), sizeOfParSamples*(i));
                    for (Paraphrase par: pairTestUtts){
                        if (!contextFeats.containsKey(par.getUtterance().getId())) {
                            continue; // only paraphrases of utterances written to the test file
                        }
                        String context = contextFeats.get(par.getUtterance().getId());
                        String paraphrase = paraphData.get(par);
                        String[] parts = paraphrase.split("[\\s]");
                        if (parts.length < 3) {
                            continue; // skip paraphrases with fewer than three words
                        }
                        // Splits the stored value on " |||| ": "greet |||| bonjour |" gives move
                        // "greet" and rest "|bonjour |"; with no question only the move remains
                        // and rest is empty.
                        String[] splitCxt = context.split("\\s\\|\\|\\|\\|\\s");
                        if (splitCxt.length < 1){
                            System.out.println("**PROBLEM***: "+context);
                            continue;
                        }
                        String rest = (splitCxt.length == 1) ? "" : "|"+splitCxt[1];
                        // The rest is attached directly after the paraphrase with no space before
                        // the bar.
                        testWriter.println("p"+par.getId()+" "+splitCxt[0]+" "+ paraphrase+rest);
                    }
                }
                // Closed before classification, so the classifier reads the complete test file for
                // this fold.
                testWriter.close();
                Trial trial = this.interpreter.kfoldBatchMaxEnt(dialArteId,testFile, synType, isLemma);
                // Same best-fold rule as the filtered variant: strictly better and below 1.0.
                if ((trial.getAccuracy()*100 > maxAcc) && trial.getAccuracy() < 1) {
                    bestSeed = seed;
                    maxAcc = trial.getAccuracy()*100;
                    // When a fold is the best so far, the dialogue's classification log is copied
                    // to a "BEST" file named with the current day in yyyyMMdd form, so a later
                    // better fold on the same day overwrites that copy.
                    File classlog = new File(this.interpreter.getTestDataPath()+"playerUttsClassified"+dialArteId);
                    DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd'.txt'");
                    String dateTime = dateFormat.format(new Date());
                    File bestclasslog = new File(this.interpreter.getTestDataPath()+"playerUttsClassified"+dialArteId+"BEST"+dateTime);
                    FileUtils.copyFile(classlog, bestclasslog);
                }
                System.out.println("max accuracy ["+i+"]:"+decFormat.format(maxAcc)+" seed "+bestSeed);
                System.out.println("accuracy ["+i+"]:"+decFormat.format(trial.getAccuracy()));
                classifiedUtts.add(trial.getAccuracy());
                // The mean printed is the running average of fold accuracies, as fractions rather
                // than percentages.
                mean += trial.getAccuracy();
                System.out.println("distribution of accuracies: "+classifiedUtts.toString()+
                        " mean "+decFormat.format(mean/classifiedUtts.size()));
            }

            // Appends the same tab-separated summary line as creatingKFoldFilesFiltered; the sizes
            // come from the last fold's training list.
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath),true), "UTF8");
            String accLine = bestSeed+"\t"+decFormat.format(maxAcc);
            String line = dialArteId+"\t"+accLine+"\t";
            line += this.interpreter.getTrainingList().size()+"\t"+
                    this.interpreter.getTrainingList().getDataAlphabet().size()+"\t"+
                    this.interpreter.getTrainingList().getTargetAlphabet().size()+"\n";
            outFile.append(line);
            outFile.flush();
            outFile.close();
        } catch (Exception ex) {
            // Closes the writer of the fold in progress before the exception is recorded and
            // rethrown.
            trainFile.close();
            ex.printStackTrace();
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * Returns the context of an utterance: the previous system moves (always empty) and, when the
     * last previous system utterance is an ask(domore(...)) move, its normalised content.
     */
    private List<String> getContextData(Utterance utterance, boolean isLemma) {
        // Callers read index 0 as the system-move context and index 1 as the question; both are
        // always added, so get(0) and get(1) never go out of range.
        List<String> prevmoves = new ArrayList<String>();
        UtteranceMgr uttMgr = new UtteranceMgr();
        // A new manager is created on every call; the list is read with index 0 as the nearest
        // previous system utterance.
        List<Utterance> sysPrevUttList = uttMgr.getPreviousSysUtterance(utterance.getId(), utterance.getDialogue().getDialogueId());
        String sysPrevMove = "";
        prevmoves.add(sysPrevMove);

        String contextualQuestion = "";
        if (!sysPrevUttList.isEmpty()) {
            Utterance lastPrevUtt = sysPrevUttList.get(0);
            if (lastPrevUtt.getMove().startsWith("ask(domore(")) {
                if (isLemma){
                    contextualQuestion = lastPrevUtt.unAccentLemmas().toLowerCase();
                }
                else
                    contextualQuestion = lastPrevUtt.unAccentContent().toLowerCase();
                contextualQuestion = UtteranceFeatures.replaceChars(contextualQuestion);
                contextualQuestion = UtteranceFeatures.removingStopWords(contextualQuestion);
            }
        }
        prevmoves.add(contextualQuestion);

        return prevmoves;
    }

    /**
     * returns the category from the map with highest frequency
     * @param labelCountMap
     * @return
     */
    public String getMaxCategory(HashMap<String,Integer> labelCountMap){
        // The search starts from ESConstants.ID_NULL, so only counts above that value can be
        // chosen; an empty map returns "".
        Integer maximum = ESConstants.ID_NULL;
        String maxCategory = "";
        for (String key:labelCountMap.keySet()){
            // Strict comparison keeps the first of several equal maxima in HashMap iteration
            // order, which is not defined.
            if (maximum < labelCountMap.get(key)) {
                maximum = labelCountMap.get(key);
                maxCategory = key;
            }
        }
        return maxCategory;
    }

    /**
     * returns the category from the map with the lower frequency
     * @param moveCountMap
     * @return
     */
    public String getMinCategory(HashMap<String,Integer> moveCountMap){
        // Starting from Integer.MAX_VALUE, any count below it wins; an empty map returns "", and a
        // later get on "" returns null unless that key exists.
        Integer minimum = Integer.MAX_VALUE;
        String minCategory = "";
        for (String key:moveCountMap.keySet()){
            // As with the maximum, ties keep whichever key the HashMap yields first.
            if (minimum > moveCountMap.get(key)) {
                minimum = moveCountMap.get(key);
                minCategory = key;
            }
        }
        return minCategory;
    }

    /**
     * Removes every utterance whose move occurs five times or fewer: a move with 5 utterances is
     * removed, one with 6 is kept. The result is the map returned by getTrainingUtterances, with
     * the ids removed from it.
     */
    public HashMap<Long, Utterance> balDataRemLowFreqCategories(UtteranceMgr uttMgr, HashMap<String,Integer> labelCountMap){
        HashMap<Long, Utterance> data = uttMgr.getTrainingUtterances(); // these are the data that will be used for training
        HashMap<String, HashMap<Long, Utterance>> groupedData = uttMgr.getDataGroupedByMove();
        for (String move:labelCountMap.keySet()){
            int countMove = labelCountMap.get(move);
            // A move must appear both in the counts and in the grouped data; moves missing from
            // the grouping remove nothing.
            if (countMove <= 5 && groupedData.containsKey(move)){
                for (Long id:groupedData.get(move).keySet()){
                System.out.println("Removed utterance "+id+" move : "+move);
                data.remove(id);
                }
            }
        }
        return data;
    }

    /**
     * Asks uttMgr, for each move below the most frequent one, for as many utterances as that move
     * lacks; counts {a:10, b:4} request 6 of b. Only the fetched utterances are returned, merged
     * by id.
     */
    public HashMap<Long, Utterance> balDataWithAllDials(UtteranceMgr uttMgr, HashMap<String,Integer> labelCountMap){
        HashMap<Long, Utterance> data = new HashMap<Long, Utterance>(); // these are the data that will be used for training
        HashMap<Long, Utterance> recData = new HashMap<Long, Utterance>();
        String maxCategory = getMaxCategory(labelCountMap);
        // The count of the most frequent move is the target that every other move is filled
        // toward.
        int maxValue = labelCountMap.get(maxCategory);
        for (String move:labelCountMap.keySet()){
            int diff = maxValue-labelCountMap.get(move);
            if (diff > 0){// difference needed to fill
                uttMgr.getAllUttByMove(move, Integer.toString(diff));
                // getTrainingUtterances is read straight after getAllUttByMove, so it returns what
                // that call just loaded.
                recData = uttMgr.getTrainingUtterances();
                data.putAll(recData);
            }
        }
        return data;
    }

    /**
     * Counts moves in the sample, then for each move more than 15 below the most frequent one
     * fetches that many utterances and returns repeated copies of them, as a list that allows
     * duplicates.
     */
    public List<Utterance> balDataByOverSampling(UtteranceMgr uttMgr, HashMap<Long, Utterance> sample){
        List<Utterance> duplData = new ArrayList<Utterance>(); // these are the data that will be used for training
        HashMap<String,Integer> labelCountMap = new HashMap<String,Integer>();
        int count = 0;
        for (Utterance utt:sample.values()){
            if (labelCountMap.containsKey(utt.getMove())){
                count = labelCountMap.get(utt.getMove())+1;
            }
            else
                count = 1;
            labelCountMap.put(utt.getMove(), count);
        }
        String maxCategory = getMaxCategory(labelCountMap);
        int maxValue = labelCountMap.get(maxCategory);
        HashMap<Long, Utterance> recData = new HashMap<Long, Utterance>();
        for (String move:labelCountMap.keySet()){
            // Only gaps above 15 trigger oversampling; a move at 16 below the maximum qualifies,
            // one at 15 does not.
            int diff = maxValue-labelCountMap.get(move); // difference of moves respect to the maximum
            if (diff > 15){// difference needed to fill
                uttMgr.getAllUttByMove(move, Integer.toString(diff));
                recData = uttMgr.getTrainingUtterances();
                // duplicating the retrieved data while the remaining difference is above 15
                int n = diff-recData.size();
                // Adds the fetched batch while the remaining gap exceeds 15. With diff 40 and 10
                // fetched, n is 30: copies are added at i = 0 and 10, and the loop stops at i =
                // 20, giving 20 entries. The isEmpty check stops the loop when nothing was
                // fetched, because i would never grow.
                for (int i=0; n-i > 15 && !recData.isEmpty(); i+=recData.size()){
                    duplData.addAll(recData.values());
                }
            }
        }
        return duplData;
    }

    /**
     * Chooses paraphrases per move for balancing: moves whose utterance count lies less than one
     * standard deviation above the mean get up to the smallest per-move paraphrase count, and the
     * others get up to half of it. Returns paraphrase to text.
     */
    public HashMap<Paraphrase,String> balDataByParaphrasing(HashMap<String,Integer> labelCountMap, boolean isLemma){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        // Depends on currentDialId, so it must be set by the calling file builder before this
        // runs.
        DialogueConf dc = dcImpl.exist(this.currentDialId);
        ParaphraseMgr phrMgr = new ParaphraseMgr();
        HashMap<String, HashMap<Paraphrase,String>> parbyMove = phrMgr.getParaphrasesTrainingData(dc.getId(),labelCountMap, isLemma);
        // Read after getParaphrasesTrainingData, whose counts it reports; this call order matters.
        HashMap<String,Integer> moveCountMap = phrMgr.getCurrentCountMap();
        HashMap<Paraphrase,String> uttParaphMap = new HashMap<Paraphrase, String>();
        HashMap<Paraphrase,String> recData = new HashMap<Paraphrase, String>();
        String minParMove = getMinCategory(moveCountMap);
        double[] vals = new double[labelCountMap.size()];
        int i = 0;
        for (String label:labelCountMap.keySet()){
            vals[i] = labelCountMap.get(label);
            i ++;
        }
        Mean stMean = new Mean();
        StandardDeviation stSD = new StandardDeviation();
        double mean = stMean.evaluate(vals);
        // commons-math StandardDeviation defaults to the bias-corrected sample form; counts {10,
        // 20, 60} give mean 30 and sd √700 ≈ 26.46.
        double sd = stSD.evaluate(vals);
        int minParValue = moveCountMap.get(minParMove);
        // minParValue/2 is integer division before rounding, so 7 gives 3.
        int minVal = Math.round(minParValue/2);
        for (String move:labelCountMap.keySet()){
            recData = parbyMove.get(move); // get paraphrases for that move
            List<Paraphrase> pars = new ArrayList<Paraphrase>(recData.keySet());
            // Shuffled with unseeded randomness, so each call can pick a different subset of a
            // move's paraphrases.
            Collections.shuffle(pars);
            double deviation = labelCountMap.get(move) - mean;
            // With counts {10, 20, 60}, the move at 10 (deviation -20) gets minParValue, and the
            // move at 60 (deviation 30 ≥ 26.46) gets half of it.
            if (deviation < sd){
                minVal = minParValue;
            }
            else
                minVal = Math.round(minParValue/2);
            // Takes the smaller of the available paraphrases and the quota: 4 available with quota
            // 6 gives 4, and 9 available gives 6.
            int diff = minVal-pars.size() > 0 ? pars.size():minVal; // control for moves without enough paraphrases
            List<Paraphrase> limPars = pars.subList(0, diff);
            for (Paraphrase par:limPars){
                uttParaphMap.put(par, recData.get(par));
            }
        }
        return uttParaphMap;
    }

    public void printTrainingDataMAT(String dialId){
        try {
            // I/O failures are logged at SEVERE and not rethrown, so callers continue.
            this.interpreter.analyzingDataMAT(dialId);
        } catch (IOException ex) {
            Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void printTrainingDataSVM(String system, String dialId, String synType, boolean isLemma){
        try {
            this.interpreter.analyzingDataSVMLIB(system, dialId, synType, isLemma);
        } catch (IOException ex) {
            Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void printTrainingDataSVM(){
        try {
            this.interpreter.analyzingDataSVMLIB();
        } catch (IOException ex) {
            Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
    * Trains one classifier per dialogue
    */
    public void trainAll(boolean isFiltered, boolean isBalanced, boolean isLemma){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        // For each dialogue: write the training file, train, then save the filtered vocabulary;
        // the save sits outside the try, so it runs even when building or training failed.
        for (DialogueConf dc:dconfs){
                try {
                    creatingTrainingFile(dc.getArteId(),isBalanced, isLemma);
                    trainingClassifier(dc.getArteId(), false, isFiltered, isLemma);
                } catch (ESException ex) {
                    Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
                }
                this.interpreter.savingFilteredVocabInDB(dc);
        }
    }

     /**
    * Trains one classifier per dialogue
    */
    public void trainTestAll(boolean isFiltered, boolean isBalanced, boolean isTestSet){
        // Same per-dialogue sequence as trainAll, but lemmas are always off; isTestSet chooses
        // whether the test items are appended to the training file.
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        for (DialogueConf dc:dconfs){
            try {
                if (isTestSet) {
                    creatingTrainingTestFile(dc.getArteId(),isBalanced,false);
                } else {
                    creatingTrainingFile(dc.getArteId(),isBalanced,false);
                }
                trainingClassifier(dc.getArteId(), false, isFiltered, false);
            } catch (ESException ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
            this.interpreter.savingFilteredVocabInDB(dc);
        }
    }

    /**
    * This method creates a single classifier
    */
    public void trainUniqueClassifier(boolean isFiltered){
   
        try {
            // Writes the file for all dialogues, then trains the single classifier from it; an
            // ESException from either step is logged.
            this.creatingTrainingFile();
            this.trainingClassifier(isFiltered);
        } catch (ESException ex) {
            Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void ClassifykfoldAll(boolean syns, String synType){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        // Runs the classifier's own cross-validation for every dialogue; a failure in one dialogue
        // is logged and the loop continues.
        for (DialogueConf dc:dconfs){
            try {
                crossValidation(dc.getArteId(),syns,synType);
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void ClassifyOwnKfoldAll(boolean isFiltered, boolean isBalanced, String synType, boolean isLemma, boolean isPropQuestion){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        int i=1;
        // Runs the manual ten-fold evaluation per dialogue, and each run appends its own line to
        // the shared results file.
        for (DialogueConf dc:dconfs){
            try {
                creatingKFoldFiles(dc.getArteId(), isFiltered, isBalanced, synType, isLemma, isPropQuestion);
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
            i++;
        }
    }

    public void printAllDataMATLAB(){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        for (DialogueConf dc:dconfs){
            try {
                printTrainingDataMAT(dc.getArteId());
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void printAllDataSVM(String system, String synType, boolean isLemma){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        // Each dialogue is exported separately, with the same system, synonym type and lemma
        // settings.
        for (DialogueConf dc:dconfs){
            try {
                this.printTrainingDataSVM(system, dc.getArteId(), synType, isLemma);
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void printAllFCLUSTFMEAS(boolean isfiltered, boolean isbalanced, boolean isLemma){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        for (DialogueConf dc:dconfs){
            try {
                // Training here happens before the static feature flags are set; the flags are
                // assigned just before the clustering-measure printout.
                this.creatingTrainingFile(dc.getArteId(),isbalanced, isLemma);
                this.trainingClassifier(dc.getArteId(), false, isfiltered, isLemma);
                this.interpreter.savingFilteredVocabInDB(dc);
                UtteranceFeatures.islemma = isLemma;
                UtteranceFeatures.isbalanced = isbalanced;
                UtteranceFeatures.isfiltered = isfiltered;
                System.out.println("dialogue: "+dc.getArteId()+"\n");
                this.interpreter.printDataFCLUSTFMEAS(dc.getArteId());
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public String getClassifierConf(){
        return this.interpreter.getClassifierConf();
    }

    public void printAll(){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        for (DialogueConf dc:dconfs){
            try {
                System.out.println("dialogue: "+dc.getArteId()+"\n");
                this.interpreter.printData(dc.getArteId());
            } catch (Exception ex) {
                Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Test sets for every dialogue are generated once, up front; newModel decides whether each
     * dialogue is retrained before its batch classification or uses the model already there.
     */
    public void batchclassificationAll(boolean isfiltered, boolean isbalanced, String synType, boolean isLemma, boolean newModel){
        DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dcImpl.getAll();
        TestSetMgr goldMgr = new TestSetMgr();
        goldMgr.generatingAllIntTestSets(isLemma);
        for (DialogueConf dc:dconfs){
            try {
                if (newModel){ // otherwise the existing model is used
                    this.creatingTrainingFile(dc.getArteId(),isbalanced, isLemma);
                    this.trainingClassifier(dc.getArteId(), false, isfiltered, isLemma);
                    this.interpreter.savingFilteredVocabInDB(dc);
                }
                UtteranceFeatures.islemma = isLemma;
                UtteranceFeatures.isbalanced = isbalanced;
                UtteranceFeatures.isfiltered = isfiltered;
                System.out.println("dialogue: "+dc.getArteId()+"\n");
                this.batchclassification(dc.getArteId(), synType, isLemma);
            } catch (Exception ex) {
                // Exceptions are only printed, so the remaining dialogues are still classified.
                ex.printStackTrace();
            }
        }
    }

    public void batchOne(String dialType, boolean isfiltered, boolean isbalanced, String synType, boolean isLemma){
        try {
            TestSetMgr goldMgr = new TestSetMgr();
            goldMgr.generatingAllIntTestSets(isLemma);
            DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
            DialogueConf dc = dcImpl.exist(dialType);
            // Builds this file without paraphrases or lemmas regardless of isbalanced and isLemma,
            // and the static flags below are fixed to no lemmas, no balancing and filtering on.
            this.creatingTrainingFile(dialType,false, false);
            this.trainingClassifier(dialType, false, isfiltered, isLemma);
            this.interpreter.savingFilteredVocabInDB(dc);
            UtteranceFeatures.islemma = false;
            UtteranceFeatures.isbalanced = false;
            UtteranceFeatures.isfiltered = true;
            this.batchclassification(dialType, synType, isLemma);
        } catch (ESException ex) {
            ex.printStackTrace();
        }
    }

    public void printUnique(){
        try {
            // An empty dialogue id is passed to the classifier's print routine.
            this.interpreter.printData("");
        } catch (Exception ex) {
            Logger.getLogger(InterpreterAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args){
        InterpreterAgent iagent = new InterpreterAgent();

        String dialId = "00_dialogueLucas";
        // Runs the manual ten-fold evaluation over all dialogues, unfiltered, balanced with
        // paraphrases, synonym type "ri", lemmas on and without the contextual question.
        iagent.ClassifyOwnKfoldAll(false, true, "ri", true, false);
   }

}
