/*
 * Looks up lexical units through Hibernate by name, after converting the name to its stored form:
 * an empty name becomes "--", then its UTF-8 bytes are read as ISO-8859-1. Each method opens a
 * session with HibernateUtil.beginTransaction and closes it with HibernateUtil.closeSession before
 * it returns. The corpus methods count a unit as part of the corpus only when its id is at most
 * ESConstants.CORPUSLU_SIZE.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Lookups of lexical units in the database.
 */
public class LexicalUnitMgr {
    
   /** Return the lexical unit stored in the database under the given name.
     * @param name the lexical unit name
     * @return existing LexicalUnit, or a new empty one if none is found.
     */
    public LexicalUnit exists(String name) {
        
       // Returned unchanged when no row matches, so callers get an empty unit rather than null.
       LexicalUnit lexiUnit = new LexicalUnit();

       try {
    	   // An empty name is searched as "--", since the name is replaced by that value before
    	   // matching.
    	   String notEmptyValue = (name.length() == 0) ? "--" : name ;
            // names are stored as UTF-8 bytes read back as ISO-8859-1
            byte[] phraseBytes = notEmptyValue.getBytes("UTF8");
            // For example, "é" gives two UTF-8 bytes, which read back as the two ISO-8859-1
            // characters "Ã©"; the query compares against this form.
            notEmptyValue = new String(phraseBytes, "8859_1");
            notEmptyValue.replace("'","\\'");
           	Session sess = HibernateUtil.beginTransaction();
           	Query q = sess.createQuery("from LexicalUnit where name = :lu");
           	q.setString("lu", notEmptyValue);
           	// Only the first matching row is used, and the session is closed before it is
           	// returned.
           	for (Iterator iter = q.list().iterator(); iter.hasNext();) {
           		lexiUnit= (LexicalUnit) iter.next() ;
           		HibernateUtil.closeSession();
           		return lexiUnit ;
           	}
       } catch (UnsupportedEncodingException ex) {
       }
        // Reached on no match or on an encoding failure, and both cases return the empty unit
        // created above.
        HibernateUtil.closeSession();
        return lexiUnit;
    }
    
    public boolean existsInESCorpus(String name) {
        Session sess = HibernateUtil.beginTransaction();
        try {
            String notEmptyValue = (name.length() == 0) ? "--" : name;
            byte[] phraseBytes = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(phraseBytes, "8859_1");
            notEmptyValue.replace("'", "\\'");
            SQLQuery query = sess.createSQLQuery(
                    "select lu.* from lexiunit lu where lu.id <= :lucsize and name = :lu ");
            // The corpus covers every id up to CORPUSLU_SIZE inclusive, so rows with a higher id
            // never count.
            query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
            query.setString("lu", notEmptyValue);
            List termList = query.addEntity("lu", LexicalUnit.class).list();
            Iterator iterator = termList.iterator();
            // One row is enough to answer true, and the row's contents are not read.
            while (iterator.hasNext()) {
                iterator.next();
                HibernateUtil.closeSession();
                return true;
            }
            HibernateUtil.closeSession();
            return false;
        } catch (UnsupportedEncodingException ex) {
            HibernateUtil.closeSession();
            return false;
        }
    }
    
    public List<String> getAllLuInESCorpus(){
        List<String> terms = new ArrayList<String>();
        Session sess = HibernateUtil.beginTransaction();
        try {
            SQLQuery query = sess.createSQLQuery(
                    "select lu.* from lexiunit lu where lu.id <= :lucsize ");
            query.setLong("lucsize", ESConstants.CORPUSLU_SIZE);
            List resList = query.addEntity("lu", LexicalUnit.class).list();
            Iterator iterator = resList.iterator();
            while (iterator.hasNext()) {
                LexicalUnit lexiUnit = (LexicalUnit) iterator.next();
                terms.add(lexiUnit.getEncodingName());
            }
        } catch (Exception ex) {
            // Any failure during the query returns an empty list, which looks the same as an empty
            // corpus.
            HibernateUtil.closeSession();
            return new ArrayList<String>();
        }
        HibernateUtil.closeSession();
        return terms;
    }
}
