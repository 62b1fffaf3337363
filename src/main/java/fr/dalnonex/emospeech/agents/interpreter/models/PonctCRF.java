/*
 * Trains and applies a MALLET SimpleTagger CRF by building command-line argument arrays and
 * calling SimpleTagger.main directly. The model is written to, and read from, the file ponctcrf in
 * the working directory, so trainCRF must run before testCRF. unitTest is a separate round trip:
 * it writes a training file and a one-line input file, trains tmpcrf on the first and then tags
 * the second.
 */
package fr.dalnonex.emospeech.agents.interpreter.models;

import cc.mallet.fst.SimpleTagger;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class PonctCRF {

    /**
     * Exceptions from SimpleTagger are printed and not rethrown, so the caller cannot tell whether
     * a model file was produced.
     */
    public void trainCRF(String datafile) {
        System.out.println("training...");
        String tagargs[] = {
            "--train", "true",
            "--orders", "1",
            "--default-label", "no",
            "--model-file", "ponctcrf",
            datafile,
            "--threads", "2"
        };
        try {
            SimpleTagger.main(tagargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With --test lab, SimpleTagger scores its labelling against the labels already in datafile.
     * The file must therefore carry gold labels as its last field, as the training data does.
     */
    public void testCRF(String datafile) {

        String tagargs[] = {
            "--train", "false",
            "--orders", "1",
            "--test", "lab",
            "--model-file", "ponctcrf",
            datafile,};
        try {
            SimpleTagger.main(tagargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unitTest() throws Exception {
        Writer f = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream("unittest1.dat"), "UTF8"));
        Writer p = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream("unittest.dat"), "UTF8"));

        p.write("oui \n");
        p.close();
        // In SimpleTagger's format each line is one token with its label as the last field. With
        // no blank lines, all five lines form a single sequence.
        f.write("Je souhaiterais construire une manette pour professeur Geekman   et je ne sais pas v"
                + "raiment par où commencer . inform(do(first_step))\n");
        f.write("acune idée inform(do(help)) \n");
        f.write("je veux bien inform(do(first_step) \n");
        f.write("oui oui inform(do(first_step) \n");
        f.write("je veux savoir comment fabriquer une manette . inform(do(first_step))\n");
        f.close();
        System.out.println("==============================");
        System.out.println("training...");
        String tagargs[] = {
            "--train", "true",
            "--model-file", "tmpcrf",
            "unittest1.dat",};
        SimpleTagger.main(tagargs);
        System.out.println("==============================");
        System.out.println("testing...");
        String tagargs1[] = {
            "--train", "false",
            "--model-file", "tmpcrf",
            "unittest.dat",};
        SimpleTagger.main(tagargs1);

    }

    public static void main(String[] args) throws Exception {
        unitTest();
    }
}
