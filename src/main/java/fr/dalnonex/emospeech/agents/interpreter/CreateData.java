/*
 * Turns a file of labelled utterances, one per line, into feature lines of the form "counter label
 * features context". The `readData` method loads the lines and sizes the parallel arrays `data`,
 * `context` and `labels`. Each builder method then fills those arrays with `UtteranceFeatures` and
 * writes the result with `writeFile`. `writeData` and `writeKfoldData` also collect, in instance
 * fields, the kept words, their lemmas, each label's vocabulary and the words whose tfidf is at or
 * below 0.15. These fields are never cleared between calls, and the getters and
 * `saveTDFIDFByDIALMOVE` read them afterwards. `writeKfoldData` shuffles the lines with a seed and
 * splits them into a 70% train file and a 30% test file.
 */
package fr.dalnonex.emospeech.agents.interpreter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Class that creates a data matrix from a file of labelled utterances
 * 
 */
public class CreateData {    
	
	private String filename;//the file that stores all the sentences
	private String outputFile;//file where the data is output
	private String inputEncoding;
	private String outputEncoding;
	/**
	 * Holds one feature array per input line, at the same index as `labels` and `context`, so
	 * index j in the later loops names one utterance throughout.
	 */
	private String [][] data;//the string array that stores the source data
	private String [] labels;//the labels of each utterance
	private String [] context;
	private String [] lines;
	/**
	 * Filled only by `writeData` when `istfidf` is true: one entry per label, each a pair of
	 * arrays {features of each utterance, {label}}.
	 */
	private String[][][] trainingdata;
	private int catNumber;
	private List<String> filteredtfidfLU;//tfidfs filtered list of original words
	private List<String> filteredtfidfLE;//tfidfs filtered list of lemmas
	private HashMap<String,String> tfidfLUsbyMove;//get the existing vocab by move
	/**
	 * Maps each label to a map from feature (or original word, in `writeKfoldData`) to its lemma;
	 * repeated words under a label keep only the last lemma.
	 */
	private HashMap<String,HashMap<String,String>> filtfidbyMove;//get the existing vocab by move with lemmas
	/**
	 * Key and value are the same trimmed word, so the map acts as a set of words dropped by the
	 * 0.15 threshold.
	 */
	private HashMap<String,String> stopWords;//get the stopWords
	/**
	 * An empty string selects the `setUtterance` overload that takes no resource path.
	 */
	private String resourcesDir;
	private String dialArteId;

	/**
	 * Leaves `dialArteId` null, and that null is what later reaches `setDialType` and the
	 * vocabulary file names.
	 */
	public CreateData(String inFile, String outFile) {
		this.resourcesDir = "";
		this.filename = inFile;
		this.outputFile = outFile;
		this.inputEncoding = "UTF8";
		this.outputEncoding = "UTF8";
		this.filteredtfidfLU = new ArrayList<String>();
		this.filteredtfidfLE = new ArrayList<String>();
		this.filtfidbyMove = new HashMap<String,HashMap<String,String>>();
		this.tfidfLUsbyMove = new HashMap<String,String>();
		this.stopWords = new HashMap<String,String>();
	}

	
	public CreateData(String resPath, String dialId, String inFile, String outFile) {
		this.resourcesDir = resPath;
		this.dialArteId = dialId;
		this.filename = inFile;
		this.outputFile = outFile;
		this.inputEncoding = "UTF8";
		this.outputEncoding = "UTF8";
		this.filteredtfidfLU = new ArrayList<String>();
		this.filteredtfidfLE = new ArrayList<String>();
		this.filtfidbyMove = new HashMap<String,HashMap<String,String>>();
		this.tfidfLUsbyMove = new HashMap<String,String>();
		this.stopWords = new HashMap<String,String>();
	}
	/**
	 *    Set the output file
	 */    
	public void setOutputFile(String outFile)   {
		this.outputFile = outFile;
	}
	
