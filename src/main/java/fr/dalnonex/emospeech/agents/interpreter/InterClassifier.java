/*
 * Trains, evaluates and exports MALLET text classifiers that label player utterances per dialogue,
 * plus one general classifier built from all labelled data. Labelled text files under a resource
 * directory are turned into feature-vector files by CreateData, read into an InstanceList by
 * ImportData, and saved as a serialized .mallet file per dialogue. Later calls load that file,
 * train a MaxEnt or naive Bayes classifier on it through ClassifiersUse, and classify single texts
 * or whole test files. The fields trainingList and model hold the last list loaded or saved and
 * its file, and many methods read or replace them, so call order matters: a training run must be
 * followed by saveTraining before any loader can find the file. Other methods write the instances
 * as dense matrices for Octave, libsvm or clustering tools, run repeated random 70/30 splits, and
 * build confusion matrices and cost summaries from dialogues stored in the database.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.classify.Trial;
import cc.mallet.classify.evaluate.ConfusionMatrix;
import cc.mallet.pipe.iterator.CsvIterator;
import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.util.Randoms;

import fr.dalnonex.emospeech.agents.interpreter.models.ClassifiersUse;
import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.TestSet;
import fr.dalnonex.emospeech.model.TestSetMgr;
import fr.dalnonex.emospeech.model.TimeLineMgr;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one working training list at a time; most entry points derive their file names from the
 * path prefixes set in the constructors by appending a dialogue id and an extension.
 */
public class InterClassifier {
    //-----------INDEXES-OF-THE-SPLIT-INSTANCE-LISTS-------------//
    private int TRAINING = 0;
    /**
     * Positions in the three-element array returned by InstanceList.split, which is called with
     * proportions {0.7, 0.3, 0.0}; VALIDATION names the third list, which those proportions leave
     * empty.
     */
    private int TESTING = 1;
    private int VALIDATION = 2;
    /**
     * Holds the split made on the current kfoldCrossValMaxEnt iteration; it is replaced on each
     * iteration.
     */
    private InstanceList[] kfoldInstLists;
    //-----------FILE PATHS-VARIABLES-OF-THE-CLASSIFIER------------//
    private String resDir;
    /**
     * Directory for evaluation inputs and outputs (vocabulary, k-fold summary, game lists and
     * confusion matrices); it ends with the file separator so file names are appended directly.
     */
    private String testDir;
    /**
     * Prefix of the labelled data files, to which a dialogue id and '.txt' are appended: resDir
     * 'res/' and id '03_intro' give 'res/playerUttsLabeled03_intro.txt', and the general
     * classifier uses 'res/playerUttsLabeled.txt'.
     */
    private String trainingDataPath;
    /**
     * Prefix of the feature-vector files that CreateData writes and the training methods read
     * back, built the same way as trainingDataPath.
     */
    private String trainingFVector;
    /**
     * Prefix of the serialized instance lists; '_' + id + '.mallet' is appended, so '03_intro'
     * gives 'trainingIstanceList_03_intro.mallet' and the general classifier gives
     * 'trainingIstanceList_.mallet'.
     */
    private String trainingModelPath;
    private String classModelPath;
    /**
     * Shared working instance list: set by the training methods, written by saveTraining, and
     * loaded or replaced by most evaluation methods; it is null after a failed training.
     */
    private InstanceList trainingList;
    private Classification classResult;
    /**
     * File that trainingList was last saved to or loaded from; holdsModelOf compares its name, and
     * classifyMCMaxEnt reloads from it when trainingList is null.
     */
    private File model;
    /**
     * Prefix of the per-dialogue test files: the dialogue id and '.txt' are appended, giving
     * 'testdata/playerUttsUnlabeled03_intro.txt' under resDir; generateKfoldFVFile and
     * printTestSet write this file and the batch and SVM methods read it.
     */
    private String outputDir;

    /**
     * Filtered TF-IDF words collected by training; savingFIlTEREDVOCAB writes them to
     * vocabulary.txt.
     */
    private List<String> filteredTfIDFVoc;
    /**
     * Filtered TF-IDF entries of the last trained dialogue; they are saved to the database and
     * passed to k-fold evaluation together with the lemma list and the stop words.
     */
    private List<String> filteredTfIDFVocByDial;
    private List<String> filteredTfIDFLeByDial;
    /**
     * Stop words of the last training, held as keys; only the key set is read in this class.
     */
    private HashMap<String, String> stopWords;
    private String classConf;
    public Logger logo = Logger.getLogger(this.getClass().getName());

    /**
     * initialize paths to resources
     */
    public InterClassifier() {
        // Reads the interpreter directory from the general configuration; resDir is that directory
        // plus the default resource folder name, ending with the separator so names can be
        // appended without one.
        GeneralConfig genConf = new GeneralConfig();
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        resDir = genConf.getInterpreterDir() + fileSep + ESConstants.DEFAULT_INTRES + fileSep;
        trainingDataPath = resDir + "playerUttsLabeled";
        trainingFVector = resDir + "playerUttsLabeledFV";
        trainingModelPath = resDir + "trainingIstanceList";
        classModelPath = resDir + "trainedClassifier";
        outputDir = resDir + "testdata" + System.getProperty(ESConstants.PROP_FILE_SEP) + "playerUttsUnlabeled";
        // Rebuilt from the same parts as resDir, so it equals resDir + 'testdata' + separator.
        testDir = genConf.getInterpreterDir() + fileSep + ESConstants.DEFAULT_INTRES + fileSep + "testdata" + fileSep;
        classConf = genConf.getInterpreterConf();
        filteredTfIDFVoc = new ArrayList<String>();
        filteredTfIDFVocByDial = new ArrayList<String>();
        filteredTfIDFLeByDial = new ArrayList<String>();
        stopWords = new HashMap<String, String>();
        // Selects the main system id in UtteranceFeatures; the path-taking constructor selects the
        // QA system id instead, and the call is made on the class rather than on this instance.
        UtteranceFeatures.setSystem(ESConstants.SYSTEM_ID);
    }

    /**
     * initialize paths to resources
     */
    public InterClassifier(String resourcesPath) {
        GeneralConfig genConf = new GeneralConfig();
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        // The given path is used as is, so it must end with a file separator: 'res' instead of
        // 'res/' would give 'resplayerUttsLabeled...'.
        resDir = resourcesPath;
        trainingDataPath = resDir + "playerUttsLabeled";
        trainingFVector = resDir + "playerUttsLabeledFV";
        trainingModelPath = resDir + "trainingIstanceList";
        classModelPath = resDir + "trainedClassifier";
        outputDir = resDir + "testdata" + System.getProperty(ESConstants.PROP_FILE_SEP) + "playerUttsUnlabeled";
        testDir = resDir + "testdata" + fileSep;
        classConf = genConf.getInterpreterConf();
        filteredTfIDFVoc = new ArrayList<String>();
        filteredTfIDFVocByDial = new ArrayList<String>();
        filteredTfIDFLeByDial = new ArrayList<String>();
        stopWords = new HashMap<String, String>();
        // This constructor sets the QA system id, where the default one sets the main system id.
        UtteranceFeatures.setSystem(ESConstants.QASYSTEM_ID);
    }

    /**
     * clear data and create instances for a new training from scratch, if
     * isFeats = true then training list is created using the feature vector
     * otherwise using the original data
     *
     * @param dialAId
     * @param isFeats
     */
    public void trainingFromScratch(String dialAId, boolean isFeats, boolean isFiltered, boolean isLemma) {
        // Writes the feature-vector file first; a null result means the labelled file for dialAId
        // does not exist, and then nothing is trained or saved and the fields keep their values.
        CreateData data = generateFVFile(dialAId, isFeats, isFiltered, isLemma);
        if (data == null) {
            return;
        }
        // The vocabulary list is appended to without being cleared, so words of earlier trainings
        // on this instance stay in it, while the per-dialogue lists and the stop words below are
        // replaced.
        filteredTfIDFVoc.addAll(data.getFilteredTFIDFWords());
        filteredTfIDFVocByDial.clear();
        filteredTfIDFVocByDial.addAll(data.getFilteredTFIDFLUs());
        filteredTfIDFLeByDial.clear();
        filteredTfIDFLeByDial.addAll(data.getFilteredTFIDFLEs());
        stopWords.clear();
        stopWords.putAll(data.getStopWords());
        // training fills trainingList from the file just written (or from the in-memory data when
        // isFeats is true), and saveTraining then writes it to
        // trainingIstanceList_<dialAId>.mallet; saveTraining saves whatever trainingList holds, so
        // the order matters.
        training(dialAId, data, isFeats);
        saveTraining(dialAId);
    }

    /**
     * clear data and create instances for a new training from scratch, the
     * training list is read from the feature vector file using the given pattern
     *
     * @param dialAId
     * @param pattern
     */
    public void trainingFromScratch(String dialAId, String pattern, boolean isFiltered, boolean isLemma) {
        // Writes the vectors with isFeats false, since the pattern-based training below always
        // reads the written file.
        CreateData data = generateFVFile(dialAId, false, isFiltered, isLemma);
        if (data == null) {
            return;
        }
        filteredTfIDFVoc.addAll(data.getFilteredTFIDFWords());
        filteredTfIDFVocByDial.clear();
        filteredTfIDFVocByDial.addAll(data.getFilteredTFIDFLUs());
        filteredTfIDFLeByDial.clear();
        filteredTfIDFLeByDial.addAll(data.getFilteredTFIDFLEs());
        stopWords.clear();
        stopWords.putAll(data.getStopWords());
        // The caller's pattern is applied to each line of the file CreateData just wrote, so its
        // groups must match that file's layout.
        training(dialAId, pattern, data);
        saveTraining(dialAId);
    }

    /**
     * create instances for a new training from scratch, using the simple
     * feature vector file and the given pattern
     *
     * @param dialAId
     * @param pattern
     */
    public void trainingFromScratch(String dialAId, String pattern) {
        // Uses the simple-format writer and sets no vocabulary or stop-word fields, so those keep
        // the values of earlier calls.
        CreateData data = generateFVFile(dialAId);
        if (data == null) {
            return;
        }
        training(dialAId, pattern, data);
        saveTraining(dialAId);
    }

