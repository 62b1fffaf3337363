package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * This class provide some management functions for Lefff instances.
 * 
 */
public class LefffMgr {
	
	/**
	 * Processes Lefff file creating the corresponding Lefff instances.
	 */
	public void processLefffInstances(){
		BufferedReader inFile = null;
		try {
			String lefffFilename;
			lefffFilename = "/home/esuser/development/emospeech/analysis/lexicon/Lefff/Lefff_2.5/lefff-public-2.5.txt";
			File lefffFile = new File(lefffFilename);
			// The file is read as ISO-8859-1, and each line is then re-encoded again by
			// createLefffWord.
			inFile = new BufferedReader(new InputStreamReader(
				new FileInputStream(lefffFile),"8859_1"));
			String line;
			String word = "";
			String pos = "";
			String subStr;
			String rtStr;
			int idx0;
			int idx1;
			int idx2;			
			int i=0;
			while((line = inFile.readLine())!= null){
				// Empty lines are skipped. So are lines without "[" or without a tab before it.
				if( ! line.equals("") ) {
					//Getting part-of-speech
					idx0 = line.indexOf("[");
					if ( idx0 >=  0 ){
						subStr = line.substring(0,idx0);
						System.out.println(subStr);
						// idx1 is found in the trimmed prefix and the part of speech is cut
						// from that same trimmed prefix.
						idx1 = subStr.trim().lastIndexOf("\t");
						if (idx1 >= 0){
							pos = subStr.trim().substring(idx1).trim();
							//Getting word
							rtStr = "\t"+pos;
							// The word is the text before the first tab that is followed by the
							// part of speech.
							idx2 = line.indexOf(rtStr);
							word = line.substring(0,idx2).trim();
							//Inserting word into database
							createLefffWord(word,pos);
						}
					}
				}
				i++;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}finally {
			try {
				if (inFile != null) {
					inFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns Lefff's word entry instance or null if it does not exist.
	 * @param word Lefff word.
	 * @param pos Word's part-of-speech.
	 * @return Lefff's instance or null.
	 */
	public Lefff existsLefffWord(String word, String pos) {

        Lefff lefff = null;
        try {
			// Applies the same conversion as Lefff.setEncodingWord, so the lookup matches stored
			// words byte for byte.
			String w = ( word.length() == 0 ) ? "--" : word;
			byte[] word_b = w.getBytes("UTF8");
			w = new String(word_b, "8859_1");
			w.replace("'", "\\'");
			
			Session session = HibernateUtil.beginTransaction();
			SQLQuery query = session.createSQLQuery("select lf.* from  lefff lf where word = :w and pos=:ptag ");
			query.setString("w", w);
			query.setString("ptag",pos);
			List lefffs = query.addEntity("lf",Lefff.class).list();
			Object l;
			for (Iterator iterator = lefffs.iterator(); iterator.hasNext();) {
				l = (Object) iterator.next();
				lefff = (Lefff) l;
				HibernateUtil.closeSession();
				return lefff;
			}
        } catch(Exception ex) {
        }
		HibernateUtil.closeSession();
        return lefff;
		
	}
	
	/**
	 * Inserts a new Lefff's entry with word <code>word</code> and part-of-speech <code>pos</code>
	 * if it does not exist yet.
	 * @param word Lefff word.
	 * @param pos Word's part-of-speech.
	 * @throws ESException 
	 */
	public void createLefffWord(String word, String pos) throws ESException{
		
		Session session;
		Lefff lefff = existsLefffWord(word,pos);
		
		if (lefff == null){
			System.out.println("inserting word "+word+" pos "+pos);
			lefff = new Lefff();
			session = HibernateUtil.beginTransaction();
			// The word is encoded after the lookup; the lookup encodes its own copy in the same
			// way.
			lefff.setEncodingWord(word);
			lefff.setPOS(pos);
			session.save(lefff);
			HibernateUtil.commitTransaction();
			HibernateUtil.closeSession();
		}
		
	}

	/**
	 * Removes numbers in lefff table from words such as:	"infectées 10"
	 * the corresponding word is split removing " 10" resulting "infectées"
	 * @throws ESException
	 */
	public void removingNumbersInLefff() throws ESException{

		Session session = HibernateUtil.beginTransaction();
		// Uses the MySQL rlike operator, and matches any word containing a digit.
		SQLQuery query = session.createSQLQuery("select lf.* from  lefff lf where word  rlike  '[0-9]+'");
		List lefffs = query.addEntity("lf",Lefff.class).list();
		// The session is closed before the updates, so each entity is updated detached, in its own
		// transaction.
		HibernateUtil.closeSession();
		Object l;
		Lefff lefff;	
		String word;
		for (Iterator iterator = lefffs.iterator(); iterator.hasNext();) {
			l = (Object) iterator.next();
			lefff = (Lefff) l;
			word = lefff.getWord();
			// For example, "infectées 10" splits into "infectées". A word with no whitespace
			// before its digits is left whole.
			String[] parts = word.split("\\s+\\d+");
			// Remainders shorter than 2 characters are skipped, so the row is kept as it is.
			if (parts[0].trim().length() < 2)
				continue;
			lefff.setWord(parts[0].trim());
			try{
				session = HibernateUtil.beginTransaction();
				session.update(lefff);
        		HibernateUtil.commitTransaction();
        		HibernateUtil.closeSession();
			}catch(Exception ex){
				HibernateUtil.closeSession();
			}
		}
	}

	/**
	 * Returns true if <code>word</code> exists in lefff table.
	 * @param word Lefff entry.
	 * @return True if <code>word</code> exists in lefff table, false 
	 * otherwise.
	 */
	public boolean exists(String word){

        try {
			String w = ( word.length() == 0 ) ? "--" : word;
			byte[] word_b = w.getBytes("UTF8");
			w = new String(word_b, "8859_1");
			w.replace("'", "\\'");
			
			Session session = HibernateUtil.beginTransaction();
			// Unlike existsLefffWord, the comparison ignores case and part of speech.
			SQLQuery query = session.createSQLQuery("select lf.* from  lefff lf where lower(word) = lower(:w)");
			query.setString("w", w);
			List lefffs = query.addEntity("lf",Lefff.class).list();
			for (Iterator iterator = lefffs.iterator(); iterator.hasNext();) {
				iterator.next();
				HibernateUtil.closeSession();
				return true;
			}
        } catch(Exception ex) {
        }
		HibernateUtil.closeSession();
        return false;
		
	}

	/**
	 * Test function
	 * @param args
	 */
	public static void main (String args[]){
		LefffMgr lefffMgr = new LefffMgr();
		try {
			lefffMgr.removingNumbersInLefff();
		} catch (ESException ex) {
			ex.printStackTrace();
		}
	}
}
