/*
 * Reads a fixed list of synonym dictionary text files, pulls headword and synonym pairs out of
 * each line, gathers them in an in-memory map and stores each new pair through SynSetDictsMgr.
 * loadDict does the work: each line of the form headword:synonyms is cleaned with preprocWord, and
 * the synonyms are split on commas, in the simple format after a split on numbered markers. Every
 * non-empty synonym is added to its headword's set and saved unless SynSetDictsMgr already reports
 * the pair. printSyns then prints the map, so it shows data only after loadDict has run.
 */
package fr.dalnonex.emospeech.util.tools;

import fr.dalnonex.emospeech.model.SynSetDictsMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class getSynsFromDictionaries {

    String base = "/home/esuser/emospeech/analysis/synonyms/";
    String[] dics = {
                      "/home/esuser/development/emospeech/analysis/synonyms/bailly.txt",
                      "/home/esuser/development/emospeech/analysis/synonyms/duchaz.txt",
                      "/home/esuser/development/emospeech/analysis/synonyms/guizot.txt",
                      "/home/esuser/development/emospeech/analysis/synonyms/lafaye.txt",
                      "/home/esuser/development/emospeech/analysis/synonyms/larousse.txt",
                      "/home/esuser/development/emospeech/analysis/synonyms/robert.txt"
                     };

    String bailly = "bailly.txt";
    String duchaz = "duchaz.txt";
    String lafaye = "lafaye.txt";
    String robert = "robert.txt";
    String guizot = "guizot.txt";
    String larousse = "larousse.txt";
    /**
     * Maps each cleaned, trimmed headword to its distinct synonyms, merged across every dictionary
     * read; one instance keeps adding to it over repeated loadDict calls.
     */
    private HashMap<String, HashSet<String>> synsSet = new HashMap<String, HashSet<String>>();

    /**
     * Returns the map itself, so callers see later additions and can change the collected sets.
     */
    public HashMap<String, HashSet<String>> getSynsSet() {
        return synsSet;
    }


    // Turns <...> markers into separators and strips bracketed notes and '!'
    private String preprocWord (String word) {
            // Worked example: "chose <1> objet [vieux] (fam.)!" becomes "chose , objet [vieux]
            // (fam.)!" here, then "chose , objet  (fam.)!", then "chose , objet  !", and finally
            // "chose , objet  ".
            word = word.replaceAll("<\\d+>", ",");
            // Each remaining <...> tag on a line becomes a comma.
            word = word.replaceAll("<.+?>", ",");
            // Each [...] note is dropped, keeping any words between separate notes.
            word = word.replaceAll("\\[.*?\\]", "");
            // Non-greedy, like the bracket rule, so in "a (x) b (y)" only the two notes go and " b
            // " stays.
            word = word.replaceAll("\\(.*?\\)", "");
            word = word.replace("!", "");
            return word;
    }

    /**
     * Reads every path in dics in turn. When encoding is null, FileReader decodes with the
     * platform default charset; otherwise the named charset is used. isSimpleFormat chooses how
     * the text after the colon is split.
     */
    public void loadDict(File fold, String encoding, boolean isSimpleFormat ) {

        String line = "";

        SynSetDictsMgr synsDictsMgr = new SynSetDictsMgr();

        for (String fs: dics) {

            File f = new File(fs);

            try {
                BufferedReader input = null;
                if (encoding == null) {
                    input = new BufferedReader( new FileReader(f) );
                } else {
                    input = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(f),  encoding) );
                }
                String[] words;
                while ((line = input.readLine()) != null) {

                    // Lines that start with a tag carry no headword and are skipped whole.
                    if (line.startsWith("<"))
                        continue;

                    // Only the first two parts are used, headword and synonym list, so text after
                    // a second colon is dropped.
                    words = line.split(":");
                    // A line made only of colons splits into an empty array, because String.split
                    // drops trailing empty strings.
                    if (words.length < 1)
                        continue;
                    else {
                        // A line with no colon, or with a blank headword, gives no pair.
                        if (words.length < 2 || words[0].trim().equals("")) {
                            continue;
                        } else {
                            String word = words[0].trim();
                            word = preprocWord(word);
                            words[1] = preprocWord(words[1]);
                            // Repeated headwords, within one file or across files, share one set.
                            HashSet<String>sSet = synsSet.computeIfAbsent(word.trim(), k -> new HashSet<String>());
                            if  (isSimpleFormat) {
                                // Numbered markers split the list into sense groups; each group is
                                // then split on commas if it contains any.
                                Pattern p =  Pattern.compile("<\\d+>");
                                String[] syns = p.split(words[1]);

                                for (String ss: syns) {

                                    if (ss.contains(",")) {
                                        String[] ssgroup = ss.split(",");
                                        for (String syn: ssgroup) {

                                            syn = preprocWord(syn);

                                            // Pieces left empty by adjacent commas are skipped.
                                            // The set ignores repeats, and the exists check stops
                                            // a pair that is already stored from being created
                                            // again.
                                            if (!syn.trim().equals("") && syn.trim() != null) {
                                                sSet.add(syn.trim());
                                                try {
                                                    System.out.println("processing word: " + word + " syn " + syn);

                                                    if (synsDictsMgr.exists(word.trim(), syn.trim()) == null) {
                                                        synsDictsMgr.createSynSet(word.trim(), syn.trim());
                                                    }

                                                }
                                                catch (Exception e) {
                                                    // A failure while checking or storing one pair is
                                                    // printed, and the loop goes on to the next synonym.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        ss = preprocWord(ss);

                                        if (!ss.trim().equals("") && ss.trim() != null)  {
                                            sSet.add(ss.trim());
                                            try {
                                                System.out.println("processing word: " + word + " syn " + ss);


                                                if (synsDictsMgr.exists(word.trim(), ss.trim()) == null) {
                                                    synsDictsMgr.createSynSet(word.trim(), ss.trim());
                                                }

                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            } else {
                                // In the other format the whole list is separated by commas only.
                                String[] ssgroup = words[1].split(",");
                                for (String syn: ssgroup) {
                                    syn = preprocWord(syn);
                                    if (!syn.trim().equals("") && syn.trim() != null)  {
                                        sSet.add(syn.trim());
                                        try {
                                            System.out.println("processing word: " + word + " syn " + syn);


                                            if (synsDictsMgr.exists(word.trim(), syn.trim()) == null) {
                                                synsDictsMgr.createSynSet(word.trim(), syn.trim());
                                            }

                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                    }
                } // while reading file
                input.close();
            }
            catch (Exception e) {
                // Any read error stops loading completely: the remaining dictionaries are not
                // read, and the message carries the file and the last line read.
                throw new IllegalArgumentException(
                        "Trouble reading file " + f + e + " line: " + line);
            }
        }
    }

    public void printSyns() {
        // HashMap iteration order is unspecified, so headwords print in no fixed order, each
        // synonym on its own line.
        for (String word: synsSet.keySet()){
            System.out.println(word + ":");
            for (String s: synsSet.get(word)){
                System.out.println(s+",");
            }
        }
    }

    /** Loads the dictionaries and prints the collected synonyms. */
    public static void main(String args[]) {

        String filebailly = "/home/esuser/development/emospeech/analysis/synonyms/guizot.txt";
        getSynsFromDictionaries getDicts = new getSynsFromDictionaries();

        // Reads all the dictionaries with ISO-8859-1 in the comma-only format, then prints what
        // was collected.
        getDicts.loadDict(new File(filebailly), "ISO-8859-1", false);
        getDicts.printSyns();

    }

}
