package fr.dalnonex.emospeech.agents;

import fr.dalnonex.emospeech.util.tools.DoubleValueComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class LanguageModelAPI to use with DialogueRequestManager.
 * This class needs the SRILM tool ngram to be available.
 */
public class LanguageModelAPI {

    /**
     * This method need a sentences File give as parameter and use the basic language model
     * to test the sentences. Give the best between these calculating the best perplexity.
     * @param testFile a file name with only one text by line
     * @return the result of the best perplexity
     */
    public String getBest(String testFile){
        String lm_file = "lm/ESCorpus.lm";
        String resultFile = "lm/sentRes";
        String lastSentence = "";
        TreeMap<String,Double> perplx = new TreeMap<String,Double>();

        try {
            // Executing the script
            Process p = Runtime.getRuntime().exec ("ngram -ppl "+testFile+" -order 3 -lm "+lm_file+" -debug 1");

            // Using the result
            // Getting the output
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while((line=input.readLine()) != null){
                // Only the summary lines that follow each sentence are parsed; any other nonempty
                // line is taken to be a sentence echoed by ngram.
                if(line.contains("sentences") || line.contains("zeroprobs") || line.equals("\n") ){
                    // A zeroprobs line before any sentence has been seen is the overall file
                    // summary, so it is skipped while lastSentence is still empty.
                    if (line.contains("zeroprobs") && !lastSentence.equals("")){
                        // The number sits between "ppl=" and "ppl1"; for "... ppl= 42.7 ppl1=
                        // 80.1" the substring " 42.7 " is stripped of spaces to give 42.7.
                        int idx1 = line.indexOf("ppl=")+4;
                        int idx2 = line.lastIndexOf("ppl1");
                        double perpl = Double.parseDouble(line.substring(idx1, idx2).replaceAll("[\\s]+", ""));
                        perplx.put(lastSentence, perpl);
                    }
                }
                else{
                    // The sentence starts at 0.0 until its ppl line arrives; an empty line still
                    // resets lastSentence, so a ppl line right after it is not stored.
                    lastSentence = line;
                    if(line.length()==0) continue;
                    perplx.put(lastSentence, 0.0);
                }
            }
            input.close();

            DoubleValueComparator bvc =  new DoubleValueComparator(perplx);
            // Ordering the keys by their perplexity values means lastKey picks the sentence at the
            // top of the comparator's order.
            TreeMap<String,Double> sortedPpl = new TreeMap<String,Double>(bvc);
            sortedPpl.putAll(perplx);
            
            // Throws NoSuchElementException when no sentence was read, since the map is then
            // empty.
            return sortedPpl.lastKey();
        } catch (IOException ex) {
            Logger.getLogger(LanguageModelAPI.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an IOException, so the caller gets an empty string rather than a
        // sentence.
        return "";
    }

    /**
     * The main methd allows to test this class with a fixe data.
     */

    public static void main(String args[]){
        LanguageModelAPI lmAp = new LanguageModelAPI();
        System.out.println(lmAp.getBest("lm/test"));
    }


}