    /**
     * clear data and create instances for a new training from scratch for
     * the general classifier
     *
     * @param isFiltered
     */
    public void trainingFromScratch(boolean isFiltered) {
        // General classifier: reads playerUttsLabeled.txt and writes playerUttsLabeledFV.txt, with
        // no dialogue id in either name.
        CreateData data = generateFVFile(isFiltered);
        if (data == null) {
            return;
        }
        // Unlike the per-dialogue overloads, the vocabulary is cleared first, so afterwards it
        // holds only the general classifier's words.
        filteredTfIDFVoc.clear();
        filteredTfIDFVoc.addAll(data.getFilteredTFIDFWords());
        stopWords.clear();
        stopWords.putAll(data.getStopWords());
        training(data);
        // Saves to trainingIstanceList_.mallet, the name that the general k-fold and SVM methods
        // load.
        saveTraining();
    }

    /**
     * clear data and create instances for a new k-fold training
     *
     * @param dialAId
     * @param seed
     */
    public void trainingTestKfold(String dialAId, int seed) {
        // Writes both the training vectors and the held-out test vectors, the latter to the
        // outputDir file for dialAId; the seed is passed on to CreateData.
        CreateData data = generateKfoldFVFile(dialAId, seed);
        if (data == null) {
            return;
        }
        // Only the per-dialogue lists are replaced here; the stop words and the general vocabulary
        // keep their earlier values, and kfoldBatchMaxEnt later reads both lists and the stop
        // words.
        filteredTfIDFVocByDial.clear();
        filteredTfIDFVocByDial.addAll(data.getFilteredTFIDFLUs());
        filteredTfIDFLeByDial.clear();
        filteredTfIDFLeByDial.addAll(data.getFilteredTFIDFLEs());
        // After the k-fold files are written, this trains the dialogue classifier from
        // "playerUttsLabeledFV<dialAId>.txt" and saves it to the dialAId model.
        training(dialAId, data, false);
        saveTraining(dialAId);
    }

    /**
     * compute a feature vector and writes the feature vector file for a
     * dialogue
     *
     * @param dialAId
     * @param isFeats
     */
    public CreateData generateFVFile(String dialAId, boolean isFeats, boolean isFiltered, boolean isLemma) {
        //path to data labeled for training
        String dataPath = trainingDataPath + dialAId + ".txt";
        //path to feature vector file for training
        String fVector = trainingFVector + dialAId + ".txt";
        // A missing labelled file returns null, which every trainingFromScratch overload checks
        // before it changes any state.
        File file = new File(dataPath);
        if (!file.exists()) {
            return null;
        }
        // This constructor also takes resDir and the dialogue id; the general and simple overloads
        // use the two-path constructor.
        CreateData cdf = new CreateData(resDir, dialAId, dataPath, fVector);
        cdf.writeData(isFeats, isFiltered, isLemma);
        return cdf;
    }

    /**
     * compute feature vectors and writes the training and testing feature
     * vector files for a dialogue
     *
     * @param dialAId
     * @param seed
     */
    public CreateData generateKfoldFVFile(String dialAId, int seed) {
        //path to data labeled for training
        String dataPath = trainingDataPath + dialAId + ".txt";
        //path to feature vector file for training
        String trainFVector = trainingFVector + dialAId + ".txt";
        //path to feature vector file for testing
        String testFVector = outputDir + dialAId + ".txt";
        File file = new File(dataPath);
        if (!file.exists()) {
            return null;
        }
        CreateData cdf = new CreateData(resDir, dialAId, dataPath, trainFVector);
        // The test vectors go to outputDir + dialAId + '.txt', the same file that batchMaxEnt,
        // analyzingDataSVMLIB and batchClNaiveBayes read for that dialogue.
        cdf.writeKfoldData(seed, testFVector);
        return cdf;
    }

    /**
     * compute a feature vector and writes the feature vector file for a general
     * classifier
     *
     * @param isFiltered
     */
    public CreateData generateFVFile(boolean isFiltered) {
        //path to data labeled for training
        String dataPath = trainingDataPath + ".txt";
        //path to feature vector file for training
        String fVector = trainingFVector + ".txt";
        File file = new File(dataPath);
        if (!file.exists()) {
            return null;
        }
        CreateData cdf = new CreateData(dataPath, fVector);
        // Always writes in the non-feature, non-lemma mode; only the filter flag is passed
        // through.
        cdf.writeData(false, isFiltered, false);
        return cdf;
    }

    /**
     * compute a feature vector and writes the feature vector file for a
     * dialogue, in simple format
     *
     * @param dialAId
     */
    public CreateData generateFVFile(String dialAId) {
        //path to data labeled for training
        String dataPath = trainingDataPath + dialAId + ".txt";
        //path to feature vector file for training
        String fVector = trainingFVector + dialAId + ".txt";
        File file = new File(dataPath);
        if (!file.exists()) {
            return null;
        }
        CreateData cdf = new CreateData(dataPath, fVector);
        // Simple format, used by the pattern-based trainingFromScratch overload that takes only an
        // id and a pattern.
        cdf.writeSimpleData();
        return cdf;
    }

