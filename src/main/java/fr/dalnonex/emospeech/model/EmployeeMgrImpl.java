/*
 * Hibernate-backed manager for Employee records. Each method opens a session with
 * HibernateUtil.beginTransaction, runs an HQL query or a save, update or delete, and calls
 * HibernateUtil.closeSession before returning. Writes call commitTransaction first. save picks
 * insert or update from the id and exists. remove loads the row through get and then deletes it in
 * a new session.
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

public class EmployeeMgrImpl extends GenericManagerImpl<Employee, Long> implements EmployeeMgr{

   /**
    * Returns the first Employee whose name equals speakerName, or null when none matches.
    */
   public Employee exist(String speakerName){
        Session session = HibernateUtil.beginTransaction();
        String notEmptyValue = speakerName;
        
        try {
            // Re-encodes the lookup value the same way Employee.setPosition encodes what it
            // stores, so the comparison is made in stored form. If this fails, the name is
            // searched unchanged.
            byte[] valueBytes = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(valueBytes, "8859_1");
        } catch (Exception ex) {}
        
        Query query = session.createQuery("from Employee where name = :sName ");
        // Binding as a named parameter keeps quotes in the name from altering the HQL.
        query.setString("sName", notEmptyValue);
        
        List dialConfs = query.list();
        Iterator iterator = dialConfs.iterator();
        // Only the first result is used, so further employees with the same name are ignored.
        if (iterator.hasNext()) {
            Object spk = iterator.next();
            Employee dSpk = (Employee) spk;
            HibernateUtil.closeSession();
            
            return dSpk;
        }
        HibernateUtil.closeSession();
        return null;
    }

    @Override
    public boolean exists(Long spkId) throws ESException {
        Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from Employee where id = :sId ");
        query.setLong("sId", spkId);
        List spks = query.list();
        if (spks.isEmpty()) {
            HibernateUtil.closeSession();
            return false;
        }
        HibernateUtil.closeSession();
        return true;
    }

    @Override
    public List<Employee> getAll() throws ESException {
        Session session = HibernateUtil.beginTransaction();
        List<Employee> speakers = new ArrayList<Employee>();
        Query query = session.createQuery("from Employee ");
        List spks = query.list();
        for (Object spk : spks) {
            Employee dSpk = (Employee) spk;
            HibernateUtil.closeSession();
            speakers.add(dSpk);
        }
        HibernateUtil.closeSession();
        return speakers;
    }

    @Override
    public Employee get(Long id) throws ESException {
         Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from Employee where id = :spkId ");
        query.setLong("spkId", id);
        List dialConfs = query.list();
        Iterator iterator = dialConfs.iterator();
        if (iterator.hasNext()) {
            Object spk = iterator.next();
            Employee dSpk = (Employee) spk;
            HibernateUtil.closeSession();
            return dSpk;
        }
        HibernateUtil.closeSession();
        return null;
    }

    @Override
    public Employee save(Employee spk) throws ESException {
        Session session = null;
        if (spk.getId() == null) {
            session = HibernateUtil.beginTransaction();
            session.save(spk);
            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
            return spk;
        }
        // exists opens and closes its own session, so this check runs before the write session
        // below is opened.
        if (this.exists(spk.getId())) {
            session = HibernateUtil.beginTransaction();
            session.update(spk);
        } else {
            session = HibernateUtil.beginTransaction();
            session.save(spk);
        }
        // One commit covers whichever branch, update or save, was taken.
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        return spk;

    }

    @Override
    public void remove(Long spkId) throws ESException {
        Speaker spk= this.get(spkId);
        Session session = HibernateUtil.beginTransaction();
        session.delete(spk);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
    }
    
        /**
         * Prints the sex of every Employee. An ESException is logged at SEVERE level instead of
         * ending the program.
         */
        public static void main(String[] args) {
        try {
            EmployeeMgrImpl spkMgr = new EmployeeMgrImpl();
            for (Speaker spk : spkMgr.getAll()) {
                System.out.println(spk.getSex());
            }
        } catch (ESException ex) {
            Logger.getLogger(EmployeeMgrImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
