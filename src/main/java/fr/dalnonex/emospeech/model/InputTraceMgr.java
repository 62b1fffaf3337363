package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * This class provide some functions for management of InputTrace objects.
 * 
 */
public class InputTraceMgr {

	/**
	 * Returns dialogue expert utterance's trace.
	 * @param dunknownWordId Dialogue experiment id.
	 * @param orType Origin utterance type.
	 * @param orId Origin utterance id.
	 * @return Dialogue expert utterance's trace, or null if it does not exist.
	 */
	public InputTrace existsInputTrace(Long dunknownWordId, String orType, Long orId){
		
		// The session is opened through a transaction but this method only reads; every exit path
		// closes it and nothing is committed.
		Session session = HibernateUtil.beginTransaction();
		SQLQuery query = session.createSQLQuery("select tr.* from  inputtrace tr where dialexpeid = :dWId and origtype=:type and origid=:id");
		query.setLong("dWId",dunknownWordId);
		query.setString("type", orType);
		query.setLong("id", orId);
		List dialConfs = query.addEntity("tr",InputTrace.class).list();
		Object inputObj;
		InputTrace trace=null;
		// Only the first matching row is returned; further rows for the same experiment, origin
		// type and origin id are ignored.
		for (Iterator iterator = dialConfs.iterator(); iterator.hasNext();) {
			inputObj = (Object) iterator.next();
			trace = (InputTrace) inputObj;
			HibernateUtil.closeSession();
			return trace;
		}
		HibernateUtil.closeSession();
		return null;
	
	}
	
	/**
	 * Creates an instance of InputTrace corresponding to unknown word solution
	 * provided by an user's dialogue.
	 * @param origin Original unknown word.
	 * @param solved User's solution of <code>origin</code> unknown word.
	 * @param dialwords Dialogue experiment.
	 * @param orType Origin utterance type.
	 * @param orId Origin utterance id.
	 * @param predMove Predicted move.
	 * @param goldMove Gold move.
	 * @return An instance of InputTrace.
	 * @throws ESException
	 */
	public InputTrace createInputTrace(String origin, String solved, DialExpe dialwords, String orType, Long orId, String predMove, String goldMove) throws ESException{
		
		UnknownLUMgr uwMgr = new UnknownLUMgr();
		Session session = null;
		
		// A trace is created only once per experiment id, origin type and origin id; when one
		// already exists it is returned unchanged and the new values passed in are discarded.
		InputTrace input = existsInputTrace(dialwords.getId(), orType, orId );

		if( input == null ) {
			input = new InputTrace();
			
			// If the encoding conversion fails, the raw text is stored instead, so a trace is
			// still saved.
			try{
				input.setEncodingInput(origin);
			}catch(UnsupportedEncodingException ex){
				input.setOriginal(origin);
			}
			try{
				input.setEncodingSolved(solved);
			}catch(UnsupportedEncodingException ex){
				input.setSolved(solved);
			}
			input.setUnkWordDialConf(dialwords);
			input.setOriginUtterance(orType, orId);
			input.setPredMove(predMove);
			input.setGoldMove(goldMove);
			// Every field is set before the save, because the insert happens on commit.
			session = HibernateUtil.beginTransaction();
			HibernateUtil.getSession().save(input);
			HibernateUtil.commitTransaction();
			HibernateUtil.closeSession();
		}
		
		return input;
	}
		
	/**
	 * Returns all InputTrace instances.
	 * @return List of InputTrace instances.
	 */
	public List<InputTrace> getAllInputTraces() {
		
		InputTrace input;
		List<InputTrace> inputs = new ArrayList<InputTrace>();
		Session session = HibernateUtil.beginTransaction();
		Query query  = session.createQuery("from InputTrace ");
		List retUtts = query.list();
		Object inputObj;
		// The results are copied into a typed list, so callers get a List of InputTrace rather
		// than the raw query list.
		for (Iterator iterator = retUtts.iterator(); iterator.hasNext();) {
			inputObj = (Object) iterator.next();
			input = (InputTrace)inputObj;
			inputs.add(input);
		}
		HibernateUtil.closeSession();
		return inputs;
	}
	
	/**
	 * Returns the InputTrace corresponding to <code>inputId</code>
	 * @param inputId InputTrace key.
	 * @return The corresponding InputTrace instance, or null if it does not exist.
	 */
	public InputTrace exist(Long inputId) {
		
		Session session = HibernateUtil.beginTransaction();
		Query query  = session.createQuery("from InputTrace where id = :pId ");
		query.setLong("pId", inputId);
		List dials = query.list();
		Object uttObj;
		InputTrace parap=null;
		for (Iterator iterator = dials.iterator(); iterator.hasNext();) {
			uttObj = (Object) iterator.next();
			parap = (InputTrace) uttObj;
			HibernateUtil.closeSession();
			return parap;
		}
		HibernateUtil.closeSession();
		return null;
		
	}
	
