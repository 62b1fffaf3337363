/*
 * Trains, stores and applies MALLET classifiers over dialogue utterance files, and scores them
 * against labelled test files. The evaluate, evaluateKfold and getTestInstances methods first pass
 * the raw labelled file through a processingInputFile overload. That overload looks up each line's
 * words in the utterance or paraphrase store, normalises the text and writes a "proc" copy, which
 * a CsvIterator then parses with a regex into instances through the classifier's own pipe.
 * Evaluation writes each prediction beside its input line in a "playerUttsClassified" file and
 * records it through UtteranceFeatures, together with accuracy and per-label precision, recall and
 * F1 from a Trial. The evaluating methods call createExperiment before these trace and measure
 * rows are recorded, and the testDir field set by the constructors locates output for the methods
 * that take no resDir.
 */
package fr.dalnonex.emospeech.agents.interpreter.models;

import cc.mallet.classify.C45Trainer;
import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.classify.ClassifierTrainer;
import cc.mallet.classify.DecisionTreeTrainer;
import cc.mallet.classify.MCMaxEntTrainer;
import cc.mallet.classify.MaxEnt;
import cc.mallet.classify.MaxEntL1Trainer;
import cc.mallet.classify.MaxEntOptimizableByGE;
import cc.mallet.classify.MaxEntTrainer;
import cc.mallet.classify.NaiveBayesTrainer;
import cc.mallet.classify.Trial;
import cc.mallet.pipe.iterator.CsvIterator;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Labeling;
import cc.mallet.util.Randoms;

