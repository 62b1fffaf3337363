/*
 * Looks up a stored unknown lexical unit by name and returns it as an UnknownWord, opening a
 * HibernateUtil session per call and closing it on both the found and not-found paths.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.hibernate.Query;
import org.hibernate.Session;

public class UnknownLUMgr {
	/**
	 * Unknown LU manager
	 */
	public UnknownWord exists(String name){
		
		UnknownWord lexiUnit = new UnknownWord(); 
		try{
			String notEmptyValue=name;
			if(name.length()==0){
				notEmptyValue="--";
			}
			// The UTF-8 bytes are reread as ISO-8859-1, so each non-ASCII character becomes two or
			// more characters, e.g. "é" becomes two; only names stored in that form match.
			byte bytes[] = notEmptyValue.getBytes("UTF8");
			notEmptyValue = new String(bytes, "8859_1");
			
			notEmptyValue.replace("'", "\\'");
			
			Session session = HibernateUtil.beginTransaction();
			Query query = session.createQuery("from UnknownLU where name = :lu");
            query.setString("lu", notEmptyValue);
            
            Iterator iterator = query.list().iterator();
            if( iterator.hasNext() ) {
            	Object lu = iterator.next();
            	lexiUnit = (UnknownWord) lu;
            	HibernateUtil.closeSession();
            	return lexiUnit;
            }
		} catch(UnsupportedEncodingException ex){
		
		}
		// Reached on no match or an encoding error; the caller then gets a new UnknownWord with
		// unset fields.
		HibernateUtil.closeSession();
        return lexiUnit;
	}
}