	/**
	 * Builds confusion matrix required to execute McNemar's test
	 * comparing different classification understanding results.
	 * @param iniExp1 Experiment 1 initial id value.
	 * @param finExp1 Experiment 1 final id value.
	 * @param iniExp2 Experiment 2 initial id value.
	 * @param finExp2 Experiment 2 final id value.
	 */
	public void buildConfusionMatrix(Long iniExp1, Long finExp1, Long iniExp2, Long finExp2){
		
		try {
			int bothIncorrect=0;
			int bothCorrect=0;
			int onlyExp1Correct=0;
			int onlyExp2Correct=0;
			//Creating output file
			GeneralConfig genConf = new GeneralConfig();
	            String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
	            String testDir = ( genConf.getInterpreterDir() + fileSep + ESConstants.DEFAULT_INTRES + fileSep + "testdata" + fileSep);
	            String outFilePath = testDir + "mcnemar";
	            outFilePath += "EXP_"+iniExp1+"-"+finExp1+"_vs_"+iniExp2+"-"+finExp2 + ".txt";
	            
	        OutputStreamWriter outFile = new OutputStreamWriter(
	    			new FileOutputStream(new File(outFilePath)), "UTF8");

			// Both ranges are inclusive on both ends and bound on the same session, which stays
			// open until after the counting.
			Session session = HibernateUtil.beginTransaction();
			SQLQuery query = session.createSQLQuery("select tr.* from  inputtrace tr where dialexpeid >= :ini and dialexpeid<=:fin");
			query.setLong("ini", iniExp1);
			query.setLong("fin", finExp1);
			List inputsExp1 = query.addEntity("tr",InputTrace.class).list();
			query = session.createSQLQuery("select tr.* from  inputtrace tr where dialexpeid >= :ini and dialexpeid<=:fin");
			query.setLong("ini", iniExp2);
			query.setLong("fin", finExp2);
			List inputsExp2 = query.addEntity("tr",InputTrace.class).list();
			InputTrace trace2, trace1;
			Object inputObj1,inputObj2;
			String predLabel1,predLabel2,expLabel1,expLabel2;
			for (Iterator iterator1 = inputsExp1.iterator(); iterator1.hasNext();) {
				inputObj1 = (Object) iterator1.next();
				trace1 = (InputTrace) inputObj1;
				predLabel1 = trace1.getPredMove();
				expLabel1 = trace1.getGoldMove();
				// Every pair with the same origin id is counted. If an origin id occurs twice in
				// one range, it adds more than one cell, so the four counts can exceed the number
				// of utterances.
				for (Iterator iterator2 = inputsExp2.iterator(); iterator2.hasNext();) {
					inputObj2 = (Object) iterator2.next();
					trace2 = (InputTrace) inputObj2;
					// Origin ids are compared with equals and not ==, because they are Long
					// objects; == would compare identity for values outside the small cached
					// range.
					if (trace1.getOrigId().equals(trace2.getOrigId())){
						predLabel2 = trace2.getPredMove();
						expLabel2 = trace2.getGoldMove();
						// A prediction counts as correct only when it is exactly equal to the gold
						// move. A null predicted move throws, and the exception is caught and
						// printed below.
						if (predLabel1.equals(expLabel1) && predLabel2.equals(expLabel2)){
							bothCorrect++;
						}else{
							if (predLabel1.equals(expLabel1) && !predLabel2.equals(expLabel2)){
								onlyExp1Correct++;
							}else{
								if (!predLabel1.equals(expLabel1) && predLabel2.equals(expLabel2)){
									onlyExp2Correct++;
								}else{
									bothIncorrect++;
								}
							}
						}				
					}
				}
			}
			// The header uses tabs but the values use commas. The columns are: both correct, only
			// experiment 2 correct, only experiment 1 correct, both incorrect.
			String outLine = "bcorr\tscorr\tfcorr\tbincorr\n";
    		outLine += bothCorrect+","+onlyExp2Correct+","+onlyExp1Correct+","+bothIncorrect;
    		outFile.append(outLine);
            outFile.flush();
            outFile.close();
			HibernateUtil.closeSession();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		
	}
	
	/**
	 * Test function
	 * @param args
	 */
	public static void main(String args[]) {
		InputTraceMgr itMgr = new InputTraceMgr();

		// Compares the experiment id range 32151 to 32162 with the range 32223 to 32234.
		itMgr.buildConfusionMatrix(new Long(32151), new Long(32162), new Long(32223), new Long(32234));
		
	}

}
