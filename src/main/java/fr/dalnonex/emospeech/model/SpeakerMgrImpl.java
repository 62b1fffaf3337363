/*
 * Reads and writes Speaker rows through Hibernate sessions obtained from HibernateUtil, one
 * session per call. Each method begins a transaction, runs an HQL query or a save, update or
 * delete, and closes the session before returning. save chooses between insert and update by
 * checking the id. remove looks the speaker up first, so an unknown id does nothing.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;

public class SpeakerMgrImpl extends GenericManagerImpl<Speaker,Long> implements SpeakerMgr {
 
  /**
   * Returns the speaker whose stored name equals speakerName, or null. The name is re-encoded the
   * way Speaker.setName stores it, so the query compares stored form with stored form. The unique
   * name column means at most one row can match.
   */
  public Speaker exist(String speakerName){
     
    Speaker spks = null;    
    
    Session session = HibernateUtil.beginTransaction();
    
    String notEmptyValue = speakerName;
    
    // If the re-encoding fails, the raw name is queried instead. Unlike setName, an empty name is
    // not turned into "--".
    try{            
      byte[] valueBytes = notEmptyValue.getBytes("UTF8");    
      notEmptyValue = new String(valueBytes,"8859_1");
    } catch (Exception ex){}          
    
    Query query = session.createQuery("from Speaker where name = :sName ");
    query.setString("sName",notEmptyValue);
    List dialConfs = query.list();
    
    for(Iterator iterator = dialConfs.iterator(); iterator.hasNext();){
      
      Speaker dSpk = (Speaker) iterator.next();
      
      HibernateUtil.closeSession();
      return dSpk;
    }
    
    HibernateUtil.closeSession();
    return spks;
    
  }
  
  @Override
  public boolean exists(Long spkId) throws ESException {
    // True unless the query by id returns no rows.
    boolean exists = true;
    
    Session session = HibernateUtil.beginTransaction();  
      
    Query query = session.createQuery("from Speaker where id = :sId ");
    query.setLong("sId",spkId);
    List spks = query.list();  
          
      
    if(spks.isEmpty()){
      exists = false;
    }
      
    HibernateUtil.closeSession();
      
    
    return exists;
  }

  
  @Override
  public List<Speaker> getAll() throws ESException {
          
    Session session = HibernateUtil.beginTransaction();  
    
    // Collects every speaker into a new list; an empty table yields an empty list.
    List<Speaker> speakers = new ArrayList<Speaker>();
    
    Query query = session.createQuery("from Speaker ");
    List spks = query.list();
    for(Iterator iterator = spks.iterator(); iterator.hasNext();){
      
      Speaker dSpk = (Speaker) iterator.next();
      
      HibernateUtil.closeSession();
      speakers.add(dSpk);
      
    }
    
    HibernateUtil.closeSession();
    
    return speakers;
  }
  
  @Override
  public Speaker get(Long id) throws ESException  {
    
    Session session = HibernateUtil.beginTransaction();  
    
    Query query = session.createQuery("from Speaker where id = :spkId ");
    query.setLong("spkId",id);
    List dialConfs = query.list(); 
    
    for(Iterator iterator = dialConfs.iterator(); iterator.hasNext();){
      
      Speaker dSpk = (Speaker) iterator.next();
      
      HibernateUtil.closeSession();
      return dSpk;
    }
    
    HibernateUtil.closeSession();
    return null;
    
  }
  
  @Override
  public Speaker save(Speaker spk) throws ESException  {
    
    Session session = null;
    
    try {
    // if spk ID is not defined, create new entry in db
    if(spk.getId() == null){
      session = HibernateUtil.beginTransaction();
      session.save(spk);
      HibernateUtil.commitTransaction();
      HibernateUtil.closeSession();
      
      return spk;
    }
    
    // exists opens and closes its own session, so it runs before this method opens one. A non-null
    // id with no row behind it is inserted rather than updated.
    if(exists(spk.getId())){
      session = HibernateUtil.beginTransaction();
      session.update(spk);
    }
    else{
      session = HibernateUtil.beginTransaction();
      session.save(spk);
    }
    
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();
    
    return spk;
    } catch (RuntimeException ex) {
      // On a runtime failure, the open transaction is rolled back and the session is closed before
      // the exception is rethrown to the caller.
      if (session != null) {
        if (session.getTransaction().isActive()) {
          session.getTransaction().rollback();
        }
        HibernateUtil.closeSession();
      }
      throw ex;
    }
  }
  

  @Override
  public void remove(Long spkId) throws ESException  {
    
    // When no speaker has this id, nothing is deleted.
    Speaker spk = get(spkId);
    if (spk == null) {
      return;
    }
    
    // The speaker was loaded by get in a session that is already closed; it is deleted here in a
    // new one.
    Session session = HibernateUtil.beginTransaction();
    
    session.delete(spk);
    
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();

  }
  
  
  /**
   * Prints the sex of every stored speaker and logs any ESException.
   */
  public static void main(String[] args){
    try {
      SpeakerMgrImpl spkMgr = new SpeakerMgrImpl();
      for(Speaker spk : spkMgr.getAll()) {
        System.out.println(spk.getSex());
      }
    } catch (ESException ex) {
      Logger.getLogger(SpeakerMgrImpl.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
  
}
