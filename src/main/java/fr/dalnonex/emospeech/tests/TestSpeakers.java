/*
 * Reads back the Employee whose id is 4 and prints its name. If no Employee has that id, nothing
 * is printed and the transaction is still committed and the session closed.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.Employee;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class TestSpeakers {
    
public static void main(String[] args)
{
    System.out.println("creating Hibernate config");
        
    Session session = HibernateUtil.beginTransaction();
        
    
    Query speakerQuery = session.createQuery("from Employee where id = :spkId");
    // The id is fixed, so whether it matches a row depends on the ids the database assigned when
    // the speakers were inserted.
    speakerQuery.setLong("spkId", new Long(4));
    List speakers = speakerQuery.list();
    if(speakers.size()>0)
    {
       Employee sysSpk = (Employee) speakers.get(0);
       System.out.println(sysSpk.getName());
        
    }
   
    
    
    // The transaction is committed before the session is closed, even though only a read ran.
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();
    System.out.println("transaction successful!!!");
    
}
    
}