    /**
     * train and create instance list to be saved
     *
     * @param dialId
     * @param isFeats
     */
    public void training(String dialId, CreateData data, boolean isFeats) {
        try {
            //path to feature vector file for training
            String fVector = trainingFVector + dialId + ".txt";
            // Errors are logged and trainingList is cleared, so a later saveTraining saves
            // nothing.
            ImportData impor = new ImportData(resDir, isFeats);
            // Without features the list is read from the file with a pattern that splits each line
            // into two single-word fields and the rest: 'u12 greet hello there' gives 'u12',
            // 'greet' and 'hello there'.
            if (!isFeats) {
                trainingList = impor.readDirectories(new File(fVector), "(\\w+)\\s+(\\w+)\\s+(.*)");
            } else {
                // With features, instances are built from CreateData's in-memory data and its
                // number of categories, so the file written earlier is not read.
                trainingList = impor.createInstanceList(data.getData(), data.getNumberOfCategories());
            }
        } catch (Exception ex) {
            trainingList = null;
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * train and create instance list to be saved
     *
     * @param dialId
     * @param pattern
     */
    public void training(String dialId, String pattern, CreateData data) {
        try {
            //path to feature vector file for training
            String fVector = trainingFVector + dialId + ".txt";
            ImportData impor = new ImportData(resDir, false);
            // The pattern comes from the caller; on an error trainingList becomes null and only
            // the stack trace is printed.
            trainingList = impor.readDirectories(new File(fVector), pattern);
        } catch (Exception ex) {
            trainingList = null;
            ex.printStackTrace();
        }
    }

    /**
     * train and create instance list to be saved, general classifier
     *
     * @param data
     */
    public void training(CreateData data) {
        try {
            //path to feature vector file for training
            String fVector = trainingFVector + ".txt";
            // Uses the ImportData constructor without a resource directory; the line pattern is
            // the same as for the per-dialogue file.
            ImportData impor = new ImportData(false);
            trainingList = impor.readDirectories(new File(fVector), "(\\w+)\\s+(\\w+)\\s+(.*)");
        } catch (Exception ex) {
            trainingList = null;
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * saving training instance list
     */
    public void saveTraining(String dialAId) {
        // The file name is set before the null check, so model points at this dialogue's file even
        // when nothing is saved.
        String modelPath = trainingModelPath + "_" + dialAId + ".mallet";
        model = new File(modelPath);
        // Nothing is saved if no training has set trainingList.
        if (trainingList == null) {
            return;
        }
        // Serializes the list through MALLET, overwriting any earlier file for this dialogue.
        trainingList.save(model);
        logo.info("Training ItemList saved in : " + modelPath);
    }

    /**
     * saving training instance list
     */
    public void saveTraining() {
        // Same as the per-dialogue save with an empty id, which gives
        // 'trainingIstanceList_.mallet'.
        String modelPath = trainingModelPath + "_" + ".mallet";
        model = new File(modelPath);
        if (trainingList == null) {
            return;
        }
        trainingList.save(model);
        logo.info("Training ItemList saved in : " + modelPath);
    }

    /**
     * saving filtered vocabulary and stop words in files
     */
    public void savingFIlTEREDVOCAB() {
        String outFilePath = testDir + "vocabulary.txt";
        String outStopWPath = testDir + "stopWords.txt";
        HashMap<String, String> uniqueLines = new HashMap<String, String>();
        try {
            // Both files are opened in append mode, so repeated calls add lines to them instead of
            // replacing them.
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath), true), "UTF8");
            OutputStreamWriter outStop = new OutputStreamWriter(new FileOutputStream(new File(outStopWPath), true), "UTF8");
            String lule = "";
            // Duplicates are dropped through the map keys, within this call only; the written
            // order follows the HashMap, not the list.
            for (String str : filteredTfIDFVoc) {
                lule = str;
                uniqueLines.put(lule, lule);
            }
            String line = "";
            for (String str : uniqueLines.keySet()) {
                line = str + "\n";
                outFile.append(line);
            }
            line = "";
            // Stop words are already unique because they are map keys.
            for (String str : stopWords.keySet()) {
                line = str + "\n";
                outStop.append(line);
            }
            outFile.flush();
            outStop.flush();
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * saving filtered vocabulary and stop words of a dialogue configuration in the database
     */
    public void savingFilteredVocabInDB(DialogueConf dialConf) {
        DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();
        // Existing TF-IDF entries and stop words of the configuration are deleted first, so after
        // a successful call the database holds only this instance's current lists.
        dcMgr.delTFIDFByDialConf(dialConf);
        dcMgr.delTFIDFStopWords(dialConf);
        HashMap<String, String> uniqueLUs = new HashMap<String, String>();
        try {
            // Entries are made unique through map keys before one row is created per entry.
            for (String str : filteredTfIDFVocByDial) {
                uniqueLUs.put(str, str);
            }
            for (String str : uniqueLUs.keySet()) {
                dcMgr.createTFIDFByDialConf(dialConf, str);
            }
            uniqueLUs.clear();
            for (String str : stopWords.keySet()) {
                dcMgr.createTFIDFSWByDialConf(dialConf, str);
            }
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * retrieving training instance list, for testing with Classifier trainer
     */
    public void trainingPipe(String trainingDatafile) {
        try {
            ImportPipeExample impor = new ImportPipeExample();
            // Reads an example file into trainingList with a separate importer; a failure is
            // logged and leaves trainingList as it was.
            trainingList = impor.readDirectories1(new File(trainingDatafile));
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * use ClassifierTrainer and test with example dataset
     *
     * @param newUtt
     * @return
     */
    public String classifyMCMaxEnt(String newUtt) {
        // Falls back to the file named by model, so an earlier save or load must have set it; a
        // classifier is trained anew on every call.
        if (trainingList == null) {
            trainingList = InstanceList.load(model);
        }
        //load classifier training list
        ClassifiersUse classUse = new ClassifiersUse();
        Classifier classifier = classUse.trainClassifierMCMaxEnt(trainingList);
        // Stop words are removed with the one-argument helper, whereas classifyMaxEnt uses the
        // variant that takes resDir.
        newUtt = UtteranceFeatures.removingStopWords(newUtt);
        Classification classification = classUse.classify(classifier, newUtt);
        classResult = classification;
        Label l = classification.getLabeling().getBestLabel();
        // Returns only the best label's name; the full Classification is kept in classResult.
        return l.toString();
    }

    /**
     * train a naive Bayes classifier and classify an utterance
     *
     * @param dialType
     * @param newUtt
     */
    public String classifyNaiveBayes(String dialType, String newUtt) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        // The file for dialType is loaded on every call, replacing any list already held.
        trainingList = InstanceList.load(model);

        ClassifiersUse classUse = new ClassifiersUse();
        // Naive Bayes is retrained from the freshly loaded list on each call.
        Classifier classifier = classUse.trainClassifierNaiveBayes(trainingList);
        Classification classification = classUse.classify(classifier, newUtt);
        classResult = classification;
        Label l = classification.getLabeling().getBestLabel();
        // The best label has rank 0, so this prints the best label's score, such as 0.73 when it
        // wins with that value.
        int rank = classification.getLabeling().getRank(l);
        System.out.println(classification.getLabeling().getValueAtRank(rank));
        return l.toString();
    }

    /**
     * Whether trainingList holds the list of dialType's model (of either system): model names the
     * file it was last loaded from or saved to.
     */
    private boolean holdsModelOf(String dialType) {
        // Callers check this before they reassign model, since it reads the current file name;
        // model 'trainingIstanceList_03_intro.mallet' holds '03_intro' whichever directory it sits
        // in.
        return trainingList != null && model != null && model.getName().endsWith("_" + dialType + ".mallet");
    }

    /**
     * use ClassifierTrainer and test the test data in batch
     *
     * @param dialType
     */
    public void batchClNaiveBayes(String dialType) {
        try {
            String modelPath = trainingModelPath + "_" + dialType + ".mallet";
            // The same reuse rule as classifyMaxEnt: only a list held for dialType's model is kept.
            boolean heldForDialType = holdsModelOf(dialType);
            model = new File(modelPath);
            if (!heldForDialType) {
                trainingList = InstanceList.load(model);
            }
            ClassifiersUse classUse = new ClassifiersUse();
            Classifier classifier = classUse.trainClassifierNaiveBayes(trainingList);
            // The file passed is this dialogue's test file under outputDir; I/O errors from
            // ClassifiersUse are logged.
            classUse.printLabelings(classifier, new File(outputDir + dialType + ".txt"));
        } catch (IOException ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * train a MaxEnt classifier with the saved trainingList and classify an utterance
     *
     * @param dialType
     * @param newUtt
     * @param init
     * @return
     */
    public Classification classifyMaxEnt(String dialType, String newUtt, boolean init) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        classModelPath += "_" + dialType + ".mallet";
        // These two paths are used only when init is true, to build the CreateData that turns the
        // utterance into test data.
        String dataPath = trainingDataPath + dialType + ".txt";
        String fVector = trainingFVector + dialType + ".txt";

        // A list held for dialType's model (of either system) is reused: the evaluation loops load
        // it just before calling this. A list held for another dialogue is replaced by dialType's.
        boolean heldForDialType = holdsModelOf(dialType);
        model = new File(modelPath);
        if (!heldForDialType) {
            trainingList = InstanceList.load(model);
        }
        ClassifiersUse classUse = new ClassifiersUse();
        Classifier classifier = null;
        Classification classification = null;

        // With init false, trainClassifierMEL1 is used and the utterance is only stripped of stop
        // words; with init true, trainClassifierME is used and CreateData computes the text to
        // classify from the utterance.
        if (!init) {
            classifier = classUse.trainClassifierMEL1(trainingList);
            newUtt = UtteranceFeatures.removingStopWords(resDir, newUtt);
            System.out.println("new phrase:" + newUtt);
            classification = classUse.classify(classifier, newUtt);
            classResult = classification;
        } else {
            classifier = classUse.trainClassifierME(trainingList);
            CreateData cdf = new CreateData(resDir, dialType, dataPath, fVector);
            String testData = cdf.computingTestData(newUtt);
            classification = classUse.classify(classifier, testData);
            classResult = classification;
        }
        Label bestLabel = classification.getLabeling().getBestLabel();

        // Logs each label by location with its rank and score; locations follow the labeling's own
        // order, so location 0 may hold the label ranked 2.
        for (int i = 0; i < classification.getLabeling().numLocations(); i++) {
            int idx = classification.getLabeling().indexAtLocation(i);
            int rank = classification.getLabeling().getRank(idx);
            double value = classification.getLabeling().getValueAtRank(rank);
            Label label = classification.getLabeling().getLabelAtRank(rank);
            logo.info("rank [" + i + "]:" + rank + " value " + value
                    + " label: " + label.toString());
        }

        // The whole Classification is returned so callers can take the best label or the full
        // ranking.
        return classification;
    }

    /**
     * analizing instances values for Data calculation
     */
    //TODO COULD BE IMPROVED, TOO MANY LOOPS
    public double[] analyzingDataMAT(String dialType) throws IOException {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        StringBuffer outBuffer = new StringBuffer();
        StringBuffer lblBuffer = new StringBuffer();
        model = new File(modelPath);
        // A missing model returns null before trainingList is touched.
        if (!model.exists()) {
            return null;
        }
        // Replaces trainingList with this dialogue's list.
        trainingList = InstanceList.load(model);
        int aphSize = trainingList.getPipe().getAlphabet().size();
        int targAphSize = trainingList.getPipe().getTargetAlphabet().size();
        // Classes times (features + 1): 3 labels and 10 features give 33 entries; the array is
        // returned zero-filled, as this method assigns none of its entries.
        int parSize = targAphSize * (aphSize + 1);
        double[] parameters = new double[parSize];
        // One dense row per instance, filled per class below.
        double[][] trainDataX = new double[trainingList.size()][aphSize];
        double[] classesY = new double[trainingList.size()];
        System.out.println("alphabet size: " + aphSize);
        //iterating over classes
        for (int i = 0; i < targAphSize; i++) {
            //target label
            String label = trainingList.getPipe().getTargetAlphabet().lookupObject(i).toString();
            // Label numbers in the label file start at 1, matching the class column written later.
            lblBuffer.append(i + 1 + "\t" + label + "\n");
            //number of features
            int nWords = trainingList.getDataAlphabet().size();
            //k iterates over his training instances
            for (int k = 0; k < trainingList.size(); k++) {
                //only if instance contain the class
                if (trainingList.get(k).getTarget().toString().equals(label)) {
                    // Each instance is visited once per class and kept only under its own label,
                    // so the inner loop runs classes × instances times overall.
                    FeatureVector data = (FeatureVector) trainingList.get(k).getData();
                    int[] idxs = data.getIndices();
                    // Stores the zero-based class index; it is shifted to one-based when written.
                    classesY[k] = i;
                    // Sparse feature values are spread into a dense row, and indices absent from
                    // the vector stay 0.0.
                    double[] wordFreq = new double[nWords];
                    //iterating over features
                    for (int m = 0; m < idxs.length; m++) {
                        //value of the feature
                        wordFreq[idxs[m]] = data.value(idxs[m]);
                    }
                    trainDataX[k] = wordFreq;
                }
            }
        }

        //trainDataX for octave
        outBuffer.append("train=[");
        // Writes Octave syntax, values separated by spaces and rows ended by ';', for example
        // 'train=[0.0 1.5;2.0 0.0;];'.
        for (int i = 0; i < trainDataX.length; i++) {
            String outStr = "";
            for (int j = 0; j < trainDataX[i].length; j++) {
                outStr += trainDataX[i][j];
                if (j != trainDataX[i].length - 1) {
                    outStr += " ";
                }
            }
            outBuffer.append(outStr + ";");
        }
        outBuffer.append("];\n");

        //classesY for octave
        outBuffer.append("classes=[");
        for (int i = 0; i < classesY.length; i++) {
            // The class column is one-based and written as a double, so index 0 appears as '1.0;'.
            outBuffer.append(classesY[i] + 1 + ";");
        }
        outBuffer.append("];\n");

        // The output name drops everything up to the first underscore: '03_intro' gives 'intro.m'
        // and 'introlabels.txt'; with no underscore indexOf returns -1 and the whole id is kept.
        int idx = dialType.indexOf("_");
        String outputFile = "/home/devuser/development/octave/MLCourse/interpreter/" + dialType.substring(idx + 1) + ".m";
        String lblFile = "/home/devuser/development/octave/MLCourse/interpreter/" + dialType.substring(idx + 1) + "labels.txt";
        Writer out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8");
        Writer lblOut = new OutputStreamWriter(new FileOutputStream(lblFile), "UTF8");
        // The finally closes both writers even when a write fails; opening them can still throw
        // before the try is entered.
        try {
            //write the labels and the data files
            lblOut.write(lblBuffer.toString());
            out.write(outBuffer.toString());

        } finally {
            lblOut.close();
            out.close();
        }
        return parameters;
    }

    /**
     * writes the features of a test instance list to the test file of a dialogue
     */
    public void printTestSet(String dialType, InstanceList istList) throws IOException {
        // Overwrites this dialogue's test file with one line per instance: index, label, then the
        // names (not the values) of its features, for example '0 greet hello there'.
        String testFVector = outputDir + dialType + ".txt";
        StringBuffer outBuffer = new StringBuffer();
        int aphSize = istList.getPipe().getAlphabet().size();
        int targAphSize = istList.getPipe().getTargetAlphabet().size();
        int parSize = targAphSize * (aphSize + 1);
        System.out.println("alphabet size: " + aphSize);
        Alphabet dataAlph = istList.getDataAlphabet();
        //k iterates over the instances
        for (int k = 0; k < istList.size(); k++) {
            FeatureVector data = (FeatureVector) istList.get(k).getData();
            int[] idxs = data.getIndices();
            // The index stands in the first field so each line fits the three-group pattern that
            // the CSV reader in kfoldCrossValMaxEnt applies.
            String outStr = k + " " + istList.get(k).getTarget().toString() + " ";
            //iterating over features
            for (int m = 0; m < idxs.length; m++) {
                //name of the feature
                Object entry = dataAlph.lookupObject(idxs[m]);
                outStr += entry.toString() + " ";
            }
            // trim removes the space after the last feature name, or after the label when the
            // instance has no features.
            outStr = outStr.trim();
            outStr += "\n";
            outBuffer.append(outStr);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(testFVector), "UTF8");
        try {
            //write the data file
            out.write(outBuffer.toString());
        } finally {
            out.close();
        }
    }

    /**
     * analizing instances values for Data calculation
     */
    //TODO COULD BE IMPROVED, TOO MANY LOOPS
    public void analyzingDataSVMLIB(String system, String dialType, String synType, boolean isLemma) throws IOException {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        // Exports the training list under dialType and writes its label file too.
        printingInstancesSVMLIB(dialType, trainingList, true);
        ClassifiersUse classUse = new ClassifiersUse();
        try {
            File file = new File(outputDir + dialType + ".txt");
            InstanceList testInstance;
            // Builds test instances from this dialogue's test file and the training list through
            // ClassifiersUse, then exports them under 'test' + dialType without a label file.
            testInstance = testInstance = classUse.getTestInstances(system, resDir, trainingList, file, synType, isLemma);
            printingInstancesSVMLIB("test" + dialType, testInstance, false);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * analizing instances values for Data calculation
     */
    //TODO COULD BE IMPROVED, TOO MANY LOOPS
    public void printingInstancesSVMLIB(String dialType, InstanceList instList, boolean isLabel) throws IOException {
        System.out.println("dialtype: " + dialType);
        StringBuffer outBuffer = new StringBuffer();
        StringBuffer lblBuffer = new StringBuffer();
        //number of features
        int aphSize = instList.getPipe().getAlphabet().size();
        int targAphSize = instList.getPipe().getTargetAlphabet().size();
        double[][] trainDataX = new double[instList.size()][aphSize];
        double[] classesY = new double[instList.size()];
        //iterating over classes
        for (int i = 0; i < targAphSize; i++) {
            //target label
            String label = instList.getPipe().getTargetAlphabet().lookupObject(i).toString();
            lblBuffer.append(i + 1 + "\t" + label + "\n");
            //number of features
            int nWords = instList.getDataAlphabet().size();
            //k iterates over his training instances
            for (int k = 0; k < instList.size(); k++) {
                //only if instance contain the class
                if (instList.get(k).getTarget().toString().equals(label)) {
                    FeatureVector data = (FeatureVector) instList.get(k).getData();
                    int[] idxs = data.getIndices();
                    classesY[k] = i;
                    double[] wordFreq = new double[nWords];
                    //iterating over features
                    for (int m = 0; m < idxs.length; m++) {
                        //value of the feature
                        wordFreq[idxs[m]] = data.value(idxs[m]);
                    }
                    trainDataX[k] = wordFreq;
                }
            }
        }
        //trainDataX in libsvm format
        for (int i = 0; i < trainDataX.length; i++) {
            // One libsvm line: the one-based class, then 'index:value' for every feature including
            // zeros, with zero-based indices; class index 1 and values [0.0, 0.5] give '2 0:0.0
            // 1:0.5'.
            String outStr = Math.round(classesY[i] + 1.0) + " ";
            for (int j = 0; j < trainDataX[i].length; j++) {
                outStr += j + ":" + trainDataX[i][j];
                if (j != trainDataX[i].length - 1) {
                    outStr += " ";
                }
            }
            outBuffer.append(outStr + "\n");
        }

        // Writes to a fixed absolute export directory, one file per dialType; the label file is
        // opened, and so truncated, even when isLabel is false, leaving it empty.
        String outputFile = "/home/devuser/development/emospeech/analysis/libsvm-3.11/matlab/interpreter/data/" + dialType + ".txt";
        System.out.println("outputFile" + outputFile);
        String lblFile = "/home/devuser/development/emospeech/analysis/libsvm-3.11/matlab/interpreter/data/" + dialType + "labels.txt";
        Writer out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8");
        Writer lblOut = new OutputStreamWriter(new FileOutputStream(lblFile), "UTF8");
        try {
            //write the labels and the data files
            if (isLabel) {
                lblOut.write(lblBuffer.toString());
            }
            out.write(outBuffer.toString());

        } finally {
            lblOut.close();
            out.close();
        }

    }

    /**
     * analizing instances values for Data calculation
     */
    //TODO COULD BE IMPROVED, TOO MANY LOOPS
    public double[] analyzingDataSVMLIB() throws IOException {
        // General-classifier variant: loads trainingIstanceList_.mallet, writes fixed file names,
        // and returns the same zero-filled parameter array as analyzingDataMAT.
        String modelPath = trainingModelPath + "_" + ".mallet";
        StringBuffer outBuffer = new StringBuffer();
        StringBuffer lblBuffer = new StringBuffer();
        model = new File(modelPath);
        if (!model.exists()) {
            return null;
        }
        trainingList = InstanceList.load(model);
        int aphSize = trainingList.getPipe().getAlphabet().size();
        int targAphSize = trainingList.getPipe().getTargetAlphabet().size();
        int parSize = targAphSize * (aphSize + 1);
        double[] parameters = new double[parSize];
        double[][] trainDataX = new double[trainingList.size()][aphSize];
        double[] classesY = new double[trainingList.size()];
        //iterating over classes
        for (int i = 0; i < targAphSize; i++) {
            //target label
            String label = trainingList.getPipe().getTargetAlphabet().lookupObject(i).toString();
            lblBuffer.append(i + 1 + "\t" + label + "\n");
            //number of features
            int nWords = trainingList.getDataAlphabet().size();
            //k iterates over his training instances
            for (int k = 0; k < trainingList.size(); k++) {
                //only if instance contain the class
                if (trainingList.get(k).getTarget().toString().equals(label)) {
                    FeatureVector data = (FeatureVector) trainingList.get(k).getData();
                    int[] idxs = data.getIndices();
                    classesY[k] = i;
                    double[] wordFreq = new double[nWords];
                    //iterating over features
                    for (int m = 0; m < idxs.length; m++) {
                        //value of the feature
                        wordFreq[idxs[m]] = data.value(idxs[m]);
                    }
                    trainDataX[k] = wordFreq;
                }
            }
        }
        //trainDataX in libsvm format
        for (int i = 0; i < trainDataX.length; i++) {
            String outStr = Math.round(classesY[i] + 1.0) + " ";
            for (int j = 0; j < trainDataX[i].length; j++) {
                outStr += j + ":" + trainDataX[i][j];
                if (j != trainDataX[i].length - 1) {
                    outStr += " ";
                }
            }
            outBuffer.append(outStr + "\n");
        }

        String outputFile = "/home/devuser/development/emospeech/analysis/libsvm-3.11/matlab/interpreter/dialoguesGame.txt";
        String lblFile = "/home/devuser/development/emospeech/analysis/libsvm-3.11/matlab/interpreter/labels.txt";
        Writer out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8");
        Writer lblOut = new OutputStreamWriter(new FileOutputStream(lblFile), "UTF8");
        try {
            //write the labels and the data files
            lblOut.write(lblBuffer.toString());
            out.write(outBuffer.toString());

        } finally {
            lblOut.close();
            out.close();
        }
        return parameters;
    }

    /**
     * analizing instances values for Data calculation
     */
    //TODO COULD BE IMPROVED, TOO MANY LOOPS
    public void printDataFCLUSTFMEAS(String dialType) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        StringBuffer outBuffer = new StringBuffer();
        StringBuffer lblBuffer = new StringBuffer();
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        // Loads into a local list, so trainingList is left as it was, though model now points at
        // this dialogue's file.
        InstanceList instList = InstanceList.load(model);

        System.out.println("InterClassifier.printDataFCLUSTFMEAS dialtype: " + dialType);
        //number of features
        int aphSize = instList.getPipe().getAlphabet().size();
        int targAphSize = instList.getPipe().getTargetAlphabet().size();
        double[][] trainDataX = new double[instList.size()][aphSize];
        double[] classesY = new double[instList.size()];
        //iterating over classes
        for (int i = 0; i < targAphSize; i++) {
            //target label
            String label = instList.getPipe().getTargetAlphabet().lookupObject(i).toString();
            lblBuffer.append(i + 1 + "\t" + label + "\n");
            //number of features
            int nWords = instList.getDataAlphabet().size();
            //k iterates over his training instances
            for (int k = 0; k < instList.size(); k++) {
                //only if instance contain the class
                if (instList.get(k).getTarget().toString().equals(label)) {
                    FeatureVector data = (FeatureVector) instList.get(k).getData();
                    int[] idxs = data.getIndices();
                    classesY[k] = i;
                    double[] wordFreq = new double[nWords];
                    //iterating over features
                    for (int m = 0; m < idxs.length; m++) {
                        //value of the feature
                        wordFreq[idxs[m]] = data.value(idxs[m]);
                        // Prints each feature of the sparse vector with its class and row while
                        // the dense row is filled.
                        System.out.println("features:\n");
                        System.out.println(idxs[m] + "," + data.value(idxs[m]) + ", label " + i + " row " + k);
                    }
                    trainDataX[k] = wordFreq;
                }
            }
        }

        //trainDataX followed by the class of each row
        for (int i = 0; i < trainDataX.length; i++) {
            // Each line starts with a space, then the values, then the one-based class, for
            // example ' 0.0 0.5 2'.
            String outStr = " ";
            for (int j = 0; j < trainDataX[i].length; j++) {
                outStr += trainDataX[i][j];
                if (j != trainDataX[i].length - 1) {
                    outStr += " ";
                }
            }
            outStr += " " + Math.round(classesY[i] + 1.0);
            outBuffer.append(outStr + "\n");
        }

        String outputFile = "/home/devuser/development/emospeech/analysis/ClusteringFM/" + dialType + "_Paraphrases-Lemmas.txt";
        System.out.println("outputFile" + outputFile);
        String lblFile = "/home/devuser/development/emospeech/analysis/ClusteringFM/" + dialType + "labels.txt";
        // A failure while opening or writing is printed and the method returns normally.
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8");
            Writer lblOut = new OutputStreamWriter(new FileOutputStream(lblFile), "UTF8");
            //write the labels and the data files
            lblOut.write(lblBuffer.toString());
            out.write(outBuffer.toString());
            lblOut.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * computing a binary parameter per class and feature from the tf*idf values
     */
    //COULD BE IMPROVED, TOO MANY LOOPS
    private double[] computingParameters(InstanceList instanceList, CreateData cData) {
        // Per-class feature scores come from CreateData as strings keyed by label, then by feature
        // name.
        HashMap<String, HashMap<String, String>> data = cData.computeParameters();
        int aphSize = trainingList.getPipe().getAlphabet().size();
        int targAphSize = trainingList.getPipe().getTargetAlphabet().size();
        // Entry i*aphSize+j holds class i and feature j: with 3 classes and 10 features, class 1
        // feature 4 is index 14, and the last 3 of the 33 slots stay 0.
        int parSize = targAphSize * (aphSize + 1);
        double[] parameters = new double[parSize];
        //iterating over classes
        for (int i = 0; i < targAphSize; i++) {
            //target label
            String label = trainingList.getPipe().getTargetAlphabet().lookupObject(i).toString();
            System.out.println("class index: " + i + " class: " + label);
            HashMap<String, String> featValMap = new HashMap<String, String>();
            // A class missing from the data map keeps the empty map, so all its features read
            // '0.0'.
            if (data.containsKey(label)) {
                featValMap = data.get(label);
            }
            //number of features
            for (int j = 0; j < aphSize; j++) {
                //feature name in position j
                String feature = trainingList.getPipe().getAlphabet().lookupObject(j).toString();
                System.out.println("feature index: " + i + " feature: " + feature);
                String value = "0.0";
                if (featValMap.containsKey(feature)) {
                    value = featValMap.get(feature);
                }
                //parameter position
                int index = i * aphSize + j;
                System.out.println("par index: " + index);
                // Each score becomes a binary parameter at 0.25: '0.31' gives 1.0 and '0.2' gives
                // 0.0; a non-numeric string would throw NumberFormatException.
                parameters[index] = (Double.parseDouble(value) >= 0.25) ? 1.0 : 0.0;
                System.out.println("tfi*idf value: " + parameters[index]);
            }
        }
        return parameters;
    }

    /**
     * Loads this dialogue's model, trains the plain MaxEnt trainer on it and evaluates the
     * classifier on the dialogue's test file; a missing model returns with no output.
     */
    public void batchMaxEnt(String system, String dialType, String synType, boolean isLemma) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        ClassifiersUse classUse = new ClassifiersUse();
        Classifier classifier = classUse.trainClassifierME(trainingList);
        try {
            File file = new File(outputDir + dialType + ".txt");
            // system, resDir, synType and isLemma are passed through to ClassifiersUse, which
            // prepares the test text.
            classUse.evaluate(system, resDir, classifier, file, synType, isLemma);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * use kfold test and issue evaluation report
     *
     * @param dialType
     */
    public Trial kfoldBatchMaxEnt(String dialType, File testSet, String synType, boolean isLemma) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return null;
        }
        trainingList = InstanceList.load(model);
        // This ClassifiersUse is given testDir, unlike those built with the no-argument
        // constructor elsewhere in the class.
        ClassifiersUse classUse = new ClassifiersUse(this.testDir);
        Classifier classifier = classUse.trainClassifierMEL1(trainingList);
        try {
            // Evaluation uses the per-dialogue TF-IDF lists and the stop words held by this
            // instance, so an earlier trainingFromScratch or trainingTestKfold call for the same
            // dialogue must have filled them.
            Trial trial = classUse.evaluateKfold(classifier, testSet, synType, isLemma,
                    filteredTfIDFVocByDial, filteredTfIDFLeByDial, stopWords);
            return trial;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null means either a missing model or an I/O error during evaluation.
            return null;
        }
    }

    /**
     * use kfold test and issue evaluation report
     *
     * @param dialType
     */
    public Trial kfoldBatchMaxEnt(String resourcesDir, String dialType, File testSet, String synType, boolean isLemma) {
        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return null;
        }
        trainingList = InstanceList.load(model);
        ClassifiersUse classUse = new ClassifiersUse(this.testDir);
        Classifier classifier = classUse.trainClassifierMEL1(trainingList);
        try {
            // Same as the other overload, with an explicit resource directory passed to the
            // evaluation.
            Trial trial = classUse.evaluateKfold(resourcesDir, classifier, testSet, synType, isLemma,
                    filteredTfIDFVocByDial, filteredTfIDFLeByDial, stopWords);
            return trial;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * use k-fold for test and displays partial results for calculating average
     * and standard deviation
     */
    public void kfoldCrossValMaxEnt(String dialType) {
        // Summary lines from every k-fold run are appended to this single file.
        String outFilePath = testDir + "kfoldAllDials";

        // Accuracy is written with at most two decimals, so 85.6667 becomes '85.67'.
        DecimalFormat decFormat = new DecimalFormat("#.##");

        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        String accLine = "";
        double maxAcc = 0;
        int seed = 1;
        int bestSeed = 0;

        // Runs 100 random splits with seeds 1 to 100, each 70% training and 30% testing; a split
        // can be reproduced from its seed.
        for (int i = 0; i < 100; i++) {
            kfoldInstLists = trainingList.split(new Randoms(seed),
                    new double[]{0.7, 0.3, 0.0});
            ClassifiersUse classUse = new ClassifiersUse();
            //path to data labeled for training
            String dataPath = trainingDataPath + dialType + ".txt";
            //path to feature vector file for training
            String fVector = trainingFVector + dialType + ".txt";
            // A new classifier is trained on each split, so no result carries over between
            // iterations.
            Classifier classifier = classUse.trainClassifierMEL1(kfoldInstLists[TRAINING]);
            Trial trial = new Trial(classifier, kfoldInstLists[TESTING]);

            // Keeps the highest accuracy below 1.0, so perfect splits are ignored; with a strict
            // '>' ties keep the earlier seed (0.82 at seed 4 and again at seed 9 leave bestSeed
            // 4), and if no split qualifies bestSeed stays 0.
            if (((trial.getAccuracy() * 100) > maxAcc) && trial.getAccuracy() < 1.0) {
                bestSeed = seed;
                maxAcc = trial.getAccuracy() * 100;
            }
            seed = seed + 1;
            System.out.println("accuracy [" + i + "]:" + trial.getAccuracy());
            new ConfusionMatrix(trial);
            // Prints precision, recall and F1 for each label index of this split.
            for (int l = 0; l < trial.getClassifier().getLabelAlphabet().size(); l++) {
                System.out.println("index[" + l + "] label: "
                        + trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString());
                System.out.println("precision:" + trial.getPrecision(l));
                System.out.println("recall:" + trial.getRecall(l));
                System.out.println("f1-measure:" + trial.getF1(l));
            }
        }

        try {
            // The appended line is tab-separated: dialogue, best seed, best accuracy, instance
            // count, feature count and label count, for example '03_intro 42 85.67 120 300 8' with
            // tabs.
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath), true), "UTF8");
            accLine += bestSeed + "\t" + decFormat.format(maxAcc);
            String line = dialType + "\t" + accLine + "\t";
            line += trainingList.size() + "\t"
                    + trainingList.getDataAlphabet().size() + "\t"
                    + trainingList.getTargetAlphabet().size() + "\n";
            outFile.append(line);
            outFile.flush();
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** use k-fold for test and displays partial results for calculating average and standard deviation
     * 
     */
    public void kfoldCrossValMaxEnt(String dialType, boolean isReplUnkownWords, String synType) {
        String outFilePath = testDir + "kfoldAllDials";
        DecimalFormat decFormat = new DecimalFormat("#.##");

        String modelPath = trainingModelPath + "_" + dialType + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        String accLine = "";
        double maxAcc = 0;
        int seed = 1;
        int bestSeed = 0;

        // Twenty splits with seeds 1, 6, 11 and so on up to 96, since the seed grows by 5.
        for (int i = 0; i < 20; i++) {
            kfoldInstLists = trainingList.split(new Randoms(seed),
                    new double[]{0.7, 0.3, 0.0});
            ClassifiersUse classUse = new ClassifiersUse();
            //path to data labeled for training
            String dataPath = trainingDataPath + dialType + ".txt";
            //path to feature vector file for training
            String fVector = trainingFVector + dialType + ".txt";
            Classifier classifier = classUse.trainClassifierMEL1(kfoldInstLists[TRAINING]);
            InstanceList trainList = kfoldInstLists[TRAINING];
            InstanceList testList = kfoldInstLists[TESTING];
            // With replacement, the test split is first written to this dialogue's test file,
            // ClassifiersUse rewrites it using synType, and the result is read back; this
            // overwrites the file that generateKfoldFVFile wrote.
            if (isReplUnkownWords) {
                try {
                    this.printTestSet(dialType, testList);
                    File file = new File(outputDir + dialType + ".txt");
                    // The new list uses the classifier's own pipe, so test features map onto the
                    // training alphabet.
                    InstanceList testInstances = new InstanceList(classifier.getInstancePipe());
                    file = classUse.processingInputFile(testInstances, file, synType);
                    // CsvIterator takes data from group 3, the label from group 2 and the name
                    // from group 1, so '0 greet hello there' becomes data 'hello there' labelled
                    // 'greet'.
                    CsvIterator reader = new CsvIterator(new FileReader(file), "(\\w+)\\s+(\\w+)\\s+(.*)", 3, 2, 1);
                    testInstances.addThruPipe(reader);
                    testList = testInstances;
                } catch (IOException ex) {
                    // On an I/O error testList still holds the raw 30% split, which the trial then
                    // uses.
                    Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The trial scores the classifier on either the raw split or the rebuilt list.
            Trial trial = new Trial(classifier, testList);

            if (((trial.getAccuracy() * 100) > maxAcc) && trial.getAccuracy() < 1.0) {
                bestSeed = seed;
                maxAcc = trial.getAccuracy() * 100;

            }
            seed = seed + 5;
            System.out.println("accuracy [" + i + "]:" + trial.getAccuracy());
            new ConfusionMatrix(trial);
        }

        try {
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath), true), "UTF8");
            accLine += bestSeed + "\t" + decFormat.format(maxAcc);
            String line = dialType + "\t" + accLine + "\t";
            line += trainingList.size() + "\t"
                    + trainingList.getDataAlphabet().size() + "\t"
                    + trainingList.getTargetAlphabet().size() + "\n";
            outFile.append(line);
            outFile.flush();
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * use k-fold for test and displays partial results for calculating average
     * and standard deviation
     */
    public void kfoldCrossValMaxEnt() {
        String outFilePath = testDir + "kfoldAllDials";

        DecimalFormat decFormat = new DecimalFormat("#.##");

        String modelPath = trainingModelPath + "_" + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        String accLine = "";
        double maxAcc = 0;
        int seed = 1;
        int bestSeed = 0;

        for (int i = 0; i < 100; i++) {
            kfoldInstLists = trainingList.split(new Randoms(seed),
                    new double[]{0.7, 0.3, 0.0});
            ClassifiersUse classUse = new ClassifiersUse();
            Classifier classifier = classUse.trainClassifierME(kfoldInstLists[TRAINING]);
            Trial trial = new Trial(classifier, kfoldInstLists[TESTING]);

            // Unlike the per-dialogue runs, a perfect accuracy of 1.0 can become the best here.
            if ((trial.getAccuracy() * 100) > maxAcc) {
                bestSeed = seed;
                maxAcc = trial.getAccuracy() * 100;
            }
            seed = seed + 1;
            System.out.println("accuracy [" + i + "]:" + trial.getAccuracy());
            new ConfusionMatrix(trial);
            for (int l = 0; l < trial.getClassifier().getLabelAlphabet().size(); l++) {
                System.out.println("index[" + l + "] label: "
                        + trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString());
                System.out.println("precision:" + trial.getPrecision(l));
                System.out.println("recall:" + trial.getRecall(l));
                System.out.println("f1-measure:" + trial.getF1(l));
                // Flags labels whose F1 on this split is below 0.6.
                if (trial.getF1(l) < 0.6) {
                    System.out.println("****************to low f1-measure*******************");
                }
            }
        }
        try {
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath), true), "UTF8");
            accLine += bestSeed + "\t" + decFormat.format(maxAcc);
            // The row is labelled 'UniqueClassifier' in place of a dialogue id.
            String line = "UniqueClassifier" + "\t" + accLine + "\t";
            line += trainingList.size() + "\t"
                    + trainingList.getDataAlphabet().size() + "\t"
                    + trainingList.getTargetAlphabet().size() + "\n";
            outFile.append(line);
            outFile.flush();
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Path of one dialogue's labelled file, such as 'res/playerUttsLabeled03_intro.txt'.
     */
    public String getTrainingDataPath(String arteID) {
        return trainingDataPath + arteID + ".txt";
    }

    /**
     * Path of the general classifier's labelled file.
     */
    public String getTrainingDataPath() {
        return trainingDataPath + ".txt";
    }

    public String getTestDataPath() {
        return testDir;
    }

    /**
     * Returns the test-file prefix; callers append the dialogue id and '.txt' themselves, as the
     * argument is not read.
     */
    public String getTestFilePath(String arteID) {
        return outputDir;
    }

    /**
     * Interpreter configuration value read from GeneralConfig in the constructor.
     */
    public String getClassifierConf() {
        return classConf;
    }

    /** for quick checks while debugging
     * 
     * @param dialAId 
     */
    public void printData(String dialAId) {
        // Builds the model path from resDir directly, which yields the same name as
        // trainingModelPath + '_' + id + '.mallet'.
        String modelPath = resDir + "trainingIstanceList";
        modelPath += "_" + dialAId + ".mallet";
        model = new File(modelPath);
        if (!model.exists()) {
            return;
        }
        trainingList = InstanceList.load(model);
        System.out.println("Number of instances in training data: "
                + trainingList.size());
        System.out.println("Number of features in training data: "
                + trainingList.getDataAlphabet().size());
        System.out.println("Label size: "
                + trainingList.getTargetAlphabet().size());
        System.out.println("labels:" + trainingList.getTargetAlphabet().toString());

        HashMap<String, Integer> countByLabel = new HashMap<String, Integer>();

        int aphSize = trainingList.getPipe().getAlphabet().size();
        int targAphSize = trainingList.getPipe().getTargetAlphabet().size();
        System.out.println("alphabet size: " + aphSize);
        int parSize = targAphSize * (aphSize + 1);
        double[] parameters = new double[parSize];
        //iterating over features
        for (int i = 0; i < aphSize; i++) {
            System.out.println(trainingList.getPipe().getAlphabet().toString());
        }
        //counting instances by class

        for (int k = 0; k < trainingList.size(); k++) {
            // Counts instances per label, the first occurrence starting at 1: labels greet, bye,
            // greet give greet 2 and bye 1.
            String label = trainingList.get(k).getTarget().toString();
            Integer sum = new Integer(1);
            if (countByLabel.containsKey(label)) {
                sum = countByLabel.get(label) + 1;
            }
            countByLabel.put(label, new Integer(sum));
        }
        for (String key : countByLabel.keySet()) {
            System.out.println("label: " + key + " count " + countByLabel.get(key));
        }
    }

    /**
     * Writes each label as "id:label", one a line in the order of their ids, and closes the file.
     */
    private static void writeLabels(OutputStreamWriter outFile, HashMap<String, Integer> labels) throws IOException {
        // The order comes from IntegerValueComparator over the labels map, while each id is read
        // from the original map; the writer is closed here, so callers must not use it afterwards.
        IntegerValueComparator bvc = new IntegerValueComparator(labels);
        TreeMap<String, Integer> sortedLabels = new TreeMap<String, Integer>(bvc);
        sortedLabels.putAll(labels);
        for (String lblKey : sortedLabels.keySet()) {
            outFile.append(labels.get(lblKey) + ":" + lblKey + "\n");
            outFile.flush();
        }
        outFile.close();
    }

    /** issue evaluation report by confusion matrix based on the performance of a system
     * 
     */
    public void computeConfusionMatrixBySys(boolean evalClass) {
        // Each line of games.txt reads 'system fromId toId', split on single whitespace
        // characters: 'H 120 135' covers dialogues 120 to 135 played with system H.
        String evalGames = testDir + "games" + ".txt";
        DialogueMgr dialMgr = new DialogueMgr();
        UtteranceMgr uttMgr = new UtteranceMgr();
        TestSetMgr tsetMgr = new TestSetMgr();
        try {
            BufferedReader inFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(evalGames), "UTF8"));
            String line;
            String outFilePathH = testDir + "games" + "SYSH" + ".txt";
            String outFilePathQ = testDir + "games" + "SYSQ" + ".txt";
            String outHLbls = testDir + "games" + "SYSHLabels" + ".txt";
            String outQLbls = testDir + "games" + "SYSQLabels" + ".txt";
            // Four outputs are opened, and truncated, before reading: a matrix and a label file
            // for H and for the other system, each shared by all lines of the input.
            OutputStreamWriter outFileH = new OutputStreamWriter(new FileOutputStream(new File(outFilePathH)), "UTF8");
            OutputStreamWriter outFileQ = new OutputStreamWriter(new FileOutputStream(new File(outFilePathQ)), "UTF8");
            OutputStreamWriter outFileHLbls = new OutputStreamWriter(new FileOutputStream(new File(outHLbls)), "UTF8");
            OutputStreamWriter outFileQLbls = new OutputStreamWriter(new FileOutputStream(new File(outQLbls)), "UTF8");

            int userCounter = 1;
            int gameCounter = 1;
            HashMap<String, Integer> uniqueLabels = new HashMap<String, Integer>();
            HashMap<String, Integer> uniqueLabelsH = new HashMap<String, Integer>();
            HashMap<String, Integer> uniqueLabelsQ = new HashMap<String, Integer>();
            HashMap<String, Integer> confMatrixMap = new HashMap<String, Integer>();
            HashMap<String, Integer> confMatrixMapH = new HashMap<String, Integer>();
            HashMap<String, Integer> confMatrixMapQ = new HashMap<String, Integer>();
            while ((line = inFile.readLine()) != null) {
                String[] info = line.split("\\s");
                String system = info[0];
                Long fromDId = Long.parseLong(info[1]);
                Long toDId = Long.parseLong(info[2]);
                // Switches the working maps to the H pair or the Q pair, so games of the same
                // system accumulate into one matrix across lines.
                if (system.equals("H")) {
                    uniqueLabels = uniqueLabelsH;
                    confMatrixMap = confMatrixMapH;
                } else {
                    uniqueLabels = uniqueLabelsQ;
                    confMatrixMap = confMatrixMapQ;
                }
                // Dialogues are fetched from the database by id range.
                List<Dialogue> gameDials = dialMgr.getDialoguesBetweenIds(fromDId, toDId);
                for (Dialogue dial : gameDials) {
                    String dialType = dial.getDialogueConf().getArteId();
                    // Sets the dialogue configuration in UtteranceFeatures before any text of this
                    // dialogue is processed.
                    UtteranceFeatures.setDialConfInfo(dialType);
                    String modelPath = "";
                    //get the proper game/training model
                    if (system.equals("H")) {
                        // H uses this instance's models; any other system reads models with the
                        // same file names from a fixed external directory.
                        modelPath = trainingModelPath + "_" + dialType + ".mallet";
                    } else {
                        modelPath = "/home/devuser/development/emospeech/QADM/resources/trainingIstanceList_" + dialType + ".mallet";
                    }
                    model = new File(modelPath);
                    // The model is loaded for each dialogue, replacing trainingList, and
                    // classifyMaxEnt then reuses it because holdsModelOf matches the dialogue id.
                    trainingList = InstanceList.load(model);
                    List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
                    for (Utterance u : utts) {
                        String predLabel = "";
                        String expLabel = "";
                        // Utterances of the system speaker are skipped, so only player utterances
                        // are scored.
                        if (u.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                            continue;
                        }
                        System.out.println("PROCESSING UTTERANCE: " + u.getId());
                        String newUtt = u.getContent();
                        // The test-set entry of the utterance supplies the expected moves and the
                        // previous system moves.
                        TestSet tset = tsetMgr.exists(u.getId());
                        // With evalClass the classifier's prediction is scored; otherwise the
                        // moves stored with the dialogue serve as the prediction.
                        if (evalClass) {
                            newUtt = UtteranceFeatures.removingStopWords(newUtt);
                            String sysPrevMoves = tsetMgr.getContextSysMoves(tset);
                            newUtt = UtteranceFeatures.unAccent(newUtt);
                            String contextualQuestion = "";
                            UtteranceFeatures.setDialConfInfo(dialType);
                            // When the last previous system move starts with 'ask(domore(', the
                            // text of the utterance just before this one is added as context,
                            // lower-cased, unaccented and stripped of stop words.
                            if (!sysPrevMoves.isEmpty()) {
                                String lastPrevMove = sysPrevMoves.substring(sysPrevMoves.lastIndexOf(" ") + 1);
                                if (lastPrevMove.startsWith("ask(domore(")) {
                                    contextualQuestion = utts.get(utts.indexOf(u) - 1).unAccentContent().toLowerCase();
                                    contextualQuestion = UtteranceFeatures.replaceChars(contextualQuestion);
                                    contextualQuestion = UtteranceFeatures.removingStopWords(contextualQuestion);
                                }
                            }
                            // A non-empty context question gets a trailing space so it stays apart
                            // from the moves that follow.
                            contextualQuestion = (contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " ";
                            // The classifier input is the utterance, the optional context
                            // question, then the previous system moves with '(X0)' rewritten as
                            // '(X)'.
                            newUtt = newUtt + " " + contextualQuestion + sysPrevMoves.trim().replace("(X0)", "(X)");
                            Classification classif = classifyMaxEnt(dialType, newUtt.trim(), false);
                            predLabel = classif.getLabeling().getBestLabel().toString();
                            // The expected label is the user move for H and the system move for
                            // any other system.
                            if(system.equals("H")) {
                                expLabel = tset.getUsrMove().trim();
                            } else {
                                expLabel = tset.getSysMove().trim();
                            }
                        } else if (!system.equals("H")) {
                            // Scans forward for the next system utterance and takes its move; if
                            // none follows, predLabel stays empty and the utterance is skipped.
                            int currUtt = utts.indexOf(u);
                            Utterance nextSysUtt = null;
                            //predicted label is the move of the next system utterance
                            for (; currUtt + 1 < utts.size(); currUtt++) {
                                nextSysUtt = utts.get(currUtt + 1);
                                if (nextSysUtt.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                                    predLabel = nextSysUtt.getMove();
                                    break;
                                }
                            }
                            expLabel = tset.getSysMove().trim();
                        } else {
                            predLabel = u.getMove();
                            expLabel = tset.getUsrMove().trim();
                        }

                        if (predLabel.equals("")) {
                            continue;
                        }
                        //icremental label id, for easier matrix display
                        Iterator iter = trainingList.getTargetAlphabet().iterator();
                        // Each label of this dialogue's target alphabet gets a one-based id keyed
                        // by 'dialType|label' on first sight, so ids run on across dialogues: a
                        // first dialogue with labels a and b gives 1 and 2, and the next
                        // dialogue's labels start at 3.
                        while (iter.hasNext()) {
                            String label = (String) iter.next();
                            Integer uniqueLblId = 0;
                            if (!uniqueLabels.containsKey(dialType + "|" + label)) {
                                uniqueLblId = uniqueLabels.size() + 1;
                                uniqueLabels.put(dialType + "|" + label, uniqueLblId);
                            } else {
                                uniqueLblId = uniqueLabels.get(dialType + "|" + label);
                            }
                        }
                        // A predicted or expected label missing from the alphabet gets a null id,
                        // and its count is stored under a key containing 'null', which the matrix
                        // loops below never read.
                        Integer predLabelId = uniqueLabels.get(dialType + "|" + predLabel);
                        Integer expLabelId = uniqueLabels.get(dialType + "|" +expLabel);

                        Integer counter = 0;
                        // Counts are keyed 'predictedId expectedId', so matrix rows are
                        // predictions and columns are expected labels.
                        if (confMatrixMap.containsKey(predLabelId + " " + expLabelId)) {
                            counter = new Integer(confMatrixMap.get(predLabelId + " " + expLabelId));
                        }
                        confMatrixMap.put(predLabelId + " " + expLabelId, counter + 1);
                    }
                }
                gameCounter++;
                if (gameCounter % 2 == 0) {
                    userCounter++;
                }
            }
            // The H and Q labels files are written after every line of games.txt has been read,
            // so each holds all labels its map collected.
            writeLabels(outFileHLbls, uniqueLabelsH);
            writeLabels(outFileQLbls, uniqueLabelsQ);
            // Writes a square comma-separated matrix, one row per id from 1 to the label count,
            // with 0 for absent cells: 2 labels and one count under '1 2' give '0,1' then '0,0'.
            int totalLbls = uniqueLabelsH.size();
            for (int i = 1; i <= totalLbls; i++) {
                String outLine = "";
                for (int j = 1; j <= totalLbls; j++) {
                    if (confMatrixMapH.containsKey(i + " " + j)) {
                        outLine += confMatrixMapH.get(i + " " + j);
                    } else {
                        outLine += "0";
                    }
                    if (j < totalLbls) {
                        outLine += ",";
                    }
                }
                outLine = outLine.trim();
                outLine += "\n";
                outFileH.append(outLine);
                outFileH.flush();
            }
            outFileH.close();
            // Same output for the non-H system, sized by its own label count.
            totalLbls = uniqueLabelsQ.size();
            for (int i = 1; i <= totalLbls; i++) {
                String outLine = "";
                for (int j = 1; j <= totalLbls; j++) {
                    if (confMatrixMapQ.containsKey(i + " " + j)) {
                        outLine += confMatrixMapQ.get(i + " " + j);
                    } else {
                        outLine += "0";
                    }
                    if (j < totalLbls) {
                        outLine += ",";
                    }
                }
                outLine = outLine.trim();
                outLine += "\n";
                outFileQ.append(outLine);
                outFileQ.flush();
            }
            outFileQ.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** issue evaluation report by confusion matrix based the simulation of an user
     * 
     */
    public void computeConfusionMatrixByUsr(boolean evalClass) {
        // Reads simgames.txt in the same 'system fromId toId' format, but writes a separate matrix
        // and label file for each line.
        String evalGames = testDir + "sim" + "games" + ".txt";
        DialogueMgr dialMgr = new DialogueMgr();
        UtteranceMgr uttMgr = new UtteranceMgr();
        TestSetMgr tsetMgr = new TestSetMgr();
        try {
            BufferedReader inFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(evalGames), "UTF8"));
            String line;
            int userCounter = 1;
            int gameCounter = 1;
            while ((line = inFile.readLine()) != null) {
                String outFilePath = testDir + "sim" + "games";
                String[] info = line.split("\\s");
                String system = info[0];
                Long fromDId = Long.parseLong(info[1]);
                Long toDId = Long.parseLong(info[2]);
                // Files are named by line number and system: the second line with system H gives
                // 'simgamesUSER2SYSH.txt' and 'USER2SYSHLbls.txt' in testDir.
                outFilePath += "USER" + userCounter + "SYS" + system + ".txt";
                String outLblsPath = testDir + "USER" + userCounter + "SYS" + system + "Lbls" + ".txt";
                OutputStreamWriter outFileLbls = new OutputStreamWriter(new FileOutputStream(new File(outLblsPath)), "UTF8");
                OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");
                List<Dialogue> gameDials = dialMgr.getDialoguesBetweenIds(fromDId, toDId);
                // The maps are new for each line, so ids and counts do not carry over between
                // games.
                HashMap<String, Integer> uniqueLabels = new HashMap<String, Integer>();
                HashMap<String, Integer> confMatrixMap = new HashMap<String, Integer>();
                for (Dialogue dial : gameDials) {
                    String dialType = dial.getDialogueConf().getArteId();
                    UtteranceFeatures.setDialConfInfo(dialType);
                    System.out.println("PROCESSING SYSTEM: " + system);
                    String modelPath = "";
                    if (system.equals("H")) {
                        modelPath = trainingModelPath + "_" + dialType + ".mallet";
                    } else {
                        modelPath = "/home/devuser/development/emospeech/QADM/resources/trainingIstanceList_" + dialType + ".mallet";
                    }
                    model = new File(modelPath);
                    trainingList = InstanceList.load(model);
                    List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
                    for (Utterance u : utts) {
                        String predLabel = "";
                        String expLabel = "";
                        if (u.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                            continue;
                        }
                        System.out.println("PROCESSING UTTERANCE: " + u.getId());
                        String newUtt = u.getContent();
                        TestSet tset = tsetMgr.exists(u.getId());
                        if (evalClass) {
                            newUtt = UtteranceFeatures.removingStopWords(newUtt);
                            // Unlike the system evaluation, unknown words are replaced by synonyms
                            // with mode 'ri' before accents are removed.
                            newUtt = UtteranceFeatures.replacingUnknownWordsBySynonyms(dialType, newUtt, "ri");
                            newUtt = UtteranceFeatures.unAccent(newUtt);
                            String sysPrevMoves = tsetMgr.getContextSysMoves(tset);
                            String contextualQuestion = "";
                            // contextualQuestion is still empty here, so only the previous system
                            // moves are appended to the utterance.
                            contextualQuestion = (contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " ";
                            newUtt = newUtt + " " + contextualQuestion + sysPrevMoves.trim().replace("(X0)", "(X)");
                            Classification classif = classifyMaxEnt(dialType, newUtt.trim(), false);
                            predLabel = classif.getLabeling().getBestLabel().toString();
                            if(system.equals("H")) {
                                expLabel = tset.getUsrMove().trim();
                            } else {
                                expLabel = tset.getSysMove().trim();
                            }
                        } else if (!system.equals("H")) {
                            int currUtt = utts.indexOf(u);
                            Utterance nextSysUtt = null;
                            //predicted label is the move of the next system utterance
                            for (; currUtt + 1 < utts.size(); currUtt++) {
                                nextSysUtt = utts.get(currUtt + 1);
                                if (nextSysUtt.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                                    predLabel = nextSysUtt.getMove();
                                    break;
                                }
                            }
                            expLabel = tset.getSysMove().trim();
                        } else {
                            predLabel = u.getMove();
                            expLabel = tset.getUsrMove().trim();
                        }
                        if (predLabel.equals("")) {
                            continue;
                        }
                        //icremental label id, for easier matrix display
                        Iterator iter = trainingList.getTargetAlphabet().iterator();
                        while (iter.hasNext()) {
                            String label = (String) iter.next();
                            Integer uniqueLblId = 0;
                            if (!uniqueLabels.containsKey(dialType + "|" + label)) {
                                uniqueLblId = uniqueLabels.size() + 1;
                                uniqueLabels.put(dialType + "|" + label, uniqueLblId);
                            } else {
                                uniqueLblId = uniqueLabels.get(dialType + "|" + label);
                            }
                        }
                        Integer predLabelId = uniqueLabels.get(dialType + "|" + predLabel);
                        Integer expLabelId = uniqueLabels.get(dialType + "|" +expLabel);

                        Integer counter = 0;
                        if (confMatrixMap.containsKey(predLabelId + " " + expLabelId)) {
                            counter = new Integer(confMatrixMap.get(predLabelId + " " + expLabelId));
                        }
                        confMatrixMap.put(predLabelId + " " + expLabelId, counter + 1);
                    }
                }
                // The matrix and labels are written once every dialogue of this line has been
                // processed.
                int totalLbls = uniqueLabels.size();
                for (int i = 1; i <= totalLbls; i++) {
                    String outLine = "";
                    for (int j = 1; j <= totalLbls; j++) {
                        if (confMatrixMap.containsKey(i + " " + j)) {
                            outLine += confMatrixMap.get(i + " " + j);
                        } else {
                            outLine += "0";
                        }
                        if (j < totalLbls) {
                            outLine += ",";
                        }
                    }
                    outLine = outLine.trim();
                    outLine += "\n";
                    outFile.append(outLine);
                    outFile.flush();
                }
                outFile.close();
                writeLabels(outFileLbls, uniqueLabels);
                userCounter++;
                gameCounter++;
            }
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** issue confusion matrix for one game
     * 
     * @param fromDId
     * @param toDId
     * @param evalClass 
     */
    public void computeConfusionMatrixByGame(Long fromDId, Long toDId, boolean evalClass) {
        String evalGames = testDir + "games" + ".txt";
        DialogueMgr dialMgr = new DialogueMgr();
        UtteranceMgr uttMgr = new UtteranceMgr();
        TestSetMgr tsetMgr = new TestSetMgr();

        try {
            String outFilePath = testDir + "games";
            // Names come from the id range: 120 to 135 gives 'gamesGAME_DIAL120_TO_135.txt' and
            // 'GAME_DIAL120_TO_135Lbls.txt'.
            outFilePath += "GAME_DIAL" + fromDId + "_TO_" + toDId + ".txt";
            String outLblsPath = testDir + "GAME_DIAL" + fromDId + "_TO_" + toDId + "Lbls" + ".txt";
            OutputStreamWriter outFileLbls = new OutputStreamWriter(new FileOutputStream(new File(outLblsPath)), "UTF8");
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");
            List<Dialogue> gameDials = dialMgr.getDialoguesBetweenIds(fromDId, toDId);
            HashMap<String, Integer> uniqueLabels = new HashMap<String, Integer>();
            HashMap<String, Integer> confMatrixMap = new HashMap<String, Integer>();
            for (Dialogue dial : gameDials) {
                String dialType = dial.getDialogueConf().getArteId();
                UtteranceFeatures.setDialConfInfo(dialType);
                System.out.println("PROCESSING SYSTEM: " + dial.getWizard().getId());
                String modelPath = "";
                // The system is taken from the dialogue's wizard id: SYSTEM_ID selects this
                // instance's model and the user move as expected label, and any other id selects
                // the external model and the system move.
                if (dial.getWizard().getId().equals(ESConstants.SYSTEM_ID)) {
                    modelPath = trainingModelPath + "_" + dialType + ".mallet";
                } else {
                    modelPath = "/home/devuser/development/emospeech/QADM/resources/trainingIstanceList_" + dialType + ".mallet";
                }
                model = new File(modelPath);
                trainingList = InstanceList.load(model);
                List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
                for (Utterance u : utts) {
                    String predLabel = "";
                    String expLabel = "";
                    if (u.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                        continue;
                    }
                    System.out.println("PROCESSING UTTERANCE: " + u.getId());
                    String newUtt = u.getContent();
                    TestSet tset = tsetMgr.exists(u.getId());
                    if (evalClass) {
                        newUtt = UtteranceFeatures.removingStopWords(newUtt);
                        newUtt = UtteranceFeatures.unAccent(newUtt);
                        String sysPrevMoves = tsetMgr.getContextSysMoves(tset);
                        String contextualQuestion = "";
                        // The context question is still empty here, so only the previous system
                        // moves are appended.
                        contextualQuestion = (contextualQuestion.isEmpty()) ? contextualQuestion : contextualQuestion + " ";
                        newUtt = newUtt + " " + contextualQuestion + sysPrevMoves.trim().replace("(X0)", "(X)");
                        Classification classif = classifyMaxEnt(dialType, newUtt.trim(), false);
                        predLabel = classif.getLabeling().getBestLabel().toString();
                        if(dial.getWizard().getId().equals(ESConstants.SYSTEM_ID)) {
                            expLabel = tset.getUsrMove().trim();
                        } else {
                            expLabel = tset.getSysMove().trim();
                        }
                        System.out.println("predicted: " + predLabel + " expected: " + expLabel);
                    } else if (!dial.getWizard().getId().equals(ESConstants.SYSTEM_ID)) {
                        int currUtt = utts.indexOf(u);
                        Utterance nextSysUtt = null;
                        //predicted label is the move of the next system utterance
                        for (; currUtt + 1 < utts.size(); currUtt++) {
                            nextSysUtt = utts.get(currUtt + 1);
                            if (nextSysUtt.getSpeaker().getId().equals(dial.getDialogueConf().getSysSpeaker().getId())) {
                                predLabel = nextSysUtt.getMove();
                                break;
                            }
                        }
                        expLabel = tset.getSysMove().trim();
                    } else {
                        predLabel = u.getMove();
                        expLabel = tset.getUsrMove().trim();
                    }
                    if (predLabel.equals("")) {
                        continue;
                    }
                    //icremental label id, for easier matrix display
                    Iterator iter = trainingList.getTargetAlphabet().iterator();
                    while (iter.hasNext()) {
                        String label = (String) iter.next();
                        Integer uniqueLblId = 0;
                        if (!uniqueLabels.containsKey(dialType + "|" + label)) {
                            uniqueLblId = uniqueLabels.size() + 1;
                            uniqueLabels.put(dialType + "|" + label, uniqueLblId);
                        } else {
                            uniqueLblId = uniqueLabels.get(dialType + "|" + label);
                        }
                    }
                    Integer predLabelId = uniqueLabels.get(dialType + "|" + predLabel);
                    Integer expLabelId = uniqueLabels.get(dialType + "|" +expLabel);

                    Integer counter = 0;
                    if (confMatrixMap.containsKey(predLabelId + " " + expLabelId)) {
                        counter = new Integer(confMatrixMap.get(predLabelId + " " + expLabelId));
                    }
                    confMatrixMap.put(predLabelId + " " + expLabelId, counter + 1);
                }
            }
            int totalLbls = uniqueLabels.size();
            for (int i = 1; i <= totalLbls; i++) {
                String outLine = "";
                for (int j = 1; j <= totalLbls; j++) {
                    if (confMatrixMap.containsKey(i + " " + j)) {
                        outLine += confMatrixMap.get(i + " " + j);
                    } else {
                        outLine += "0";
                    }
                    if (j < totalLbls) {
                        outLine += ",";
                    }
                }
                outLine = outLine.trim();
                outLine += "\n";
                outFile.append(outLine);
                outFile.flush();
            }
            outFile.close();
            writeLabels(outFileLbls, uniqueLabels);
        } catch (Exception ex) {
            Logger.getLogger(InterClassifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** compute game time, number of turns and number of repeated dialogues
     * 
     */
    public void computeDialCostsByUSr() {
        String evalGames = testDir + "sim" + "games" + ".txt";
        DialogueMgr dialMgr = new DialogueMgr();
        UtteranceMgr uttMgr = new UtteranceMgr();
        TimeLineMgr tlmgr = new TimeLineMgr();
        try {
            BufferedReader inFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(evalGames), "UTF8"));
            String line;
            int userCounter = 1;
            int gameCounter = 1;
            String outFilePath = testDir + "sim" + "games";
            outFilePath += "SYSCOSTS.txt";
            // One summary file gets a line per game, such as 'USER1SYSH : 312.5,46,2' for time,
            // turns and repeated dialogues.
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            while ((line = inFile.readLine()) != null) {
                String[] info = line.split("\\s");
                String system = info[0];
                String outLine = "USER" + userCounter + "SYS" + system + " : ";
                Long fromDId = Long.parseLong(info[1]);
                Long toDId = Long.parseLong(info[2]);
                // Game time comes from DialogueMgr for the id range and is formatted with up to
                // two decimals.
                double gameTime = dialMgr.processTimeBtwDials(fromDId, toDId);
                DecimalFormat decFormat = new DecimalFormat("#.##");
                outLine += decFormat.format(gameTime) + ",";

                List<Dialogue> gameDials = dialMgr.getDialoguesBetweenIds(fromDId, toDId);
                int numberOfTurns = 0;
                int numberOfRepDials = 0;
                HashMap<Long, Long> lastDialType = new HashMap<Long, Long>();
                for (Dialogue dial : gameDials) {
                    List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
                    // Turns count every utterance of the dialogue, system and player alike.
                    numberOfTurns += utts.size();
                    // A dialogue counts as repeated when its configuration id was already met in
                    // this game: configurations A, B, A, A give 2.
                    if(lastDialType.containsKey(dial.getDialogueConf().getId())) {
                        numberOfRepDials++;
                    }
                    lastDialType.put(dial.getDialogueConf().getId(), dial.getDialogueId());
                }
                outLine += numberOfTurns + "," + numberOfRepDials + "\n";
                outFile.append(outLine);
                outFile.flush();
                userCounter++;
                gameCounter++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared list as it is now, which may be null or belong to whichever dialogue was
     * loaded last.
     */
    public InstanceList getTrainingList(){
        return this.trainingList;
    }

    /**
     * Exports one dialogue's instances for clustering, using the default constructor's paths.
     */
    public static void main(String[] args) {
        InterClassifier iclass = new InterClassifier();
        String dialId = "00_dialogueLucas";
        iclass.printDataFCLUSTFMEAS(dialId);
    }
}
