package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class UserMgr {
	/**
	 * 
	 * Create a new user
	 * @param user
	 * @param password
	 * @return the created user
	 */
	public User createUser(String user, String password){
		// This method does not look for an existing login before saving.
		HibernateUtil.beginTransaction();
		
		User newUser = new User();
		newUser.setLogin(user);
		newUser.setPassword(password);
		
		// save assigns the generated id, so the returned user carries it.
		HibernateUtil.getSession().save(newUser);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		return newUser;
	}
	
	/**
	 * Modify a password
	 * @param login
	 * @param password
	 */
	public void changePassword(String login, String password){
		// An unknown login is ignored silently. exist closes its session, so the user returned is
		// detached.
		User user = exist(login);
		if (user!=null){
			HibernateUtil.beginTransaction();
			user.setPassword(password);
			// update reattaches the detached user to the session opened above.
			HibernateUtil.getSession().update(user);
			HibernateUtil.commitTransaction();
			HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Check the existence of a user in the database
	 * @param user
	 * @param password
	 * @return the matching user, or null
	 */
	public User exist(String user, String password){
		Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from User where login = :userName ");
        query.setString("userName", user);
        List usrs = query.list();
        for( Object usrObj : usrs ){
        	User usr =  (User) usrObj;
        	// When several rows share the login, the first with an equal password wins. A null
        	// stored password throws NullPointerException.
        	if(usr.getPassword().equals(password)){
        		HibernateUtil.closeSession();
        		return usr;
        	}		
        }
        HibernateUtil.closeSession();
        return null;
	}
    
    /**
     * Check the existence of a user in the database using
     * only the login
     * @param user
     * @return the first matching user, or null
     */
    public User exist(String user){
		Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from User where login = :userName ");
        query.setString("userName", user);
        List usrs = query.list();
        for( Object usrObj : usrs ){
        	User usr =  (User) usrObj;
       		// Returns the first row. The query has no ordering, so with duplicate logins the row
       		// picked is not fixed.
       		HibernateUtil.closeSession();
       		return usr;
        }
        HibernateUtil.closeSession();
        return null;
	}
    
    /**
     * Check the existence of a user in the database using
     * only the user id
     * @param id
     * @return the first matching user, or null
     */
    public User exist(Long id){
		Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from User where id = :userId ");
        // A null id throws NullPointerException here.
        query.setLong("userId", id.longValue());
        List usrs = query.list();
        for( Object usrObj : usrs ){
        	User usr =  (User) usrObj;
       		HibernateUtil.closeSession();
       		return usr;
        }
        HibernateUtil.closeSession();
        return null;
	}
}