	/**
	 * Reads the whole input file, then splits it back into lines and resizes the arrays to that
	 * count. Every feature-building method must run this first.
	 */
	private void readData()  throws IOException {
		StringBuilder text = new StringBuilder();
		String NL = System.getProperty("line.separator");
		Scanner scanner = new Scanner(new FileInputStream(filename), inputEncoding);
		try {
			while (scanner.hasNextLine()){
				text.append(scanner.nextLine() + NL);
			}
		}
		finally{
			scanner.close();
		}
		// `split` drops trailing empty strings, so the separator appended after the last line adds
		// no empty entry.
		lines = text.toString().split(NL);
		labels = new String[lines.length];
		data = new String[lines.length][];
		context = new String[lines.length];
	}
	/**
	 * Writes the given content to the output file.
	 */
	private void writeFile(String fileContent) throws IOException {
		System.out.println("Writing to file named " + outputFile + ". Encoding: " + outputEncoding);
		Writer out = new OutputStreamWriter(new FileOutputStream(outputFile),outputEncoding);
		try {
			out.write(fileContent);
		}
		finally {
			out.close();
		}
	}
	
	/**
	 * Pre-process if necessary and writes the content of the data to fileOuput.
	 */
	public void writeData(boolean istfidf, boolean isFiltered, boolean isLemma){
		HashMap<String,List<String>> moveFeatsMap = new HashMap<String,List<String>>();
		List<String> featList = new ArrayList<String>();
		StringBuffer strb = new StringBuffer();
		UtteranceFeatures utf;
		// Regex for the literal "||||". For example, "A12 |||| hello there |||| ctx |||| greet"
		// gives type "A", id 12, utterance "hello there", context "ctx" and label "greet".
		String labelSeparator = "\\|\\|\\|\\|";
		try{
			readData();
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
		utf = new UtteranceFeatures();
		int i = 0;
		for (String line : lines){
			String[] utLabel = line.split(labelSeparator);
			// The first character of the first field is the type and the rest must parse as a
			// long, so "A12" gives "A" and 12; a non-numeric rest throws `NumberFormatException`.
			String type = utLabel[0].trim().substring(0, 1);
			Long uttId = Long.parseLong(utLabel[0].trim().substring(1));
			String ut =  utLabel[1].trim();
			if(!resourcesDir.equals("")){
				utf.setUtterance(resourcesDir, uttId, ut, utLabel[3].trim(), type);
			}else{
				utf.setUtterance(uttId, ut, false, utLabel[3].trim(), type);
			}
			utf.setDialType(dialArteId);
			data[i] = utf.extractFeatues(true,false,true,false);
			context[i]=  utLabel[2].trim();
			labels[i] =  utLabel[3].trim();
			i++;
		}
		// Runs once, after every utterance has been added and before any `gettfidfVector(j, pos)`
		// lookup, which addresses values by the same utterance index and token position as `data`.
		utf.computeRelTF(isLemma);
		int j=0;
		int lineCounter = 0;
		for(String [] d :data){
			String label = labels[j];
			if (istfidf){
				// A copy of the label's list is extended and put back at the end of the utterance,
				// so each label gathers one feature string per utterance.
				if(moveFeatsMap.containsKey(label)){
					featList = new ArrayList<String>(moveFeatsMap.get(label));
				}else{
					featList = new ArrayList<String>();
				}
			}
			String acumFByUtts = "";
			for(int pos = 0; pos<d.length;pos++){
				String val = "";
				String feat="";
				if (istfidf) {
					feat = d[pos];
					// With `istfidf`, every token is written as "word:value" with no threshold,
					// e.g. "hello:0.42".
					val = utf.gettfidfVector(j, pos);
					feat = feat+":"+val;
					acumFByUtts = acumFByUtts + feat + " ";
				} else {
					try{
						// A value that does not parse as a number drops that token silently
						// through the catch below.
						double tfidfval = Double.parseDouble(utf.gettfidfVector(j, pos));
						// Only with `isFiltered` are values of 0.15 or below moved to `stopWords`
						// and left out of the line. A value of 0.12 is dropped; 0.2 is kept.
						// Without `isFiltered` every numeric token is kept.
						if(isFiltered && tfidfval<=0.15){
							this.stopWords.put(d[pos].trim(),d[pos].trim());
						}
						else{
							// Tokens tagged "NUM" are written as the literal "NUM", so all numbers
							// share one feature and one vocabulary key.
							if(utf.getPOS(j, pos).equals("NUM"))
								feat = "NUM";
							else
								feat= d[pos].trim();
							acumFByUtts = acumFByUtts + feat + " ";
							
							if(this.filtfidbyMove.containsKey(label)){
								// Copies the label's vocabulary map, adds this token and stores
								// the copy back under the label.
								tfidfLUsbyMove = new HashMap<String,String>(this.filtfidbyMove.get(label));
							}else{
								tfidfLUsbyMove = new HashMap<String,String>();
							}
							//Always get lemma
							tfidfLUsbyMove.put(feat,utf.getLemma(j, pos));
							this.filtfidbyMove.put(label,tfidfLUsbyMove);
							this.filteredtfidfLU.add(utf.getOriginalWord(j, pos).trim());
							this.filteredtfidfLE.add(utf.getLemma(j, pos).trim());
						}
					}catch(NumberFormatException ex){
						//Skip features whose value is not numeric
					}
					
				}
			}
			
			acumFByUtts = acumFByUtts.trim();
			// Empty lines and lines that are only "?" or "!" are not written and do not advance
			// `lineCounter`, so written counters stay consecutive; they are still added to
			// `featList`.
			if (acumFByUtts.length()>0 && !(acumFByUtts.equals("?")) && !(acumFByUtts.equals("!"))){			
				strb.append(lineCounter);
				strb.append(" ");
				strb.append(labels[j]);
				strb.append(" ");
				// Each line ends with the context, a space and a newline, e.g. "0 greet hello
				// there ctx \n".
				strb.append(acumFByUtts+" "+context[j]);
				strb.append(" ");
				strb.append("\n");
				lineCounter++;
			}
			// When `istfidf` is false, `featList` is never reassigned, so the list made at the
			// start is stored under every label; the map is read only when `istfidf` is true.
			featList.add(acumFByUtts);
			moveFeatsMap.put(label,featList);
			j++;
		}
		try{
			writeFile(strb.toString());
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
		// Categories follow `HashMap` key order, so their order in `trainingdata` need not match
		// the input order.
		if (istfidf){
			this.trainingdata = new String[moveFeatsMap.size()][][];
			this.catNumber = moveFeatsMap.size();
			int k=0;
			for (String lbl:moveFeatsMap.keySet()){
				List<String> feats = moveFeatsMap.get(lbl);
				String [] FeatsArr = feats.toArray(new String[feats.size()]);
				String [][] lablFeats = new String[2][1];
				String [] lablArr = new String[1];
				lablArr[0] = lbl;
				lablFeats[0] = FeatsArr;
				lablFeats[1] = lablArr;
				this.trainingdata[k] = lablFeats;
				k++;
			}
		}
	}
	
	/**
	 * Pre-process the data, shuffles it and writes a train (70%) and a test (30%) file.
	 */
	public void writeKfoldData(int seed, String testPath){
		HashMap<String,List<String>> moveFeatsMap = new HashMap<String,List<String>>();
		List<String> featList = new ArrayList<String>();
		List<String> trainLines;
		List<String> testLines;
		List<String> allLines = new ArrayList<String>();
		StringBuffer strb = new StringBuffer();
		UtteranceFeatures utf;
		String labelSeparator = "\\|\\|\\|\\|";
		try{
			readData();
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
		utf = new UtteranceFeatures();
		int i = 0;
		for (String line : lines){
			String[] utLabel = line.split(labelSeparator);
			String type = utLabel[0].trim().substring(0, 1);
			Long uttId = Long.parseLong(utLabel[0].trim().substring(1));
			String ut =  utLabel[1].trim();
			
			if(!resourcesDir.equals("")){
				utf.setUtterance(resourcesDir, uttId, ut, utLabel[3].trim(),type);
			}else{
				utf.setUtterance(uttId, ut, false, utLabel[3].trim(),type);
			}
			utf.setDialType(dialArteId);
			data[i] = utf.extractFeatues(true,false,true,false);
			context[i]=  utLabel[2].trim();
			labels[i] =  utLabel[3].trim();
			i++;
		}
		utf.computeRelTF(false);
		int j=0;
		int lineCounter = 0;
		for(String [] d :data){
			String label = labels[j];			
			String acumFByUtts = "";
			for(int pos = 0; pos<d.length;pos++){
				String feat="";
				double tfidfval = Double.parseDouble(utf.gettfidfVector(j, pos));
				if(tfidfval<=0.15){
					this.stopWords.put(d[pos].trim(),d[pos].trim());
				}
				else{
					feat= d[pos].trim();
					acumFByUtts = acumFByUtts + feat + " ";

					if(this.filtfidbyMove.containsKey(label)){
						tfidfLUsbyMove = new HashMap<String,String>(this.filtfidbyMove.get(label));
					}else{
						tfidfLUsbyMove = new HashMap<String,String>();
					}
					tfidfLUsbyMove.put(utf.getOriginalWord(j,pos),utf.getLemma(j, pos));
					this.filtfidbyMove.put(label,tfidfLUsbyMove);
					this.filteredtfidfLU.add(utf.getOriginalWord(j, pos));
					this.filteredtfidfLE.add(utf.getLemma(j, pos));
				}
				
			}
			
			acumFByUtts = acumFByUtts.trim();
			if (acumFByUtts.length()>0 && !(acumFByUtts.equals("?")) && !(acumFByUtts.equals("!"))){			
				String line = lineCounter
						+ " "
						+ labels[j]
						+ " "
						+ acumFByUtts
						+ " "
						+ context[j]
						+ " "
						+"\n";
				allLines.add(line);
				lineCounter++;
			}
			featList.add(acumFByUtts);
			moveFeatsMap.put(label,featList);
			j++;
		}
		//Shuffling to create a randomized list of lines train/test
		Collections.shuffle(allLines, new Random(seed));
		//Train 70%, test 30%
		int trainSize = (int)Math.floor(allLines.size() * 0.70);
		// Both lists are views over the shuffled list, so the same seed always gives the same
		// split.
		trainLines = allLines.subList(0, trainSize);
		testLines = allLines.subList(trainSize, allLines.size());	
		try{
			strb = new StringBuffer();
			for(String line: trainLines){
				strb.append(line);
			}
			writeFile(strb.toString());
			//test file
			this.outputFile = testPath;
			strb = new StringBuffer();
			for(String line: testLines){
				strb.append(line);
			}
			writeFile(strb.toString());
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Pre-process if necessary and writes the content of the data to fileOuput.
	 */
	public void writeSimpleData(){
		StringBuffer strb = new StringBuffer();
		UtteranceFeatures utf;
		String labelSeparator = "\\|\\|\\|\\|";
		try{
			readData();
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
		utf = new UtteranceFeatures();
		int i = 0;
		for (String line : lines){
			String[] utLabel = line.split(labelSeparator);
			String ut =  utLabel[0].trim();
			utf.setDialType(dialArteId);
			if (!ut.isEmpty()){
				utf.setUtterance(ut, utLabel[2].trim());
				data[i] = utf.extractFeatues(true,false,true,false);
			}else{
				// An empty utterance becomes a single empty feature, so its line still appears,
				// with consecutive spaces where features would be.
				String [] empty = {""};
				data[i] = empty;
			}
			context[i]=  utLabel[1].trim();
			labels[i] =  utLabel[2].trim();
			i++;
		}
		int j=0;
		int lineCounter = 0;
		for(String [] d :data){
			String label = labels[j];
			String acumFByUtts = "";
			for(int pos = 0; pos<d.length;pos++){
				String feat="";
				feat = d[pos].trim();
				acumFByUtts = acumFByUtts + feat + " ";
			}
			strb.append(lineCounter);
			strb.append(" ");
			strb.append(labels[j]);
			strb.append(" ");
			strb.append(acumFByUtts+" "+context[j]);
			strb.append(" ");
			strb.append("\n");
			lineCounter++;
			j++;
		}
		try{
			writeFile(strb.toString());
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	/**
	 * Computes the data and returns the features of the query.
	 */
	public String computingTestData(String query){
		UtteranceFeatures utf = computeData();
		String feats = utf.extractQueryFeatures(query);
		feats = feats.trim();
		return feats;
	}
	
	/**
	 * Computes the data and returns the parameter frequencies of the query.
	 */
	public double[] computeParameters(String query){
		UtteranceFeatures utf = computeData();
		return utf.getParameterFrequency(query);
	}
	
	/**
	 * Computes the data and returns the tfidf value of each feature, grouped by label.
	 */
	public HashMap<String,HashMap<String,String>> computeParameters(){
		int j=0;
		UtteranceFeatures utf = computeData();
		HashMap<String,String> featMap =  new HashMap<String,String>();
		HashMap<String,HashMap<String,String>> moveFeatsMap = new HashMap<String,HashMap<String,String>>();
		//input data for moveRecog
		for(String [] d :data){
			String label = labels[j].trim();
			if(moveFeatsMap.containsKey(label)){
				featMap = new HashMap<String,String>(moveFeatsMap.get(label));
			}else{
				featMap = new HashMap<String,String>();
			}
			for(int pos = 0; pos<d.length;pos++){
				String feat = d[pos].trim();
				String val = utf.gettfidfVector(j, pos);
				featMap.put(feat,val);
			}
			moveFeatsMap.put(label,featMap);
			j++;
		}
		return moveFeatsMap;
	}
	
	/**
	 * Reads the data, extracts the features of each utterance and computes the relative term frequencies.
	 */
	private UtteranceFeatures computeData(){
		String labelSeparator = "\\|\\|\\|\\|";
		try{
			readData();
		}catch(IOException ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE,null,ex);
		}
		UtteranceFeatures utf = new UtteranceFeatures();
		int i = 0;
		for (String line : lines){
			String[] utLabel = line.split(labelSeparator);
			String type = utLabel[0].substring(0, 1);
			Long uttId = Long.parseLong(utLabel[0].substring(1));
			String ut =  utLabel[1];

			labels[i] =  utLabel[3].toString();
			utf.setUtterance(uttId, ut, false, utLabel[3].trim(), type);
			utf.setDialType(dialArteId);
			data[i] = utf.extractFeatues(true,false,true,false);

			i++;
		}
		utf.computeRelTF(false);
		return utf;
	}
	
	/**
	 * Returns the training data grouped by label.
	 */
	public String[][][] getData(){
		return trainingdata;
	}
	/**
	 * Returns the number of labels.
	 */
	public int getNumberOfCategories(){
		return this.catNumber;
	}
	
	/**
	 * Return the LU, or LE tfidf Filtered list
	 *
	 */
	public List<String> getFilteredTFIDFWords(){
		// Pairs the two lists by index as "word<TAB>lemma". They are always appended together, so
		// their lengths match.
		List<String> luleOut = new ArrayList<String>();
		for(int i=0;i<this.filteredtfidfLU.size();i++){
			luleOut.add(this.filteredtfidfLU.get(i) +"\t"+ this.filteredtfidfLE.get(i));
		}
		return luleOut;
	}
	
	/*
	 * Only Lexical units
	 * */
	public List<String> getFilteredTFIDFLUs(){
		// Returns the live list, so the caller sees later additions and its own changes reach this
		// object.
		return this.filteredtfidfLU;
	}
	
	/*
	 * Only Lemma Units
	 * */
	public List<String> getFilteredTFIDFLEs(){
		return this.filteredtfidfLE;
	}
	
	
	/**
	* Save the vocabulary of each dialogue move to a file.
	*/
	public void saveTDFIDFByDIALMOVE(String testDir){
		OutputStreamWriter outFile = null;
		try{
			 // The directory is joined with no separator, so `testDir` must end with one; for
			 // example, "out/" with id "7" gives "out/vocabulary7.txt".
			 String outFilePath = testDir+"vocabulary"+this.dialArteId+".txt";
			 String outStopWPath = testDir+"stopWords"+this.dialArteId+".txt";
			 // Returns before creating any file when no vocabulary has been collected, i.e. before
			 // `writeData` without `istfidf` or before `writeKfoldData`.
			 if(this.filtfidbyMove.isEmpty()) return;
			 outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath),false),"UTF8");
			 new OutputStreamWriter(new FileOutputStream(new File(outStopWPath),false),"UTF8");
			 String line="";
			// Writes each label on its own line, followed by a line of its words, each word
			// preceded by a space.
			for(String mv: this.filtfidbyMove.keySet()){
				line = mv+"\n";
				for(String word: this.filtfidbyMove.get(mv).keySet()){
					line += " "+word;
				}
					line = line.trim();
					line += "\n";
					outFile.append(line);
			}
			 
			outFile.flush();
			outFile.close();
		}catch(Exception ex){
			Logger.getLogger(CreateData.class.getName()).log(Level.SEVERE,null,ex);
		}
	}
	
	/**
	 * Return vocabulary removed by defined threshold by moves
	 *
	 */
	public HashMap<String,String> getStopWords(){
		return this.stopWords;
	}
	
}
