/*
 * Bridges the utterance model and MaltParser through CoNLL files: creatingInput writes one
 * tab-separated line per word, and readingOutput reads the parsed file back into the dependency
 * tree that the UtteranceMgr holds for its current utterance. Ids are written as position plus one
 * and read back minus one, so words must be addressed by their zero-based position in the segment.
 * Failures are recorded with ErrorManager and rethrown as ESException.
 */
package fr.dalnonex.emospeech.agents.parser;

import fr.dalnonex.emospeech.model.Dependency;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ConllProcessor {

    /**
     * Writer used by creatingInput; each call replaces it with a writer on the new file.
     */
    PrintWriter inputFile;

    public void creatingInput(String filename, Utterance utterance)
            throws ESException {
        try {
            inputFile = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(filename), "UTF-8"));
        } catch (Exception ex) {
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }

        // An empty segment returns right after the file is opened, so nothing is written to it.
        if (utterance.getSegment().isEmpty()) {
            return;
        }

        for (Word word : utterance.getSegment().getWords()) {
            // Ten columns: id, form, lemma, the POS tag twice (coarse and fine), empty features,
            // head 0, relation ROOT and two empty projective columns. For the word at position 0
            // with content je, the line starts with 1 then je.
            inputFile.println((word.getPosition() + 1) + "\t" + word.getContent() + "\t"
                    + word.getLemma().getName() + "\t"
                    + word.getPosTag().getName() + "\t"
                    + word.getPosTag().getName() + "\t" + "_\t0\tROOT\t" + "_"
                    + "\t" + "_");
        }
        inputFile.print("\n");
        inputFile.close();



    }

    public void readingOutput(String output, UtteranceMgr utterMgr)
            throws ESException {
        String line;
        try (BufferedReader outFile = new BufferedReader(new InputStreamReader(
                new FileInputStream(output), "UTF-8"))) {
            int i = 0;

            // Adds a dependency for every CoNLL line whose head is a real word.
            while ((line = outFile.readLine()) != null) {
                if (line.compareTo("") == 0) {
                    continue;
                }
                String[] columns = line.split("\t");
                Integer depId = new Integer(columns[0]);
                Integer headId = ESConstants.ID_NULL;

                // Column 7 holds the head id and column 8 the relation. A head of _ is skipped,
                // and a head of 0 marks a root word, which gets no Dependency entry.
                if (columns[6].charAt(0) != '_') {
                    headId = new Integer(columns[6]);
                    if (headId == 0) {
                        continue;
                    }
                    Utterance utterance = utterMgr.getCurrentUtterance();
                    Word head = utterance.getSegment().getWord(Integer.valueOf(headId - 1));
                    Word dependent = utterance.getSegment().getWord(Integer.valueOf(depId - 1));
                    Dependency dependency;
                    // All dependents of one head are gathered in a single Dependency, which is
                    // reused if the tree already has one for that head.
                    if (!utterMgr.getDepTree(utterance).containsHead(head)) {
                        dependency = new Dependency(head);
                    } else {
                        dependency = utterMgr.getDepTree(utterance).getDependency(head);
                    }
                    dependency.addDependent(dependent, columns[7]);
                    utterMgr.addDependency(utterance, dependency);
                }
            }
        } catch (Exception ex) {
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }
}