import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.ParWord;
import fr.dalnonex.emospeech.model.ParaphraseMgr;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassifiersUse {

    /**
     * Base directory that output paths are built on by printLabelings, both evaluateKfold
     * overloads and every processingInputFile overload except the five-argument one taking resDir.
     * File names are appended to it directly, so it has to end with a separator.
     */
    private String testDir;

    private static final Logger log = Logger.getLogger(ClassifiersUse.class.getName());

    /**
     * Builds testDir as interpreter dir, default resource folder and "testdata", each joined by
     * the platform separator. It also ends with a separator, so names such as
     * "playerUttsClassified" can be concatenated straight on.
     */
    public ClassifiersUse() {
        GeneralConfig genConf = new GeneralConfig();
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        this.testDir = genConf.getInterpreterDir() + fileSep + ESConstants.DEFAULT_INTRES + fileSep + "testdata" + fileSep;
    }

    /**
     * Takes the directory exactly as given and adds no separator, so callers pass a path that
     * already ends with one.
     */
    public ClassifiersUse(String directory) {
        GeneralConfig genConf = new GeneralConfig();
        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        this.testDir = directory;
    }

    /**
     * implementation of the method training mallet classifier
     *
     * @param trainingInstances
     * @return
     */
    public Classifier trainClassifierME(InstanceList trainingInstances) {
        // Trains a maximum-entropy model with MaxEntTrainer's default settings. The returned
        // classifier keeps the pipe of the training list, and the evaluation methods reuse that
        // pipe for test data.
        ClassifierTrainer trainer = new MaxEntTrainer();
        return trainer.train(trainingInstances);
    }

    public Classifier trainClassifierMEInit(InstanceList trainingInstances, double[] parameters) {
        // Builds a MaxEnt directly from a given weight array without running any trainer. The
        // array must fit the label and feature alphabets of the list's pipe, because that pipe is
        // attached to the model.
        MaxEnt maxEnt = new MaxEnt(trainingInstances.getPipe(), parameters);
        return maxEnt;
    }

    public Classifier trainClassifierMEL1(InstanceList trainingInstances) {
        // Same as trainClassifierME but with the L1-regularised MaxEnt trainer, which tends to
        // drive many feature weights to zero.
        ClassifierTrainer trainer = new MaxEntL1Trainer();
        return trainer.train(trainingInstances);
    }

    public void optimizingClassifierME(InstanceList trainingInstances) {
        MaxEntOptimizableByGE optimizable
                = new MaxEntOptimizableByGE(trainingInstances, null, null) {
            public double getValue() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };

        // Index 1 is the second instance, so the list needs at least two entries, and that entry's
        // data must already be a FeatureVector or the cast fails.
        FeatureVector fv = (FeatureVector) trainingInstances.get(1).getData();

        int idxPlans = fv.getAlphabet().lookupIndex("plans");
        double value = fv.valueAtLocation(idxPlans);
    }

    /**
     * implementation of the method training mallet classifier
     *
     * @param trainingInstances
     * @return
     */
    public Classifier trainClassifierNaiveBayes(InstanceList trainingInstances) {
        // Trains a Naive Bayes classifier on the list; like the other train methods, the result
        // carries the list's pipe.
        ClassifierTrainer trainer = new NaiveBayesTrainer();
        return trainer.train(trainingInstances);
    }

    /**
     * implementation of the method training mallet classifier
     *
     * @param trainingInstances
     * @return
     */
    public Classifier trainClassifierC45(InstanceList trainingInstances) {
        // Trains a C4.5 decision tree classifier on the list.
        ClassifierTrainer trainer = new C45Trainer();
        return trainer.train(trainingInstances);
    }

    /**
     * implementation of the method training mallet classifier
     *
     * @param trainingInstances
     * @return
     */
    public Classifier trainClassifierMCMaxEnt(InstanceList trainingInstances) {
        // Trains a MaxEnt model with MCMaxEntTrainer instead of the default MaxEnt trainer.
        ClassifierTrainer trainer = new MCMaxEntTrainer();
        return trainer.train(trainingInstances);
    }

    /**
     * implementation of the method training mallet classifier
     *
     * @param trainingInstances
     * @return
     */
    public Classifier trainClassifierDecisionTree(InstanceList trainingInstances) {
        // Trains MALLET's plain decision tree classifier on the list.
        ClassifierTrainer trainer = new DecisionTreeTrainer();
        return trainer.train(trainingInstances);
    }

    /**
     *
     * @param classifier
     * @param utterances
     */
    public void printLabelings(Classifier classifier,
            File utterances) throws IOException {
        // Writes each line of the processed file followed by a tab and the best label predicted
        // for it. No trial, accuracy or database trace is produced here.
        String outFilePath = testDir + "playerUttsClassified";
        int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
        int txtFormat = utterances.getName().indexOf(".txt");
        // Takes the dialogue type from between the "playerUttsUnlabeled" marker and ".txt". For
        // "playerUttsUnlabeledshop.txt" the marker starts at 0 and is 19 characters long, and
        // ".txt" is at 23, so dialType is "shop". A name without ".txt" gives an end index of -1
        // and the substring call throws.
        String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

        outFilePath += dialType;

        // Swaps in the normalised "proc" copy; if processing fails, the overload returns the
        // original file and that is classified instead.
        utterances = processingInputFile(utterances);

        // The same file is opened twice: inFile gives the raw lines to echo, and the CsvIterator
        // gives the instances. The output stays aligned only while each line yields exactly one
        // instance.
        BufferedReader inFile
                = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
        OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

        // The regex splits each line into id, label and text; group 3 becomes the data, group 2
        // the target and group 1 the instance name. A line "u7 greet hi there" gives name "u7",
        // target "greet" and data "hi there".
        CsvIterator reader = new CsvIterator(new FileReader(utterances),
                "(\\w+)\\s+(\\w+)\\s+(.*)",
                3, 2, 1);

        // Runs the raw instances through the classifier's own pipe, so the features are indexed in
        // the alphabets the model was trained with.
        Iterator instances = classifier.getInstancePipe().newIteratorFrom(reader);

        Labeling labeling = null;
        String line = "";
        while (instances.hasNext()) {
            // without a trial

            labeling = classifier.classify(instances.next()).getLabeling();
            // Reads the raw line that matches the instance just classified, keeping the two
            // readers in step.
            line = inFile.readLine();
            line = line + "\t" + labeling.getBestLabel().toString() + "\n";
            outFile.append(line);
        }

        outFile.flush();
    }

    /**
     *
     * @param system
     * @param resDir
     * @param classifier
     * @param utterances
     * @param synType
     * @param isLemma
     */
    public void evaluate(String system, String resDir, Classifier classifier,
            File utterances, String synType, boolean isLemma) throws IOException {
        // Prints at most two decimals, e.g. 0.8571 becomes "0.86" and 0.5 becomes "0.5".
        DecimalFormat decFormat = new DecimalFormat("#.##");

        // The test list shares the classifier's pipe, so features and labels map to training
        // indices. processingInputFile also reads this list's target alphabet to drop lines whose
        // label the model never saw.
        InstanceList testInstances
                = new InstanceList(classifier.getInstancePipe());

        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        // Both resDir and the "testdata" step are concatenated without a separator before them, so
        // resDir must already end with one.
        resDir += "testdata" + fileSep;
        String outFilePath = resDir + "playerUttsClassified";
        int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
        int txtFormat = utterances.getName().indexOf(".txt");
        String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

        outFilePath += dialType;

        // Opens a new experiment row for this dialogue type in "batch" mode with the synonym
        // setting. The trace, accuracy and F1 calls below are recorded after it.
        UtteranceFeatures.createExperiment(dialType, "batch", synType);

        // Keeps the path of the raw file because utterances is replaced by the processed copy
        // next. The raw lines are read again later to recover the untouched sentence and any
        // resolved-anaphora segment.
        String orFileName = utterances.getAbsolutePath();

        utterances = processingInputFile(resDir, testInstances, utterances, synType, isLemma);

        BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
        BufferedReader orFile = new BufferedReader(new FileReader(orFileName));
        OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

        CsvIterator reader = null;

        // With system "H" the label is one word. Otherwise the label may carry up to two nested
        // parentheses, e.g. "ask(price(car))". Each parenthesis in that pattern is optional, so a
        // plain label matches only when it has at least three word characters.
        if (system.equals("H")) {
            reader = new CsvIterator(new FileReader(utterances),
                    "(\\w+)\\s+(\\w+)\\s+(.*)",
                    3, 2, 1);
        } else {
            reader = new CsvIterator(new FileReader(utterances),
                    "(\\w+)\\s+(\\w+\\(*\\w+\\(*\\w+\\)*\\)*)\\s+(.*)",
                    3, 2, 1);

        }

        // Pipes every matched line into testInstances. Its order follows the processed file, which
        // the loop below relies on.
        testInstances.addThruPipe(reader);

        // The Trial classifies all test instances once to compute accuracy and per-label scores.
        // The loop classifies each instance again only to get its labeling for the output file and
        // trace.
        Trial trial = new Trial(classifier, testInstances);
        Labeling labeling = null;
        String line = "";
        for (int i = 0; i < testInstances.size(); i++) {

            // this method can be applied, if we do not use the trial mallet method            
            labeling = trial.getClassifier().classify(testInstances.get(i)).getLabeling();

            // The i-th line of the processed file belongs to the i-th instance, because lines with
            // unknown labels were already dropped while writing that file.
            line = inFile.readLine();
            // The first character is the source type ('u' for a stored utterance, anything else
            // for a paraphrase), and the digits up to the first space are its id. For "u42 greet
            // hello" this gives orType "u", orId 42, idStr "u42" and label "greet".
            String orType = line.substring(0, 1);
            String[] parts = line.split("\\s+");
            Long orId = Long.parseLong(line.substring(1, line.indexOf(" ")));
            String idStr = parts[0];
            String label = parts[1];
            // Skips the id, the label and one separator, then trims. In "u42 greet hello", 3 + 5 +
            // 1 = 9 and substring(9).trim() is "hello". The trim also removes the extra leading
            // space that processing puts before the rewritten text.
            String solved = line.substring(idStr.length() + label.length() + 1).trim();

            // searching the list of uterances from training 
            String orLine = orFile.readLine();
            // Advances through the raw file until a line begins with the same id. Raw lines whose
            // label was filtered out of the processed file are passed over here, so both files
            // must keep the same order.
            while (!orLine.startsWith(idStr)) {
                orLine = orFile.readLine();
            }

            // if there is a solved anaphora, then we will need to remove its id
            parts = orLine.split("\\|");
            if (parts.length > 1) {
                solved = solved.replace(parts[1], "");
            }
            // The raw sentence before the first '|', with id and label stripped using the same
            // length arithmetic as solved.
            String orsent = parts[0].substring(idStr.length() + label.length() + 1).trim();

            // adding trace to the database - createInputTrace 
            UtteranceFeatures.createInputTrace(orsent, solved, orType, orId, labeling.getBestLabel().toString(), label);

            // Appends a tab and the predicted label to the processed line; gold and predicted
            // labels can then be compared in the output file.
            line = line + "\t" + labeling.getBestLabel().toString() + "\n";
            outFile.append(line);

        }

        // Flushes so the classified file holds every line before the summary is computed and
        // printed.
        outFile.flush();
        System.out.println("Accuracy: " + decFormat.format(trial.getAccuracy()));

        // update acc to experiment id
        UtteranceFeatures.updateExpAcc(trial.getAccuracy());
        // Accuracy is stored as a fraction but reported here as a percentage, e.g. 0.8571 * 100
        // prints "85.71".
        String accLine = "Acc. " + decFormat.format(trial.getAccuracy() * 100) + "\n";
        // Walks every index of the classifier's label alphabet, including labels with no test
        // instances. For each label it prints and records its precision, recall and F1, with one
        // tab-separated row per label in accLine.
        for (int l = 0; l < trial.getClassifier().getLabelAlphabet().size(); l++) {

            System.out.println("index["
                    + l + "] label: " + trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString());
            accLine += "label:" + trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString() + "\t";
            System.out.println("precision:" + decFormat.format(trial.getPrecision(l)));
            accLine += "precision:" + decFormat.format(trial.getPrecision(l)) + "\t";
            System.out.println("recall:" + decFormat.format(trial.getRecall(l)));
            accLine += "recall:" + decFormat.format(trial.getRecall(l)) + "\t";
            System.out.println("f1-measure:" + decFormat.format(trial.getF1(l)));
            accLine += "f1-measure:" + decFormat.format(trial.getF1(l)) + "\n";

            // adding f1 measures in the db
            UtteranceFeatures.createF1MeasureExp(trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString(),
                    trial.getPrecision(l),
                    trial.getRecall(l), trial.getF1(l));
        }

        try {
            String outEvalFilePath = resDir + "batchEvalAllDials";
            // The true flag opens the file in append mode, so each run adds a row for its dialogue
            // type and rows from earlier runs are kept.
            OutputStreamWriter outEvalFile = new OutputStreamWriter(new FileOutputStream(new File(outEvalFilePath), true), "UTF8");
            String evline = dialType + "\t" + accLine + "\t";
            outEvalFile.append(evline);
            outEvalFile.flush();

        } catch (Exception ex) {
            // A failure writing the summary file is only logged; the experiment, traces and
            // measures are already recorded by then.
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * *
     *
     * @param system
     * @param resDir
     * @param trainingList
     * @param utterances
     * @param synType
     * @return
     * @throws IOException
     */
    public InstanceList getTestInstances(String system, String resDir,
            InstanceList trainingList, File utterances,
            String synType, boolean isLemma) throws IOException {

        // Trains a MaxEnt model only to get a pipe whose alphabets come from trainingList; the
        // test instances are built through it but not classified here.
        Classifier classifier = trainClassifierME(trainingList);
        InstanceList testInstances
                = new InstanceList(classifier.getInstancePipe());

        String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
        // resDir gets "testdata" and a separator appended, as in evaluate, so it must already end
        // with a separator.
        resDir += "testdata" + fileSep;
        String outFilePath = resDir + "playerUttsClassified";
        int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
        int txtFormat = utterances.getName().indexOf(".txt");
        String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

        outFilePath += dialType;

        // Lines whose label is missing from the pipe's target alphabet are left out of the
        // processed file and therefore out of the returned list.
        utterances = processingInputFile(resDir, testInstances, utterances, synType, isLemma);

        BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));

        OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

        CsvIterator reader = null;

        // Chooses the same label pattern as evaluate: one word for "H", parenthesised labels
        // otherwise.
        if (system.equals("H")) {
            reader = new CsvIterator(new FileReader(utterances),
                    "(\\w+)\\s+(\\w+)\\s+(.*)",
                    3, 2, 1);
        } else {
            reader = new CsvIterator(new FileReader(utterances),
                    "(\\w+)\\s+(\\w+\\(*\\w+\\(*\\w+\\)*\\)*)\\s+(.*)",
                    3, 2, 1);

        }

        testInstances.addThruPipe(reader);

        // Returns the test instances without any trial, output lines or database records.
        return testInstances;
    }

    /**
     *
     * @param classifier
     * @param utterances
     */
    public Trial evaluateKfold(
            Classifier classifier, File utterances, String synType, boolean isLemma,
            List<String> vocabByDial, List<String> vocLemmas, HashMap<String, String> stopWords) throws IOException {
        // Scores one fold: the processed file is classified, each prediction is written and
        // traced, and accuracy and per-label measures go to the database. The Trial is returned so
        // the caller can read or combine the scores.
        DecimalFormat decFormat = new DecimalFormat("#.##");

        InstanceList testInstances
                = new InstanceList(classifier.getInstancePipe());

        // Output goes under testDir, not under a caller-given directory.
        String outFilePath = testDir + "playerUttsClassified";
        int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
        int txtFormat = utterances.getName().indexOf(".txt");
        String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

        outFilePath += dialType;

        // Registers the experiment in "Real_kfold" mode; rows from this run are stored under it.
        UtteranceFeatures.createExperiment(dialType, "Real_kfold", synType);

        String orFileName = utterances.getAbsolutePath();

        // Passes the fold's vocabulary, lemma vocabulary and stop-word map on to the synonym or
        // disambiguation step, so unknown-word handling uses only this fold's data.
        utterances = processingInputFile(testInstances, utterances, synType,
                vocabByDial, vocLemmas, stopWords, isLemma);

        BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));

        BufferedReader orFile = new BufferedReader(new FileReader(orFileName));

        OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

        // This overload always uses the one-word label pattern, whatever the label format.
        CsvIterator reader = new CsvIterator(new FileReader(utterances),
                "(\\w+)\\s+(\\w+)\\s+(.*)",
                3, 2, 1);

        testInstances.addThruPipe(reader);
        Trial trial = new Trial(classifier, testInstances);
        Labeling labeling = null;
        String line = "";
        // Same alignment as in evaluate: processed line i goes with instance i, and the raw file
        // is scanned forward by id to recover the original sentence.
        for (int i = 0; i < testInstances.size(); i++) {

            // this method can be applied, if we do not use the trial mallet method            
            labeling = trial.getClassifier().classify(testInstances.get(i)).getLabeling();

            line = inFile.readLine();
            String orType = line.substring(0, 1);
            String[] parts = line.split("\\s+");
            Long orId = Long.parseLong(line.substring(1, line.indexOf(" ")));
            String idStr = parts[0];
            String label = parts[1];
            String solved = line.substring(idStr.length() + label.length() + 1).trim();

            // searching the list of uterances from training 
            String orLine = orFile.readLine();
            // Skips raw lines until the id prefix matches; lines dropped during processing are
            // passed over here.
            while (!orLine.startsWith(idStr)) {
                orLine = orFile.readLine();
            }

            // if there is a solved anaphora, then we will need to remove its id
            parts = orLine.split("\\|");
            if (parts.length > 1) {
                solved = solved.replace(parts[1], "");
            }
            String orsent = parts[0].substring(idStr.length() + label.length() + 1).trim();

            // adding trace to the database - createInputTrace 
            UtteranceFeatures.createInputTrace(orsent, solved, orType, orId, labeling.getBestLabel().toString(), label);

            line = line + "\t" + labeling.getBestLabel().toString() + "\n";
            outFile.append(line);

        }

        outFile.flush();

        // update acc to experiment id
        UtteranceFeatures.updateExpAcc(trial.getAccuracy());
        for (int l = 0; l < trial.getClassifier().getLabelAlphabet().size(); l++) {

            // adding f1 measures in the db
            UtteranceFeatures.createF1MeasureExp(trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString(),
                    trial.getPrecision(l),
                    trial.getRecall(l), trial.getF1(l));
        }

        // The caller receives the Trial to read accuracy or per-label precision, recall and F1.
        return trial;

    }

    /**
     *
     * @param resDir
     * @param classifier
     * @param utterances
     */
    public Trial evaluateKfold(String resDir,
            Classifier classifier, File utterances, String synType, boolean isLemma,
            List<String> vocabByDial, List<String> vocLemmas, HashMap<String, String> stopWords) throws IOException {
        // Same fold evaluation as the other overload, except resDir is handed to
        // processingInputFile and labels may contain parentheses.
        DecimalFormat decFormat = new DecimalFormat("#.##");

        InstanceList testInstances
                = new InstanceList(classifier.getInstancePipe());

        // Classified output still goes under testDir; resDir affects only the processing step.
        String outFilePath = testDir + "playerUttsClassified";
        int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
        int txtFormat = utterances.getName().indexOf(".txt");
        String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

        outFilePath += dialType;

        UtteranceFeatures.createExperiment(dialType, "Real_kfold", synType);

        String orFileName = utterances.getAbsolutePath();

        // The eight-argument overload also writes its "proc" file under testDir and uses resDir
        // only to locate stop words.
        utterances = processingInputFile(resDir, testInstances, utterances, synType,
                vocabByDial, vocLemmas, stopWords, isLemma);

        BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));

        BufferedReader orFile = new BufferedReader(new FileReader(orFileName));

        OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

        // Accepts labels with up to two nested parentheses, e.g. "ask(price(car))"; plain labels
        // need three or more word characters to match.
        CsvIterator reader = new CsvIterator(new FileReader(utterances),
                "(\\w+)\\s+(\\w+\\(*\\w+\\(*\\w+\\)*\\)*)\\s+(.*)",
                3, 2, 1);

        testInstances.addThruPipe(reader);

        Trial trial = new Trial(classifier, testInstances);
        Labeling labeling = null;
        String line = "";
        // Processed line i is paired with instance i, and the raw file is read forward by id to
        // get the untouched sentence.
        for (int i = 0; i < testInstances.size(); i++) {

            // this method can be applied, if we do not use the trial mallet method            
            labeling = trial.getClassifier().classify(testInstances.get(i)).getLabeling();

            line = inFile.readLine();
            String orType = line.substring(0, 1);
            String[] parts = line.split("\\s+");
            Long orId = Long.parseLong(line.substring(1, line.indexOf(" ")));
            String idStr = parts[0];
            String label = parts[1];
            String solved = line.substring(idStr.length() + label.length() + 1).trim();

            // searching the list of uterances from training 
            String orLine = orFile.readLine();
            while (!orLine.startsWith(idStr)) {
                orLine = orFile.readLine();
            }

            // if there is a solved anaphora, then we will need to remove its id
            parts = orLine.split("\\|");
            if (parts.length > 1) {
                solved = solved.replace(parts[1], "");
            }
            String orsent = parts[0].substring(idStr.length() + label.length() + 1).trim();

            // adding trace to the database - createInputTrace 
            UtteranceFeatures.createInputTrace(orsent, solved, orType, orId, labeling.getBestLabel().toString(), label);

            line = line + "\t" + labeling.getBestLabel().toString() + "\n";
            outFile.append(line);

        }

        outFile.flush();

        // update acc to experiment id
        UtteranceFeatures.updateExpAcc(trial.getAccuracy());
        for (int l = 0; l < trial.getClassifier().getLabelAlphabet().size(); l++) {

            // adding f1 measures in the db
            UtteranceFeatures.createF1MeasureExp(trial.getClassifier().getLabelAlphabet().lookupLabel(l).toString(),
                    trial.getPrecision(l),
                    trial.getRecall(l), trial.getF1(l));
        }

        return trial;
    }

    /**
     * processing mallet input file
     *
     * @param utterances
     * @return
     */
    public File processingInputFile(
            InstanceList testInstances,
            File utterances, String synType) {
        // Rewrites a labelled file line by line into a normalised copy. Each line's words come
        // from the stored utterance or paraphrase, and lines with labels unknown to testInstances
        // are dropped. The text is reduced by synonym replacement or NUM-and-stop-word cleaning,
        // the asked question and context are added, and the result is unaccented and lowercased.
        BufferedReader inFile = null;

        UtteranceMgr utterMgr = new UtteranceMgr();

        try {

            // The copy is named like the classified file plus "proc", e.g.
            // "playerUttsClassifiedshopproc" under testDir.
            String outFilePath = testDir + "playerUttsClassified";
            int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
            int txtFormat = utterances.getName().indexOf(".txt");
            String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

            // copiando el archivo para evlauarlo posteriormente
            outFilePath += dialType + "proc";

            inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            // setting Dialogue Manager Information
            UtteranceFeatures.setDialConfInfo(dialType);

            String line = "";
            String newLine = "";

            // reading dev input file
            while ((line = inFile.readLine()) != null) {
                newLine = "";

                // Splits on single whitespace characters; parts[1] is taken as the label, so every
                // line needs an id and a label separated by one space.
                String[] parts = line.split("\\s");

                // Getting the words that are part of the speech utterance                              
                List words = new ArrayList<Word>();
                List<String> tokens = new ArrayList<String>();
                List<String> lemmas = new ArrayList<String>();
                List<String> postags = new ArrayList<String>();

                String content = "";
                String original = "";
                String ctxt = "";
                if (parts.length > 0) {

                    String label = parts[1];
                    // Content is everything after the first occurrence of the label, e.g. "u42
                    // greet hello|menu" gives "hello|menu".
                    content = line.substring(line.indexOf(label) + label.length()).trim();

                    // The leading 'u' selects the utterance store; any other leading letter is
                    // read as a paraphrase id. The digits before the first space are parsed as the
                    // id in both cases.
                    if (line.substring(0, 1).equals("u")) {

                        Long utterId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        Utterance utterance = utterMgr.exist(utterId);

                        words.clear();
                        // Fills four parallel lists, one entry per stored word, so index i refers
                        // to the same word in each of them.
                        for (int i = 0; i < utterance.getWords().size(); i++) {
                            words.add(utterance.getWords().get(i));
                            // The regex keeps only letters, digits, blanks and the characters ! ?
                            // . ' , - and deletes everything else. The same filter is applied to
                            // lemmas and later to the sentence text.
                            tokens.add(((Word) utterance.getWords().get(i)).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(((Word) utterance.getWords().get(i)).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(((Word) utterance.getWords().get(i)).getPosTag().getName());
                        }

                    } else {

                        Long parId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        ParaphraseMgr parMgr = new ParaphraseMgr();
                        List<ParWord> pars = parMgr.getWordsInParaphrase(parId);
                        parMgr.exist(parId);

                        words.clear();
                        for (int i = 0; i < pars.size(); i++) {
                            words.add(pars.get(i));
                            tokens.add(pars.get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(pars.get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(pars.get(i).getPosTag().getName());
                        }
                    }

                    // Keeps the unmodified text so it can be located and replaced inside the line
                    // once the new content is built.
                    original = content;

                    // getting the context for this utterance
                    ctxt = original.substring(original.lastIndexOf("|") + 1);

                    // Checks the label against the text form of the target alphabet, so any label
                    // whose text appears inside that string passes. Skipped lines are not written,
                    // so the processed file can be shorter than the input.
                    if (!testInstances.getTargetAlphabet().toString().contains(label.trim())) {
                        // if the class is not in the instances file we will not include
                        // it in the testing
                        System.out.println("deleting line:" + line);
                        continue;
                    }

                    // The three arrays have one slot per word; poss is sized from lemmas, which
                    // always has the same length as postags here.
                    String[] tks = new String[tokens.size()];
                    String[] les = new String[lemmas.size()];
                    String[] poss = new String[lemmas.size()];
                    tokens.toArray(tks);
                    lemmas.toArray(les);
                    postags.toArray(poss);

                    // if mode = replacing-by synonyms
                    if (!synType.equals("--")) {
                        content = UtteranceFeatures.replacingUnknownWordsBySynonyms(dialType, words, tks, les, poss, synType);
                    } else {

                        // replacing numbers by NUM
                        String notCtxt = content.substring(0, (original.indexOf("|") > 0 ? original.indexOf("|") : content.length()));
                        notCtxt = notCtxt.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        for (int i = 0; i < poss.length; i++) {
                            if (poss[i].equals("NUM")) {
                                notCtxt = notCtxt.replace(tks[i], "NUM");
                            }
                        }

                        content = notCtxt.trim();

                        // removing stopwords
                        content = UtteranceFeatures.removingStopWords(content);

                        System.out.println("CHAR_NULL:" + content);

                    }

                    // FOR THE CASE THAT A QUESTION HAS BEEN USED AS INPUT
                    DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

                    // With at least three bar segments (sentence|question|context), the middle one
                    // is the question. It is cleaned, and any number with spaces on both sides
                    // becomes NUM, so " 3 " is rewritten but a leading or trailing number is not.
                    // Tokens found by existsSWTFIDF for the current dialogue configuration are
                    // then deleted before the question is appended.
                    String[] contParts = original.split("\\|");
                    if (contParts.length > 2) {
                        String question = contParts[1];
                        question = question.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        question = question.replaceAll("\\s\\d+\\s", " NUM ");
                        String questtkns[] = question.split("[\\s]");
                        for (String normTkn : questtkns) {
                            if (dcMgr.existsSWTFIDF(UtteranceFeatures.dialConfId, normTkn)) {
                                question = question.replace(normTkn, "");
                            }
                        }
                        content += " " + question.trim();

                        System.out.println("last question: " + content);
                    }

                    // The context always goes last, after the sentence and any question.
                    content = content.trim() + " " + ctxt.trim();

                    // Accents are stripped before lowercasing, so the rewritten text reaches the
                    // pipe in one normal form.
                    content = UtteranceFeatures.unAccent(content);
                    content = content.toLowerCase();

                    System.out.println("checking processingInputFile 1 " + content);

                    // Replaces the raw text inside the line with a space plus the new content,
                    // keeping the id and label in front. If either string is empty, the line is
                    // written as it was.
                    if (original.length() > 0 && content.length() > 0) {
                        newLine += line.replace(original, " " + content);
                    } else {
                        newLine += line;
                    }

                    newLine += "\n";
                    outFile.append(newLine);
                    System.out.println();
                    outFile.flush();

                }

            }

            // Closes the copy before returning it. On any exception the input file is returned
            // instead, so callers then read unprocessed lines.
            outFile.close();
            return new File(outFilePath);

        } catch (Exception ex) {
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }
        return utterances;
    }

    /**
     * processing mallet input file
     *
     * @param utterances
     * @return
     */
    public File processingInputFile(String resDir,
            InstanceList testInstances,
            File utterances, String synType, boolean isLemma) {

        // Same rewriting as the three-argument overload with two differences: stop words are
        // resolved from resDir, and isLemma picks lexical disambiguation over plain synonym
        // replacement. The copy is written under resDir.
        UtteranceMgr utterMgr = new UtteranceMgr();
        BufferedReader inFile = null;
        try {

            // The "proc" copy goes under resDir, which must end with a separator.
            String outFilePath = resDir + "playerUttsClassified";
            int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
            int txtFormat = utterances.getName().indexOf(".txt");
            String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

            // copiando el archivo para evlauarlo posteriormente
            outFilePath += dialType + "proc";
            inFile
                    = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
            OutputStreamWriter outFile
                    = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            // setting Dialogue Manager Information
            UtteranceFeatures.setDialConfInfo(dialType);

            // The loop ends only when readLine returns null at end of file.
            while (true) {
                String line = "";
                String newLine = "";

                // reading dev input file
                line = inFile.readLine();
                if (line == null) {
                    break;
                }

                String[] parts = line.split("\\s");

                // Getting the words that are part of the speech utterance                              
                List words = new ArrayList<Word>();
                List<String> tokens = new ArrayList<String>();
                List<String> lemmas = new ArrayList<String>();
                List<String> postags = new ArrayList<String>();

                String content = "";
                String original = "";
                String ctxt = "";
                // Lines with fewer than two whitespace-separated parts, such as blank lines, are
                // skipped without being written.
                if (parts.length > 1) {

                    String label = parts[1];

                    content = line.substring(line.indexOf(label) + label.length()).trim();

                    // A leading 'u' means a stored utterance id; any other prefix is looked up as
                    // a paraphrase.
                    if (line.substring(0, 1).equals("u")) {

                        Long utterId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        Utterance utterance = utterMgr.exist(utterId);

                        words.clear();
                        for (int i = 0; i < utterance.getWords().size(); i++) {
                            words.add(utterance.getWords().get(i));
                            tokens.add(((Word) utterance.getWords().get(i)).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(((Word) utterance.getWords().get(i)).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(((Word) utterance.getWords().get(i)).getPosTag().getName());
                        }

                    } else {

                        Long parId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        ParaphraseMgr parMgr = new ParaphraseMgr();
                        List<ParWord> pars = parMgr.getWordsInParaphrase(parId);
                        parMgr.exist(parId);

                        words.clear();
                        for (int i = 0; i < pars.size(); i++) {
                            words.add(pars.get(i));
                            tokens.add(pars.get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(pars.get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(pars.get(i).getPosTag().getName());
                        }
                    }

                    original = content;
                    // Context is the text after the last '|', or the whole content when there is
                    // no bar.
                    ctxt = original.substring(original.lastIndexOf("|") + 1);

                    // A label missing from the target alphabet's text drops the line, so it is
                    // neither written nor evaluated.
                    if (!testInstances.getTargetAlphabet().toString().contains(label.trim())) {
                        // if the class is not in the instances file we will not include
                        // it in the testing
                        System.out.println("deleting line:" + line);
                        continue;
                    }

                    String[] tks = new String[tokens.size()];
                    String[] les = new String[lemmas.size()];
                    String[] poss = new String[lemmas.size()];
                    tokens.toArray(tks);
                    lemmas.toArray(les);
                    postags.toArray(poss);

                    // if mode = replacing-by synonyms
                    if (!synType.equals("--")) {

                        // When synonyms are on, isLemma selects lexicalDisambiguation; otherwise
                        // unknown words are replaced by synonyms. Both build the content from the
                        // word arrays.
                        if (isLemma) {
                            content = UtteranceFeatures.lexicalDisambiguation(dialType, synType, words, tks, les, poss);
                        } else {

                            content = UtteranceFeatures.replacingUnknownWordsBySynonyms(dialType, words, tks, les, poss, synType);
                        }

                    } else {

                        // replacing numbers by NUM
                        String notCtxt = content.substring(0, (original.indexOf("|") > 0 ? original.indexOf("|") : content.length()));
                        notCtxt = notCtxt.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        for (int i = 0; i < poss.length; i++) {
                            if (poss[i].equals("NUM")) {
                                notCtxt = notCtxt.replace(tks[i], "NUM");
                            }
                        }

                        content = notCtxt.trim();

                        // removing stopwords
                        content = UtteranceFeatures.removingStopWords(resDir, content);
                        System.out.println("CHAR_NULL:" + content);

                    }

                    // FOR THE CASE THAT A QUESTION HAS BEEN USED AS INPUT
                    DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

                    // Sentence|question|context lines get the filtered question appended, as in
                    // the other overloads.
                    String[] contParts = original.split("\\|");
                    if (contParts.length > 2) {
                        String question = contParts[1];
                        question = question.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        question = question.replaceAll("\\s\\d+\\s", " NUM ");
                        String questtkns[] = question.split("[\\s]");
                        for (String normTkn : questtkns) {
                            if (dcMgr.existsSWTFIDF(UtteranceFeatures.dialConfId, normTkn)) {
                                question = question.replace(normTkn, "");
                            }
                        }
                        content += " " + question.trim();

                        System.out.println("last question: " + content);
                    }

                    //  concatenating the last system's utterance                            
                    content = content.trim() + " " + ctxt.trim();

                    System.out.println("new input: " + content);
                    content = UtteranceFeatures.unAccent(content);
                    content = content.toLowerCase();

                    // Replaces the raw text inside the line with " " + content, keeping id and
                    // label; an empty original or result leaves the line unchanged.
                    if (original.length() > 0 && content.length() > 0) {
                        newLine += line.replace(original, " " + content);
                    } else {
                        newLine += line;
                    }

                    newLine += "\n";
                    outFile.append(newLine);
                    System.out.println();
                    outFile.flush();
                }

            }

            // Returns the processed copy; each line was flushed as it was written. On an exception
            // the input file is returned.
            return new File(outFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }

        return utterances;
    }

    /**
     * processing mallet input file
     *
     * @param utterances
     * @return
     */
    public File processingInputFile(
            InstanceList testInstances,
            File utterances, String synType,
            List<String> vocabulary,
            List<String> vocLemmas,
            HashMap<String, String> stopWords,
            boolean isLemma) {
        // Rewrites a labelled file for one fold. The fold's vocabulary, lemma vocabulary and
        // stop-word map drive synonym replacement or lexical disambiguation, and the copy is
        // written under testDir.
        BufferedReader inFile = null;

        UtteranceMgr utterMgr = new UtteranceMgr();

        try {

            // The output name is "playerUttsClassified" + dialType + "proc" under testDir.
            String outFilePath = testDir + "playerUttsClassified";
            int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
            int txtFormat = utterances.getName().indexOf(".txt");
            String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

            // copiando el archivo para evlauarlo posteriormente
            outFilePath += dialType + "proc";

            inFile = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
            OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            // setting Dialogue Manager Information
            UtteranceFeatures.setDialConfInfo(dialType);

            String line = "";
            String newLine = "";

            // reading dev input file
            while ((line = inFile.readLine()) != null) {
                newLine = "";

                String[] parts = line.split("\\s");

                // Getting the words that are part of the speech utterance                              
                List words = new ArrayList<Word>();
                List<String> tokens = new ArrayList<String>();
                List<String> lemmas = new ArrayList<String>();
                List<String> postags = new ArrayList<String>();

                String content = "";
                String original = "";
                String ctxt = "";
                if (parts.length > 0) {

                    // The second whitespace-separated part is the label; content is the text after
                    // its first occurrence.
                    String label = parts[1];
                    content = line.substring(line.indexOf(label) + label.length()).trim();

                    if (line.substring(0, 1).equals("u")) {

                        Long utterId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        Utterance utterance = utterMgr.exist(utterId);

                        words.clear();
                        for (int i = 0; i < utterance.getWords().size(); i++) {
                            words.add(utterance.getWords().get(i));
                            tokens.add(((Word) utterance.getWords().get(i)).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(((Word) utterance.getWords().get(i)).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(((Word) utterance.getWords().get(i)).getPosTag().getName());
                        }

                    } else {

                        Long parId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        ParaphraseMgr parMgr = new ParaphraseMgr();
                        List<ParWord> pars = parMgr.getWordsInParaphrase(parId);

                        words.clear();
                        for (int i = 0; i < pars.size(); i++) {
                            words.add(pars.get(i));
                            tokens.add(pars.get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(pars.get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(pars.get(i).getPosTag().getName());
                        }
                    }

                    original = content;

                    // getting the context for this utterance
                    ctxt = original.substring(original.lastIndexOf("|") + 1);

                    // Lines whose label text does not appear in the target alphabet are skipped
                    // and never reach the fold's test set.
                    if (!testInstances.getTargetAlphabet().toString().contains(label.trim())) {
                        // if the class is not in the instances file we will not include
                        // it in the testing
                        System.out.println("deleting line:" + line);
                        continue;
                    }

                    String[] tks = new String[tokens.size()];
                    String[] les = new String[lemmas.size()];
                    String[] poss = new String[lemmas.size()];
                    tokens.toArray(tks);
                    lemmas.toArray(les);
                    postags.toArray(poss);

                    // if mode = replacing-by synonyms
                    if (!synType.equals("--")) {

                        // isLemma chooses disambiguation; otherwise unknown words are replaced by
                        // synonyms. Both receive this fold's vocabularies and stop words.
                        if (isLemma) {
                            content = UtteranceFeatures.lexicalDisambiguation(dialType, synType, words, tks, les, poss,
                                    vocabulary, vocLemmas, stopWords);
                        } else {

                            content = UtteranceFeatures.replacingUnknownWordsBySynonyms(
                                    dialType, words, tks, les, poss, synType, vocabulary, vocLemmas, stopWords);
                        }

                    } else {

                        // replacing numbers by NUM

                        String notCtxt = content.substring(0, (original.indexOf("|") > 0 ? original.indexOf("|") : content.length()));

                        notCtxt = notCtxt.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");

                        for (int i = 0; i < poss.length; i++) {
                            if (poss[i].equals("NUM")) {
                                notCtxt = notCtxt.replace(tks[i], "NUM");
                            }
                        }

                        content = notCtxt.trim();

                        // removing stopwords
                        content = UtteranceFeatures.removingStopWords(content);
                        System.out.println("CHAR_NULL:" + content);

                    }

                    // FOR THE CASE THAT A QUESTION HAS BEEN USED AS INPUT
                    DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

                    // A middle segment is treated as the question and appended after its
                    // configured tokens are removed.
                    String[] contParts = original.split("\\|");
                    if (contParts.length > 2) {
                        String question = contParts[1];
                        question = question.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        question = question.replaceAll("\\s\\d+\\s", " NUM ");
                        String questtkns[] = question.split("[\\s]");
                        for (String normTkn : questtkns) {
                            if (dcMgr.existsSWTFIDF(UtteranceFeatures.dialConfId, normTkn)) {
                                question = question.replace(normTkn, "");
                            }
                        }
                        content += " " + question.trim();

                        System.out.println("last question: " + content);
                    }

                    content = content.trim() + " " + ctxt.trim();

                    // normalizando texto
                    content = UtteranceFeatures.unAccent(content);
                    content = content.toLowerCase();

                    // Puts " " + content in place of the raw text, so id and label stay first.
                    if (original.length() > 0 && content.length() > 0) {
                        newLine += line.replace(original, " " + content);
                    } else {
                        newLine += line;
                    }

                    newLine += "\n";
                    outFile.append(newLine);
                    System.out.println();
                    outFile.flush();

                }

            }

            // Closes and returns the copy; on any exception the unprocessed input file is
            // returned.
            outFile.close();
            return new File(outFilePath);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }
        return utterances;
    }

    /**
     * processing mallet input file
     *
     * @param utterances
     * @return
     */
    public File processingInputFile(String resDir,
            InstanceList testInstances,
            File utterances, String synType,
            List<String> vocabulary,
            List<String> vocLemmas,
            HashMap<String, String> stopWords,
            boolean isLemma) {
        // Same fold processing as the overload without resDir, except stop-word removal in the
        // no-synonym branch uses resDir. The copy itself is still written under testDir.
        UtteranceMgr utterMgr = new UtteranceMgr();
        BufferedReader inFile = null;
        try {

            // The output path is built on testDir even though a resDir is given.
            String outFilePath = testDir + "playerUttsClassified";
            int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
            int txtFormat = utterances.getName().indexOf(".txt");
            String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

            // copiando el archivo para evlauarlo posteriormente
            outFilePath += dialType + "proc";
            inFile
                    = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
            OutputStreamWriter outFile
                    = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            // setting Dialogue Manager Information
            UtteranceFeatures.setDialConfInfo(dialType);

            // Reads until readLine returns null at end of file.
            while (true) {
                String line = "";
                String newLine = "";

                // reading dev input file
                line = inFile.readLine();
                if (line == null) {
                    break;
                }

                String[] parts = line.split("\\s");

                // Getting the words that are part of the speech utterance                              
                String content = "";
                String original = "";
                String ctxt = "";

                List words = new ArrayList<Word>();
                List<String> tokens = new ArrayList<String>();
                List<String> lemmas = new ArrayList<String>();
                List<String> postags = new ArrayList<String>();

                if (parts.length > 0) {

                    // parts[1] is the label, so each line needs at least an id and a label.
                    String label = parts[1];

                    content = line.substring(line.indexOf(label) + label.length()).trim();

                    if (line.substring(0, 1).equals("u")) {

                        Long utterId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        Utterance utterance = utterMgr.exist(utterId);

                        words.clear();
                        for (int i = 0; i < utterance.getWords().size(); i++) {
                            words.add(utterance.getWords().get(i));
                            tokens.add(((Word) utterance.getWords().get(i)).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(((Word) utterance.getWords().get(i)).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(((Word) utterance.getWords().get(i)).getPosTag().getName());
                        }

                    } else {

                        Long parId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        ParaphraseMgr parMgr = new ParaphraseMgr();
                        List<ParWord> pars = parMgr.getWordsInParaphrase(parId);

                        words.clear();
                        for (int i = 0; i < pars.size(); i++) {
                            words.add(pars.get(i));
                            tokens.add(pars.get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            lemmas.add(pars.get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""));
                            postags.add(pars.get(i).getPosTag().getName());
                        }
                    }

                    original = content;
                    ctxt = original.substring(original.lastIndexOf("|") + 1);

                    // A label not present in the target alphabet's text drops the line from the
                    // copy.
                    if (!testInstances.getTargetAlphabet().toString().contains(label.trim())) {
                        // if the class is not in the instances file we will not include
                        // it in the testing
                        System.out.println("deleting line:" + line);
                        continue;
                    }

                    String[] tks = new String[tokens.size()];
                    String[] les = new String[lemmas.size()];
                    String[] poss = new String[lemmas.size()];
                    tokens.toArray(tks);
                    lemmas.toArray(les);
                    postags.toArray(poss);

                    // if mode = replacing-by synonyms
                    if (!synType.equals("--")) {

                        // isLemma picks lexical disambiguation over synonym replacement; both use
                        // the fold's vocabularies and stop words.
                        if (isLemma) {
                            content = UtteranceFeatures.lexicalDisambiguation(dialType, synType, words, tks, les, poss,
                                    vocabulary, vocLemmas, stopWords);
                        } else {

                            content = UtteranceFeatures.replacingUnknownWordsBySynonyms(
                                    dialType, words, tks, les, poss, synType, vocabulary, vocLemmas, stopWords);
                        }

                    } else {

                        // replacing numbers by NUM
                        String notCtxt = content.substring(0, (original.indexOf("|") > 0 ? original.indexOf("|") : content.length()));

                        notCtxt = notCtxt.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");

                        for (int i = 0; i < poss.length; i++) {
                            if (poss[i].equals("NUM")) {
                                notCtxt = notCtxt.replace(tks[i], "NUM");
                            }
                        }

                        content = notCtxt.trim();

                        // removing stopwords
                        content = UtteranceFeatures.removingStopWords(resDir, content);
                        System.out.println("CHAR_NULL:" + content);

                    }

                    // FOR THE CASE THAT A QUESTION HAS BEEN USED AS INPUT
                    DialogueConfMgrImpl dcMgr = new DialogueConfMgrImpl();

                    // A middle bar segment is cleaned, NUM-normalised, filtered by existsSWTFIDF
                    // and appended to the content.
                    String[] contParts = original.split("\\|");
                    if (contParts.length > 2) {
                        String question = contParts[1];
                        question = question.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                        question = question.replaceAll("\\s\\d+\\s", " NUM ");
                        String questtkns[] = question.split("[\\s]");
                        for (String normTkn : questtkns) {
                            if (dcMgr.existsSWTFIDF(UtteranceFeatures.dialConfId, normTkn)) {
                                question = question.replace(normTkn, "");
                            }
                        }
                        content += " " + question.trim();
                    }

                    content = content.trim() + " " + ctxt.trim();

                    // normalizando texto
                    content = UtteranceFeatures.unAccent(content);
                    content = content.toLowerCase();

                    // Writes " " + content in place of the raw text, keeping id and label at the
                    // start of the line.
                    if (original.length() > 0 && content.length() > 0) {
                        newLine += line.replace(original, " " + content);
                    } else {
                        newLine += line;
                    }

                    newLine += "\n";
                    outFile.append(newLine);
                    System.out.println();
                    outFile.flush();

                }

            }

            // Returns the closed copy, or the original file when any step throws.
            outFile.close();
            return new File(outFilePath);
        } catch (Exception ex) {
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }

        return utterances;
    }

    /**
     * processing mallet input file
     *
     * @param utterances
     * @return
     */
    public File processingInputFile(
            File utterances) {
        // Lighter rewrite used by printLabelings: each line's text goes through dictionary synonym
        // replacement, context handling, accent stripping and lowercasing. There is no label
        // filter and no NUM or stop-word step.
        BufferedReader inFile = null;

        try {

            String outFilePath = testDir + "playerUttsClassified";
            int dialIdx = utterances.getName().lastIndexOf("playerUttsUnlabeled");
            int txtFormat = utterances.getName().indexOf(".txt");
            String dialType = utterances.getName().substring(dialIdx + "playerUttsUnlabeled".length(), txtFormat);

            // copiando el archivo para evlauarlo posteriormente
            outFilePath += dialType + "proc";
            inFile
                    = new BufferedReader(new InputStreamReader(new FileInputStream(utterances), "UTF8"));
            OutputStreamWriter outFile
                    = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");

            // setting Dialogue Manager Information
            UtteranceFeatures.setDialConfInfo(dialType);

            while (true) {
                String line = "";
                String newLine = "";

                // reading dev input file
                line = inFile.readLine();
                if (line == null) {
                    break;
                }

                String[] parts = line.split("\\s");

                String content = "";
                String original = "";

                String ctxt = "";
                if (parts.length > 0) {

                    String label = parts[1];

                    content = line.substring(line.indexOf(label) + label.length()).trim();

                    if (line.substring(0, 1).equals("u")) {

                        UtteranceMgr utterMgr = new UtteranceMgr();
                        // The id is parsed as an int before being widened to Long, so ids outside
                        // the int range throw and the whole file falls back to unprocessed.
                        Integer utterId = Integer.parseInt(line.substring(1, line.indexOf(" ")));
                        Utterance utterance = utterMgr.exist(new Long(utterId));

                        String[] tokens = new String[utterance.getWords().size()];
                        String[] lemmas = new String[utterance.getWords().size()];
                        String[] postags = new String[utterance.getWords().size()];
                        for (int i = 0; i < utterance.getWords().size(); i++) {
                            tokens[i] = ((Word) utterance.getWords().get(i)).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                            lemmas[i] = ((Word) utterance.getWords().get(i)).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                            postags[i] = ((Word) utterance.getWords().get(i)).getPosTag().getName();
                        }

                    } else {

                        Long parId = Long.parseLong(line.substring(1, line.indexOf(" ")));
                        ParaphraseMgr parMgr = new ParaphraseMgr();
                        List<ParWord> pars = parMgr.getWordsInParaphrase(parId);

                        String[] tokens = new String[pars.size()];
                        String[] lemmas = new String[pars.size()];
                        String[] postags = new String[pars.size()];
                        for (int i = 0; i < pars.size(); i++) {
                            tokens[i] = pars.get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                            lemmas[i] = pars.get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
                            postags[i] = pars.get(i).getPosTag().getName();
                        }
                    }

                    original = content;

                    // obtaining the context for this utterance
                    ctxt = original.substring(original.indexOf("|") + 1);

                    // replacing the content by synonyms from the dictionary
                    content = UtteranceFeatures.replacingUnknownWordsBySynonyms(dialType, content, "dic");

                    // If replacement changed the text, the context is appended after it. Otherwise
                    // each bar becomes a space, e.g. "hi|menu" becomes "hi menu".
                    if (!content.equals(original)) {
                        content = content.trim() + " " + ctxt.trim();
                    } else {
                        // if the utterance does not change then the content = original_content + context
                        content = content.replace("|", " ");
                    }

                    // normalizando texto
                    content = UtteranceFeatures.unAccent(content);
                    content = content.toLowerCase();

                    // Replaces the raw text in the line with " " + content; empty strings leave
                    // the line as read.
                    if (original.length() > 0 && content.length() > 0) {
                        newLine += line.replace(original, " " + content);
                    } else {
                        newLine += line;
                    }

                    newLine += "\n";
                    outFile.append(newLine);
                    System.out.println();
                    outFile.flush();

                }
            }

            // Returns the processed copy; on an exception the input file is returned.
            return new File(outFilePath);
        } catch (Exception ex) {
            Logger.getLogger(ClassifiersUse.class.getName()).log(Level.SEVERE, null, ex);
        }
        return utterances;
    }

    /**
     * evaluating a simple training
     *
     * @param instances
     */
    public Trial testTrainSplit(InstanceList instances) {
        // define subgroups in array

        final int TRAINING = 0;
        // Only the training and testing slots are read; the validation share is 0.0, so that list
        // is empty.
        final int TESTING = 1;
        final int VALIDATION = 2;
        // Splits the instances randomly into 90% training, 10% testing and 0% validation.
        InstanceList[] instanceLists = instances.split(new Randoms(),
                new double[]{0.9, 0.1, 0.0});

        // training classifier with the 90% of the data        
        Classifier classifier = trainClassifierME(instanceLists[TRAINING]);

        // The Trial classifies the 10% slice, and its accuracy and per-label scores come from that
        // slice only.
        return new Trial(classifier, instanceLists[TESTING]);
    }

    /**
     * method for loading a stored mallet classifier in a file
     *
     * @param serializedFile
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public Classifier loadClassifier(File serializedFile)
            throws FileNotFoundException, IOException, ClassNotFoundException {
        // Reads one Java-serialized object from the file; it must be a Classifier, such as one
        // written by saveClassifier, or the cast fails.
        ObjectInputStream ois
                = new ObjectInputStream(new FileInputStream(serializedFile));
        // The restored classifier brings back its pipe, so new text is featurised with the
        // alphabets from training.
        Classifier classifier = (Classifier) ois.readObject();
        ois.close();
        return classifier;
    }

    /**
     * saving a mallet classifier in a file
     *
     * @param classifier
     * @param serializedFile
     * @throws IOException
     */
    public void saveClassifier(Classifier classifier, File serializedFile)
            throws IOException {
        // Writes the classifier with Java serialization, replacing any existing file at that path.
        ObjectOutputStream oos
                = new ObjectOutputStream(new FileOutputStream(serializedFile));

        // Serialising the classifier also stores its pipe, which loadClassifier needs to process
        // new text the same way.
        oos.writeObject(classifier);
        oos.close();
    }

    /**
     * classify an instance
     *
     * @param classifier
     * @param text
     * @return
     */
    public Classification classify(Classifier classifier, String text) {
        // Hands the raw text to the classifier, which runs it through its instance pipe before
        // scoring.
        return classifier.classify(text);
    }

    /**
     * classify an instance
     *
     * @param classifier
     * @param testdata
     * @return
     */
    public Classification classify(Classifier classifier, String[] testdata) {
        // Passes the string array to the classifier, which returns a single Classification for it.
        return classifier.classify(testdata);
    }

}
