/*
 * Checks two classifier analyses and a CRF run against models saved on disk. The model helper
 * builds an InstanceList from text and label pairs and saves it where InterClassifier loads a
 * dialogue's model. Each test deletes those files in a finally block, so a failing call leaves no
 * model behind. The clustering test reads back the files written into a fixed analysis folder. The
 * CRF test captures standard output to check its last labelled line.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.dalnonex.emospeech.agents.interpreter.models.PonctCRF;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.FeatureSequence2FeatureVector;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Target2Label;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/**
 * The clustering matrices of a configuration's model, and the CRF run of PonctCRF.
 */
public class ClassifierAnalysesTest {

	@Test
	public void clusteringMatricesOfAModel() throws Exception {
		File saved = model("clusteringTest", "cherche plans", "find_plans", "bonjour", "greet", "plans plans bureau", "find_plans");
		// Created before the printer runs, so the output folder exists whatever the printer does,
		// and the assertions read from it afterwards.
		Path folder = Files.createDirectories(Path.of("/home/devuser/development/emospeech/analysis/ClusteringFM"));
		try {
			new InterClassifier().printDataFCLUSTFMEAS("clusteringTest");
		} finally {
			saved.delete();
		}
		// Labels are numbered from 1 in the order they entered the target alphabet, so find_plans
		// is 1 and greet is 2. Matrix columns follow the data alphabet: cherche, plans, bonjour,
		// bureau. So "plans plans bureau" gives 0, 2, 0, 1 and then class 1.
		assertEquals(List.of("1\tfind_plans", "2\tgreet"), Files.readAllLines(folder.resolve("clusteringTestlabels.txt")));
		// one row an instance: the count of each word, then the class
		assertEquals(List.of(" 1.0 1.0 0.0 0.0 1", " 0.0 0.0 1.0 0.0 2", " 0.0 2.0 0.0 1.0 1"),
				Files.readAllLines(folder.resolve("clusteringTest_Paraphrases-Lemmas.txt")));
	}

	@Test
	public void naiveBayesAndMaxEntClassifyWithTheModelOfTheDialogueAsked() throws Exception {
		File plans = model("modelPlans", "cherche plans", "find_plans", "bonjour", "greet");
		File mould = model("modelMould", "cherche moule", "find_mould", "au revoir", "quit");
		try {
			InterClassifier classifier = new InterClassifier();
			// The two models share no label, so "quit" can only come from modelMould; the dialogue
			// argument picks which file is read.
			assertEquals("find_plans", classifier.classifyNaiveBayes("modelPlans", "cherche plans"));
			assertEquals("quit", classifier.classifyNaiveBayes("modelMould", "au revoir"));
			assertEquals("find_plans", classifier.classifyMaxEnt("modelPlans", "cherche plans", false).getLabeling().getBestLabel().toString());
		} finally {
			plans.delete();
			mould.delete();
		}
	}

	/** Saves a model of the given text and label pairs where InterClassifier reads the dialogue's. */
	private static File model(String dialogue, String... textsAndLabels) {
		// Pipe order matters: Target2Label turns the label string into a target Label; \S+ splits
		// the text on whitespace; then tokens become alphabet indices and are summed into counts.
		InstanceList model = new InstanceList(new SerialPipes(new Pipe[] { new Target2Label(),
				new CharSequence2TokenSequence("\\S+"), new TokenSequence2FeatureSequence(), new FeatureSequence2FeatureVector() }));
		// Arguments are read in pairs; an odd count throws on textsAndLabels[i + 1]. Six arguments
		// give instances u0, u2 and u4.
		for (int i = 0; i < textsAndLabels.length; i += 2) {
			model.addThruPipe(new Instance(textsAndLabels[i], textsAndLabels[i + 1], "u" + i, null));
		}
		File saved = new File("interpreter/resources/trainingIstanceList_" + dialogue + ".mallet");
		model.save(saved);
		return saved;
	}

	@Test
	public void crfLabelsTheTestLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush pushes every println into bytes before System.out is restored in the finally
		// block.
		System.setOut(new PrintStream(bytes, true));
		try {
			PonctCRF.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(new File("tmpcrf").length() > 0);
		// The captured output is the failure message, and it must end with the testing banner
		// followed by the labelled sequence.
		assertTrue(bytes.toString(), bytes.toString().endsWith("testing...\ninform(do(first_step)) \n\n"));
	}
}
