/*
 * Loads the TimeLine rows of one dialogue through a session opened by HibernateUtil, sorted by
 * ascending id, and copies them into a typed list that stays usable after the session is closed.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Time Line Class to manage time log information
 */

public class TimeLineMgr {
	/**
	 * Find time information related to a dialogue 
	 */ 
	public List<TimeLine> getTimeLineByDialogue(Long dialId){
		List<TimeLine> times = new ArrayList<TimeLine>();
		
		Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from TimeLine where dialoid = :dId order by id");
        // A null dialId throws NullPointerException here; a dialogue with no rows yields an empty
        // list.
        query.setLong("dId", dialId.longValue());
        List retTimes = query.list();
        for( Object time : retTimes ){
        	TimeLine tline =  (TimeLine) time;
        	times.add(tline);
        }
        HibernateUtil.closeSession();
        return times;
	}
	
}
