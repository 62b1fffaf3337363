/*
 * Stores and queries dialogue configurations and the per-experiment word records tied to them
 * through Hibernate, and prints corpus statistics for ranges of experiments. Most data methods
 * open a session with HibernateUtil.beginTransaction, run one HQL or native SQL query or write,
 * and call HibernateUtil.closeSession before returning, so calls do not share a session with one
 * another. Each create method first calls its matching exists lookup, which finds a row by
 * experiment or configuration id plus a word or lexical unit id, and inserts a new row only when
 * that lookup returns null. The print methods run many count queries on one session and write
 * labelled totals to standard output; the batch and per-dialogue token reports each finish by
 * calling their word-type counterpart. The static NUMRUNS value decides whether the reports run
 * their total-word counts.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Manager for DialogueConf entities keyed by Long, built on the generic manager it extends. Beyond
 * configurations, it also writes the tf*idf and stop-word term links of a configuration and the
 * experiment-level records (accuracy, per-move F1, and word classifications). It also holds the
 * report printers that read those records back.
 */
public class DialogueConfMgrImpl
	extends GenericManagerImpl<DialogueConf, Long>
	implements DialogueConfMgr {

   //num runs
	public static int NUMRUNS=0;

	/**
	 * Loads one configuration by primary key with an HQL query bound to the confId parameter. It
	 * returns the first match, or null when no row has that id, and calls closeSession on both
	 * paths. remove and createExperimentByDialConf call it before opening their own transactions.
	 */
	public DialogueConf get(Long id)
	  { 
	   HibernateUtil.beginTransaction();
	   Session session = HibernateUtil.beginTransaction();
       Query query =
       session.createQuery("from DialogueConf where id = :confId ");
       query.setLong("confId",id);
       List dialConfs = query.list();
       // The loop body returns on its first pass, so it acts as a first-row check rather than a
       // scan. If two rows ever matched, only the first one the query returned would be handed
       // back.
       Iterator iterator = (Iterator) dialConfs.iterator();
	   while(iterator.hasNext())
	  {
	     Object obj = (Object) iterator.next();
	     DialogueConf dConf=(DialogueConf)obj;
    	 HibernateUtil.closeSession();
    	 return dConf;
       }
	    HibernateUtil.closeSession();
	    return null;
   }
	
	
	/**
	 * Tells whether a DialogueConf with the given id exists by loading all matching rows and
	 * testing the list for emptiness. save uses the answer to choose between update and insert. A
	 * missing id gives false, and the session is closed before either return.
	 */
	public boolean exists(Long dialConfId)
	 {
		   Session s=HibernateUtil.beginTransaction();
	   		Query query = s.
			createQuery("from DialogueConf where id = :dcId ");
			query.setLong("dcId", dialConfId);
			List dgoals = query.list();
			if (dgoals.isEmpty())
			  {
				  HibernateUtil.closeSession();			  
				  return false;
			  }
			HibernateUtil.closeSession();
			return true;  
	  }



	/**
	 * Finds a configuration by its arteid column rather than its id, returning the first match or
	 * null. When several rows share the same arteid, the first row in query order wins and the
	 * rest are ignored.
	 */
	public DialogueConf exist(String name)
	  {
		   Session s=HibernateUtil.beginTransaction();
	   		Query query = s.
			createQuery("from DialogueConf where arteid = :dialName");
			query.setString("dialName", name);
			List dialConfs = query.list();
			Iterator iterator = (Iterator) dialConfs.iterator();
			while(iterator.hasNext())
		  {
		     Object obj = (Object) iterator.next();
		     DialogueConf dConf=(DialogueConf)obj;
	    	 HibernateUtil.closeSession();
	    	 return dConf;
	       }
		    HibernateUtil.closeSession();
		    return null;
	  }


	/**
	 * Returns all configurations ordered by ascending id, copied into a new typed list. An empty
	 * table yields an empty list, not null. The session is closed before the list is returned.
	 */
	public List<DialogueConf> getAll()
	  {
		List<DialogueConf> dialConfs=new ArrayList<DialogueConf>(); 
			Session s=HibernateUtil.beginTransaction();
				Query query = s.createQuery("from DialogueConf order by id");
				List dials = query.list();
				
				// Each raw result is cast to DialogueConf as it is copied. The HQL "from
				// DialogueConf" query makes that cast hold for every element.
				for(Object obj :dials)
				{
					DialogueConf dconf=(DialogueConf)obj;
					dialConfs.add(dconf);
				}
			 HibernateUtil.closeSession();
				
	   return dialConfs;
	  }


	/**
	 * Chooses insert or update from the id. A null id marks a new object, which goes straight to
	 * save and is committed at once. Otherwise exists decides: id 42 present in the table is
	 * written with update, and id 42 absent is written with save. The same object passed in is
	 * returned in every branch.
	 */
	public DialogueConf  save(DialogueConf goal) throws ESException
	  {
		Session s =null;
	    if (goal.getId()==null)
	     {
	    	s=HibernateUtil.beginTransaction();
	    	s.save(goal);
	    	HibernateUtil.commitTransaction();
    		HibernateUtil.closeSession();
	    	return goal;
	     }  
		 
		// exists opens and closes its own session, so it runs before this method begins the
		// transaction that the single commit at the end covers.
		if (exists(goal.getId()))
		 {
		   s=HibernateUtil.beginTransaction();
		   s.update(goal);
		   
		 }else
		 {
			 s=HibernateUtil.beginTransaction();
			 s.save(goal);
		 }
		
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		return goal;

	  }

	/**
	 * Loads the configuration with get, which uses and closes its own session. The loaded object
	 * is then deleted in a fresh transaction and committed. get returns null when the id has no
	 * row.
	 */
	public void remove(Long goalId) throws ESException
	  {
		
			DialogueConf goal = get(goalId);
	        	Session s=HibernateUtil.beginTransaction();
			    	s.delete(goal);
			    	HibernateUtil.commitTransaction();
			    	HibernateUtil.closeSession();
	  }
	
	/**
	 * Removes all dialtfidf rows of the configuration. The rows are loaded first by
	 * getTermsByDialType in a separate session. Each one is then deleted through
	 * HibernateUtil.getSession() inside the transaction begun just before, and a single commit
	 * after the loop writes all the deletions at once. Only rows that getTermsByDialType returns,
	 * meaning those joined to an existing lexiunit, are deleted.
	 */
	public void delTFIDFByDialConf(DialogueConf dialConf)
	{
		List<DialConfTFIDF> dialTerms=getTermsByDialType(dialConf.getId());
		HibernateUtil.beginTransaction();
		for(DialConfTFIDF dTerm:dialTerms)
		{
			HibernateUtil.getSession().delete(dTerm );
		}
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
	}
	
	/**
	 * Stop-word counterpart of delTFIDFByDialConf. It loads the dialtfsword rows of the
	 * configuration with getSWByDialType, deletes each one through the current session, and
	 * commits once after the loop.
	 */
	public void delTFIDFStopWords(DialogueConf dialConf)
	{
		List<DialConfTFSWord> dialTerms=getSWByDialType(dialConf.getId());
		HibernateUtil.beginTransaction();
		for(DialConfTFSWord dTerm:dialTerms)
		{
			HibernateUtil.getSession().delete(dTerm);
		}
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		
	}
	
	/**
	 * Links a lexical unit, given as text, to the configuration's dialtfidf set. The text is
	 * resolved with LexicalUnitMgr.exists, and a unit whose name is null is treated as not found,
	 * so nothing is written. When existsTFIDF already finds the (configuration id, unit id) pair,
	 * the insert is skipped too. Repeated calls with the same token therefore add at most one row.
	 */
	public void createTFIDFByDialConf(DialogueConf dialConf,String lexiunit)
	{
	
		LexicalUnitMgr luMgr= new LexicalUnitMgr();
		LexicalUnit lu=luMgr.exists(lexiunit);
		if((lu.getName()==null))
				return;
		
		// existsTFIDF runs and closes its own session, so the lookup finishes before the insert
		// transaction below begins.
		if(existsTFIDF(dialConf.getId(),lu.getId())==null)//Not exists
		{
		Session s=HibernateUtil.beginTransaction();
		
		// The new link row is built only from the configuration and lexical unit objects. Any
		// other columns take whatever the DialConfTFIDF constructor sets.
		DialConfTFIDF dConftfidf= new DialConfTFIDF(dialConf,lu);
		
		s.save(dConftfidf);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		}		
	}
	
	
	/**
	 * Stop-word twin of createTFIDFByDialConf. It resolves the token to a lexical unit, skips the
	 * write when the unit's name is null or when existsSWTFIDF finds the pair, and otherwise saves
	 * one DialConfTFSWord row in its own transaction.
	 */
	public void createTFIDFSWByDialConf(DialogueConf dialConf,String lexiunit)
	{
	
		LexicalUnitMgr luMgr= new LexicalUnitMgr();
		LexicalUnit lu=luMgr.exists(lexiunit);
		if((lu.getName()==null))
				return;
		
		if(existsSWTFIDF(dialConf.getId(),lu.getId())==null)//Not exists
		{
		Session s=HibernateUtil.beginTransaction();
		
		DialConfTFSWord dConftfidf= new DialConfTFSWord(dialConf,lu);
		
		s.save(dConftfidf);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
		}		
	}
	
	
	/**
	 * Native SQL lookup of the dialtfidf row for a configuration id and lexical unit id. addEntity
	 * maps the dtf.* columns onto DialConfTFIDF. It returns the first matching row or null, and
	 * closeSession is called on both paths.
	 */
	public DialConfTFIDF  existsTFIDF(Long dialconfid, Long lexiunitid)
	{
		
	    	Session s=HibernateUtil.beginTransaction();
			  SQLQuery query=s.createSQLQuery("select dtf.* from  dialtfidf dtf where dialconfid = :dCId and lexiunitid=:luId");

				query.setLong("dCId",dialconfid);
		  query.setLong("luId",lexiunitid);
		  List dialConfs = query.addEntity("dtf",DialConfTFIDF.class).list();
		   Iterator iterator = (Iterator) dialConfs.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     DialConfTFIDF dConf=(DialConfTFIDF)obj;
		    	 HibernateUtil.closeSession();
		    	 return dConf;
		       }

		   HibernateUtil.closeSession();
		   return null;
		
	}
	

	/**
	 * Same lookup as existsTFIDF by ids, but against dialtfsword, returning a DialConfTFSWord or
	 * null.
	 */
	public DialConfTFSWord  existsSWTFIDF(Long dialconfid, Long lexiunitid)
	{
		
	    	Session s=HibernateUtil.beginTransaction();
			  SQLQuery query=s.createSQLQuery("select dtf.* from  dialtfsword dtf where dialconfid = :dCId and lexiunitid=:luId");

				query.setLong("dCId",dialconfid);
		  query.setLong("luId",lexiunitid);
		  List dialConfs = query.addEntity("dtf",DialConfTFSWord.class).list();
		   Iterator iterator = (Iterator) dialConfs.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     DialConfTFSWord dConf=(DialConfTFSWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return dConf;
		       }

		   HibernateUtil.closeSession();
		   return null;
		
	}
	
	/**
	 * Overload that starts from token text. The token is resolved to a lexical unit; a null-named
	 * unit gives false, and otherwise the result is whether the id-based existsTFIDF finds a row.
	 * For example, a token whose unit has id 7 gives true only when dialtfidf holds a row with
	 * that configuration id and lexiunitid 7.
	 */
	public boolean  existsTFIDF(Long dialconfid, String token)
	{
		LexicalUnitMgr luMgr= new LexicalUnitMgr();
		LexicalUnit lu=luMgr.exists(token);
		if((lu.getName()==null))
				return false;
		
		if(existsTFIDF(dialconfid,lu.getId())==null)
		  return false;
		
		return true;
	}


	/**
	 * Stop-word form of the token overload: it resolves the token, returns false for a null-named
	 * unit, and otherwise reports whether existsSWTFIDF finds the pair in dialtfsword.
	 */
	public boolean  existsSWTFIDF(Long dialconfid, String token)
	{
		LexicalUnitMgr luMgr= new LexicalUnitMgr();
		LexicalUnit lu=luMgr.exists(token);
		if((lu.getName()==null))
				return false;
		
		if(existsSWTFIDF(dialconfid,lu.getId())==null)
		  return false;
		
		return true;
	}
	
	
	
	/**
	 * The dialConf parameter is a configuration id. Joining with lexiunit drops dialtfidf rows
	 * whose lexiunitid has no lexiunit row, so the list can be shorter than the raw table. An id
	 * with no rows gives an empty list.
	 */
	public List<DialConfTFIDF> getTermsByDialType(Long dialConf)
	{
		List<DialConfTFIDF> dialTerms= new  ArrayList<DialConfTFIDF>(); 
	
		
		Session s=HibernateUtil.beginTransaction();
		  SQLQuery query=s.createSQLQuery("select dtf.* from dialtfidf dtf, lexiunit lu where dtf.lexiunitid = lu.id  and dtf.dialconfid=:dConf ");

		  query.setLong("dConf",dialConf);
			  
			List result = query.addEntity("dtf",DialConfTFIDF.class).list();
		
		        for(Object obj :result)
					dialTerms.add((DialConfTFIDF)obj);
			
		 HibernateUtil.closeSession();
		   return dialTerms;
	}


	/**
	 * dialtfsword version of getTermsByDialType. It takes a configuration id, keeps only rows
	 * whose lexical unit exists through the same join, and returns an empty list when nothing
	 * matches.
	 */
	public List<DialConfTFSWord> getSWByDialType(Long dialConf)
	{
		List<DialConfTFSWord> dialTerms= new  ArrayList<DialConfTFSWord>(); 
	
		
		Session s=HibernateUtil.beginTransaction();
		  SQLQuery query=s.createSQLQuery("select dtf.* from dialtfsword dtf, lexiunit lu where dtf.lexiunitid = lu.id  and dtf.dialconfid=:dConf ");

		  query.setLong("dConf",dialConf);
			  
			List result = query.addEntity("dtf",DialConfTFSWord.class).list();
		
		        for(Object obj :result)
					dialTerms.add((DialConfTFSWord)obj);
			
		 HibernateUtil.closeSession();
		   return dialTerms;
	}
	

	
 /**
  * Finds an experiment row matching all five keys: configuration id, system id, method, experiment
  * label and date. setDate binds the date as an SQL DATE, so only the calendar day takes part in
  * the comparison. createExperimentByDialConf relies on this lookup to reuse a row made earlier
  * with the same keys.
  */
 public DialExpe existsDialExp(Long dconfId,Date date, String exp, Long systemId, String method)
 {
		Session s=HibernateUtil.beginTransaction();
		  SQLQuery query=s.createSQLQuery("select dun.* from  dialexpe dun where dialconfid = :dCId and systemid=:syId and method = :meth and experiment= :expe and expdate=:date");

		  query.setLong("dCId",dconfId);
		  query.setLong("syId",systemId);
		  query.setString("meth",method);
		  query.setString("expe",exp);
		  System.out.println(date);
		  query.setDate("date",date);
		  
		  // addEntity maps the dun.* columns onto DialExpe. As in the other lookups, only the
		  // first row is returned.
		  List dialConfs = query.addEntity("dun",DialExpe.class).list();
		   Iterator iterator = (Iterator) dialConfs.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     DialExpe dConf=(DialExpe)obj;
		    	 HibernateUtil.closeSession();
		    	 return dConf;
		       }
            HibernateUtil.closeSession();
            return null;
 }


	/**
	 * Returns the experiment for these keys, creating it when existsDialExp finds none for today's
	 * date. The user for systemId and the configuration are looked up before the insert
	 * transaction starts; get closes its own session first. Any exception on this path, including
	 * one from the lookups, triggers closeSession and a null return instead of being thrown to the
	 * caller.
	 */
	public DialExpe createExperimentByDialConf(Long dialConfId,String experiment, Long systemId, String method)
	{
		// The date is taken once, so the lookup and the expDate stored on a new row use the same
		// value.
		Date date=new Date();
		DialExpe dialexpe=existsDialExp(dialConfId,date,experiment,systemId,method);
		try{
		if(dialexpe==null)
		{
			dialexpe= new DialExpe();

				
				UserMgr userMgr= new UserMgr();
				User usr=userMgr.exist(systemId);
				
				// When UserMgr.exist finds no user for systemId, the experiment is saved without a
				// system set.
				if(usr!=null)
					dialexpe.setSystem(usr);
				
				// get runs in and closes its own session, so it is called before beginTransaction
				// on the next statement.
				DialogueConf dConf=get(dialConfId);
				
				Session s=HibernateUtil.beginTransaction();
				dialexpe.setDialogueConfiguration(dConf);
				dialexpe.setExpDate(date);
				dialexpe.setMethod(method);
				dialexpe.setExperiment(experiment);
				s.save(dialexpe);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();

			}
		return dialexpe;
		}catch(Exception ex){HibernateUtil.closeSession();return null;}
	}
	

	/**
	 * Sets the accuracy on the given object first, then writes it with update in a new
	 * transaction. The experiment must already be stored, because update is used rather than save.
	 */
	public void updateExpAccuracy(DialExpe dialexp, double accuracy)
	{
		dialexp.setAccuracy(accuracy);
		Session s=HibernateUtil.beginTransaction();
		s.update(dialexp);
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
	}

	/**
	 * Finds the F1 row for one move label of an experiment by native SQL on dialexpef1. It returns
	 * the first match or null and closes the session on both paths.
	 */
	public DialExpeF1 existsDialExpF1(Long dialExp, String move)
	 {
		   Session s=HibernateUtil.beginTransaction();
	   		SQLQuery query = s.
			createSQLQuery("select df.* from  dialexpef1 df where dialexpeid = :dEId and move=:lbl ");
	   		query.setLong("dEId", dialExp);
			query.setString("lbl", move);
		  List dialConfs = query.addEntity("df",DialExpeF1.class).list();
		   Iterator iterator = (Iterator) dialConfs.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     DialExpeF1 dExp=(DialExpeF1)obj;
		    	 HibernateUtil.closeSession();
		    	 return dExp;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }


	/**
	 * Stores precision, recall and F1 for one move label of an experiment, at most once. If a row
	 * for that experiment and label already exists, it is returned unchanged and the new figures
	 * are dropped. For example, calling twice for label X with f1 0.5 and then 0.7 leaves 0.5 in
	 * the table.
	 */
	public DialExpeF1 createF1MeasureinExp(DialExpe dialexp, String label, double prec, double rec, double f1)
	{
		
		DialExpeF1 dialexpf1=existsDialExpF1(dialexp.getId(),label);

		if(dialexpf1==null)
		{

			dialexpf1= new DialExpeF1();
				Session s=HibernateUtil.beginTransaction();
				dialexpf1.setUnkWordDialConf(dialexp);
				dialexpf1.setMove(label);
				dialexpf1.setPrecision(prec);
				dialexpf1.setRecall(rec);
				dialexpf1.setF1(f1);
				s.save(dialexpf1);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return dialexpf1;
	}



	
	/**
	 * Looks up the illformed row linking an experiment id and a word id. It returns the first
	 * match or null.
	 */
	public IllFormedWord existsIllFormed(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
     		SQLQuery query = s.
			createSQLQuery("select il.* from  illformed il where dialexpeid = :dEId and wordid=:wId ");
	  		query.setLong("dEId", dialexpId);
			query.setLong("wId", wordId);
		  List ills = query.addEntity("if",IllFormedWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     IllFormedWord ill=(IllFormedWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return ill;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	/**
	 * Records the word as ill-formed for the experiment unless existsIllFormed already finds that
	 * pair. It returns either the stored row or the newly saved one. Both arguments need ids,
	 * because the lookup reads them before anything is written.
	 */
	public IllFormedWord createIllformed(DialExpe dialexp, Word word)
	{
		
		IllFormedWord ill=existsIllFormed(dialexp.getId(),word.getId());

		if(ill==null)
		{

			ill= new IllFormedWord();
				Session s=HibernateUtil.beginTransaction();
				ill.setDialogueExperiment(dialexp);
				ill.setWord(word);
				s.save(ill);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ill;
	}

	
	
	
	
	
	/**
	 * Paraphrase-word version of existsIllFormed: it reads illformedpar by experiment id and
	 * ParWord id and returns the first match or null.
	 */
	public IllFormedParWord existsIllFormedPar(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
     		SQLQuery query = s.
			createSQLQuery("select il.* from  illformedpar il where dialexpeid = :dEId and wordid=:wId ");
	  		query.setLong("dEId", dialexpId);
			query.setLong("wId", wordId);
		  List ills = query.addEntity("il",IllFormedParWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     IllFormedParWord ill=(IllFormedParWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return ill;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Saves an IllFormedParWord for the experiment and ParWord only when existsIllFormedPar finds
	 * none, so each pair is stored at most once by this method.
	 */
	public IllFormedParWord createIllformedPar(DialExpe dialexp, ParWord word)
	{
		
		IllFormedParWord ill=existsIllFormedPar(dialexp.getId(),word.getId());

		if(ill==null)
		{

			ill= new IllFormedParWord();
				Session s=HibernateUtil.beginTransaction();
				ill.setDialogueExperiment(dialexp);
				ill.setWord(word);
				s.save(ill);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ill;
	}
	
	/**
	 * Looks up the unknownword row for an experiment and word. The reports count these rows as the
	 * solved words.
	 */
	public UnknownWord existsUnknownWord(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
    		SQLQuery query = s.
			createSQLQuery("select uk.* from  unknownword uk where dialexpeid = :dEId and wordid=:wId ");
	  		query.setLong("dEId", dialexpId);
			query.setLong("wId", wordId);
		  List ills = query.addEntity("uk",UnknownWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     UnknownWord ukn=(UnknownWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return ukn;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	/**
	 * Adds the word to the experiment's unknownword records unless the pair already exists, then
	 * returns the stored or new row.
	 */
	public UnknownWord createUnknownWord(DialExpe dialexp, Word word)
	{
		
		UnknownWord ukn=existsUnknownWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new UnknownWord();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	
	/**
	 * Reads unknownpar, the paraphrase-side solved-word table, by experiment id and ParWord id,
	 * returning the first row or null.
	 */
	public UnknownParWord existsUnknownParWord(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
   		SQLQuery query = s.
			createSQLQuery("select uk.* from  unknownpar uk where dialexpeid = :dEId and wordid=:wId ");
 		query.setLong("dEId", dialexpId);
		query.setLong("wId", wordId);
	  List ills = query.addEntity("uk",UnknownParWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     UnknownParWord ukn=(UnknownParWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return ukn;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Creates the UnknownParWord link for the experiment and ParWord only when
	 * existsUnknownParWord returns null.
	 */
	public UnknownParWord createUnknownParWord(DialExpe dialexp, ParWord word)
	{
		
		UnknownParWord ukn=existsUnknownParWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new UnknownParWord();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	
	
	/**
	 * Looks up the otherword row for an experiment and word. The reports print the count of these
	 * rows as unsolved.
	 */
	public OtherWord existsOtherWord(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
   		SQLQuery query = s.
			createSQLQuery("select o.* from otherword o where dialexpeid = :dEId and wordid=:wId ");
 		query.setLong("dEId", dialexpId);
	      query.setLong("wId", wordId);
	  List ills = query.addEntity("o",OtherWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     OtherWord other=(OtherWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Stores the word in otherword for the experiment unless the pair already exists, then returns
	 * that row.
	 */
	public OtherWord createOtherWord(DialExpe dialexp, Word word)
	{
		
		OtherWord ukn=existsOtherWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new OtherWord();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	/**
	 * Paraphrase counterpart of existsOtherWord, reading otherwordpar by experiment id and ParWord
	 * id.
	 */
	public OtherParWord existsOtherParWord(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
   		SQLQuery query = s.
			createSQLQuery("select o.* from otherwordpar o where dialexpeid = :dEId and wordid=:wId ");
 		query.setLong("dEId", dialexpId);
	      query.setLong("wId", wordId);
	  List ills = query.addEntity("o",OtherParWord.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     OtherParWord other=(OtherParWord)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Saves an OtherParWord for the experiment and ParWord when no row for the pair exists yet,
	 * and returns the stored or new row.
	 */
	public OtherParWord createOtherParWord(DialExpe dialexp, ParWord word)
	{
		
		OtherParWord ukn=existsOtherParWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new	OtherParWord();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	
	

	/**
	 * Collects the lexical unit names of ill-formed words across all experiments. It reads both
	 * the paraphrase tables (illformedpar with parword) and the utterance tables (illformed with
	 * word). UNION removes names found in both halves, so each name is queried once. The list
	 * keeps the order in which the database returns the rows.
	 */
	public List<String> getAllIllFormedWords()
	{
		List<String> illformed= new  ArrayList<String>();
	    Session s=HibernateUtil.beginTransaction();
				
		SQLQuery query=s.createSQLQuery("select distinct(lu.name) from  illformedpar il, parword w, lexiunit lu where il.wordid = w.id and w.lexiunitid=lu.id "+
				"  Union "+
				"  select distinct(lu.name) from  illformed il, word w, lexiunit lu where il.wordid = w.id and w.lexiunitid=lu.id ");

		  List ills = query.list();
		   // Any exception while converting a name skips that name, so the returned list can be
		   // shorter than the query result.
		   for(Object obj :ills)
		  {
		     String ill=(String)obj;
		     try {
		    	 // re-decode the latin-1 bytes as UTF-8
		    	 String encodedIll =ill;
		 		 byte[] valueBytes = ill.getBytes("8859_1");
		 		 encodedIll = new String(valueBytes, "UTF8");	    	
		 		encodedIll.replace("'","\\'");
		         illformed.add(encodedIll);
	         } catch (Exception ex) {
	         }
		   } 
	   HibernateUtil.closeSession();
	   return illformed;
			
	}

	
	
	
	/**
	 * Looks up the swbyexp row, which the reports count as tf*idf stop words, for an experiment id
	 * and word id.
	 */
	public SWByExp existsSWByExpWord(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
   		SQLQuery query = s.
			createSQLQuery("select o.* from swbyexp o where dialexpeid = :dEId and wordid=:wId ");
 		query.setLong("dEId", dialexpId);
	      query.setLong("wId", wordId);
	  List ills = query.addEntity("o",SWByExp.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     SWByExp other=(SWByExp)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Records the word as a tf*idf stop word for the experiment unless existsSWByExpWord already
	 * finds the pair.
	 */
	public SWByExp createSWByExpWord(DialExpe dialexp, Word word)
	{
		
		SWByExp ukn=existsSWByExpWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new SWByExp();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}


	/**
	 * Paraphrase form of existsSWByExpWord, reading swbyexppar by experiment id and ParWord id.
	 */
	public SWByExpPar existsSWByExpWordPar(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
   		SQLQuery query = s.
			createSQLQuery("select o.* from swbyexppar o where dialexpeid = :dEId and wordid=:wId ");
 		query.setLong("dEId", dialexpId);
	      query.setLong("wId", wordId);
	  List ills = query.addEntity("o",SWByExpPar.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     SWByExpPar other=(SWByExpPar)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Saves an SWByExpPar for the experiment and ParWord when no row for the pair exists, and
	 * returns the stored or new row.
	 */
	public SWByExpPar createSWByExpWordPar(DialExpe dialexp, ParWord word)
	{
		
		SWByExpPar ukn=existsSWByExpWordPar(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new SWByExpPar();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	
	
	
	//unknown
	public Unknownbyexp existsUnkExpWord(Long dialexpId, Long wordId)
	 {
		   // Reads unknownbyexp, the table the reports total as unknown words, for an experiment
		   // id and word id, returning the first row or null.
		   Session s=HibernateUtil.beginTransaction();
 		SQLQuery query = s.
			createSQLQuery("select o.* from unknownbyexp o where dialexpeid = :dEId and wordid=:wId ");
		query.setLong("dEId", dialexpId);
	      query.setLong("wId", wordId);
	  List ills = query.addEntity("o",Unknownbyexp.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     Unknownbyexp other=(Unknownbyexp)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Marks the word as unknown in the experiment unless existsUnkExpWord finds the pair already
	 * stored, then returns that row.
	 */
	public Unknownbyexp createUnkExpWord(DialExpe dialexp, Word word)
	{
		
		Unknownbyexp ukn=existsUnkExpWord(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new	Unknownbyexp();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}


	/**
	 * Paraphrase counterpart on unknownparbyexp, matched by experiment id and ParWord id.
	 */
	public UnknownParbyexp existsUnkExpWordPar(Long dialexpId, Long wordId)
	 {
		   Session s=HibernateUtil.beginTransaction();
	 		SQLQuery query = s.
				createSQLQuery("select o.* from unknownparbyexp o where dialexpeid = :dEId and wordid=:wId ");
			query.setLong("dEId", dialexpId);
		      query.setLong("wId", wordId);
		  List ills = query.addEntity("o",UnknownParbyexp.class).list();
			   Iterator iterator = (Iterator) ills.iterator();
			   while(iterator.hasNext())
				  {
				     Object obj = (Object) iterator.next();
				     UnknownParbyexp other=(UnknownParbyexp)obj;
			    	 HibernateUtil.closeSession();
			    	 return other;
			       }
	
			   HibernateUtil.closeSession();
			   return null;
	  }
	
	
	/**
	 * Creates the UnknownParbyexp row for the experiment and ParWord only when existsUnkExpWordPar
	 * returns null.
	 */
	public UnknownParbyexp createUnkExpWordPar(DialExpe dialexp, ParWord word)
	{
		
		UnknownParbyexp ukn=existsUnkExpWordPar(dialexp.getId(),word.getId());

		if(ukn==null)
		{

			ukn= new	UnknownParbyexp();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setWord(word);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}
	
	//dialtfbyexp
	public Dialtfbyexp existsDialtfExpLu(Long dialexpId, Long luId)
	 {
		   // Finds the dialtfbyexp row for an experiment id and lexical unit id. The reports count
		   // these rows as the training set.
		   Session s=HibernateUtil.beginTransaction();
 		SQLQuery query = s.
			createSQLQuery("select o.* from dialtfbyexp o where dialexpeid = :dEId and lexiunitid=:wId ");
		query.setLong("dEId", dialexpId);
	      query.setLong("wId", luId);
	  List ills = query.addEntity("o",Dialtfbyexp.class).list();
		   Iterator iterator = (Iterator) ills.iterator();
		   while(iterator.hasNext())
			  {
			     Object obj = (Object) iterator.next();
			     Dialtfbyexp other=(Dialtfbyexp)obj;
		    	 HibernateUtil.closeSession();
		    	 return other;
		       }

		   HibernateUtil.closeSession();
		   return null;
	  }
	
	
	/**
	 * Adds the lexical unit to the experiment's training set in dialtfbyexp at most once, keyed by
	 * the experiment id and lexical unit id.
	 */
	public Dialtfbyexp createDialtfExpLu(DialExpe dialexp, LexicalUnit lexicalUnit)
	{
		
		Dialtfbyexp ukn=existsDialtfExpLu(dialexp.getId(),lexicalUnit.getId());

		if(ukn==null)
		{

			ukn= new	Dialtfbyexp();
				Session s=HibernateUtil.beginTransaction();
				ukn.setDialogueExperiment(dialexp);
				ukn.setLexicalUnit(lexicalUnit);
				s.save(ukn);
				HibernateUtil.commitTransaction();
				HibernateUtil.closeSession();
			}
		return ukn;
	}


    /**
     * Checks the stopwords table case-insensitively, lowering both the stored word and the
     * argument. It returns true on the first matching row and false when there is none, closing
     * the session in both cases.
     */
    public boolean isStopWord(String word)
    {
    	Session s=HibernateUtil.beginTransaction();
     		Query query = s.
			createSQLQuery("select word from  stopwords where lower(word) = lower(:w)");
     		query.setString("w", word);
    		List result=query.list();
    
		 Iterator iterator = (Iterator) result.iterator();
		   while(iterator.hasNext())
			  {
			     iterator.next();
			      HibernateUtil.closeSession();
		    	 return true;
		       }

		   HibernateUtil.closeSession();
     		return false;
     	
    }
   
	/**
	 * Prints token-level totals for experiments whose ids lie in iniExp..finExp. Ill-formed tokens
	 * are judged against the lexical units found ill-formed in a second range, firstExp..lastExp.
	 * Some counts use the criterium1 id list of one experiment per configuration, while others use
	 * the whole id range, so the two kinds of total can cover different experiment sets.
	 * Paraphrase tables are added to a total only when isbalanced is true.
	 */
	public void printReportWordsKfoldByExperiments(Long iniExp, Long finExp, boolean isbalanced,Long firstExp, Long lastExp)
	{
		String method="";
		Session s=HibernateUtil.beginTransaction();
   		SQLQuery query=null;		
   		   	
	   	// group by dialconfid keeps one experiment row per dialogue configuration. With several
	   	// configurations, method ends up holding the method of the last row returned.
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List results=query.addEntity("de",DialExpe.class).list();
			String criterium1="";
			// Builds criterium1 as a comma-separated id list for the IN clauses further down. For
			// example, rows with ids 12, 15 and 19 give "12,15,19", with no comma after the last
			// id.
			for (int i=0;i<results.size();i++)
			{
				DialExpe dexp=(DialExpe)results.get(i);
				method=dexp.getMethod();
					criterium1+=dexp.getId();
					
					if(i<results.size()-1)
							criterium1+=",";
			}
			
			// Collects the distinct lexical unit ids of ill-formed words in firstExp..lastExp. The
			// joins with lemma and postag keep only words that have both rows.
			query =s.
					createSQLQuery(" select distinct lu.id from illformed ill, word w, lexiunit lu, lemma le, postag p where ill.wordid=w.id and "+
							" w.lexiunitid=lu.id and lu.lemmaid=le.id and w.postagid=p.id "+
							"and ill.dialexpeid>=:first and ill.dialexpeid<= :last ");
			query.setLong("first",firstExp);
			query.setLong("last",lastExp);
				results=query.list();
				String criterium2="";
				
				for (int i=0;i<results.size();i++)
				{
					// The cast expects each id back as an Integer, which is wrapped in a Long
					// before being appended. For example, ids 4 and 7 give "4,7".
					criterium2+=new Long((Integer)results.get(i));
					if(i<results.size()-1)
						criterium2+=",";
				}
			int totalWords=0;
			int totalunk=0;
			int totalstop=0;
			int totalsolved=0;
			int totalill=0;
			int totalother=0;
			int trainingdict=0;
			
			// The training-set size counts every dialtfbyexp row over the whole id range, not just
			// the criterium1 experiments.
			query =s.
				createSQLQuery("select count(*) from dialtfbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
		   	query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    // count(*) without group by returns exactly one row, so this loop adds a single value.
		    // toString followed by Integer parsing accepts whatever numeric type the driver
		    // returns.
		    for(int i=0; i<results.size();i++)
		     {
		    	 trainingdict=trainingdict+new Integer(results.get(i).toString());
		     	 
		     }
				     
		  // The total-word counts run only while NUMRUNS is 0; otherwise totalWords stays 0 in the
		  // printout.
		  if(NUMRUNS==0)
		   {
		        // Counts the word rows of utterances that inputtrace links with origtype 'u' to
		        // the criterium1 experiments. The balanced branch adds parword rows of paraphrases
		        // linked with origtype 'p'.
		        query  =s.createSQLQuery("select count(*) from word w, lexiunit lu where w.lexiunitid=lu.id and  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid in ( "+criterium1+"))");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalWords=totalWords+new Integer(results.get(i).toString());
		     	 
		     }
		    
		     if(isbalanced)
		     {
		    	 
		     query  =s.createSQLQuery("select count(*) from parword w, lexiunit lu where w.lexiunitid=lu.id and  paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid in ( "+criterium1+")) ");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalWords=totalWords+new Integer(results.get(i).toString());
		     	 
		     }
		     }
		   }
		    
		    
		    // Unknown tokens are counted over the id range from unknownbyexp, plus unknownparbyexp
		    // when isbalanced is true.
		    query =s.
		    createSQLQuery("select count(*) from unknownbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		    query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=totalunk+new Integer(results.get(i).toString());
		     	 
		     }
		    
		    if(isbalanced)
		    {
		    query =s.
		    createSQLQuery("select count(*) from unknownparbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		    query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=totalunk+new Integer(results.get(i).toString());
		     	 
		     }
		     
		    }
		    
		    // Solved tokens are the unknownword rows of the criterium1 experiments, plus
		    // unknownpar rows in balanced mode.
		    query =s.
			    createSQLQuery("select count(*) from unknownword where dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
			    {
			    	 query =s.
				    createSQLQuery("select count(*) from unknownpar where dialexpeid in ("+criterium1+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
				     	
				     }
			    }
			    
			    // Counts the tokens of the selected utterances whose lexical unit is in
			    // criterium2, so a unit found ill-formed once counts every time it occurs. For
			    // example, if unit 4 is in criterium2 and occurs 3 times in these utterances, 3 is
			    // added.
			    query =s.
			    createSQLQuery("select count(*) from word w, lexiunit lu where w.lexiunitid=lu.id and  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid in ( "+criterium1+")) " +
			    		"and lu.id in ("+criterium2+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalill=totalill+new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
			    {
			    	 query =s.
				    createSQLQuery("select count(*) from parword w, lexiunit lu where w.lexiunitid=lu.id and  paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid in ( "+criterium1+")) "+
			    	 		"and lu.id in ("+criterium2+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalill=totalill+new Integer(results.get(i).toString());
				     	
				     }
			    }
				 
			    // Unsolved tokens come from otherword for the criterium1 experiments, plus
			    // otherwordpar in balanced mode.
			    query =s.
			    createSQLQuery("select count(*) from otherword where dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalother=totalother+new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    	query =s.
				    createSQLQuery("select count(*) from otherwordpar where dialexpeid in ("+criterium1+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalother=totalother+new Integer(results.get(i).toString());
				     	
				     }
			    	
			    }
			    
			    // tf*idf stop tokens are counted from swbyexp over the whole id range, plus
			    // swbyexppar in balanced mode.
			    query =s.
			    createSQLQuery("select count(*) from swbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			    query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
			    {
			    query =s.
			    createSQLQuery("select count(*) from swbyexppar where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			    query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(i).toString());
			     	
			     }
			    
			    }
			   
			    
			    // genStop counts unknown tokens whose lexical unit name matches a stopwords entry
			    // case-insensitively and whose word id is not already recorded as ill-formed,
			    // solved or a tf*idf stop word in the same experiments. These are the stop words
			    // left to the general list.
			    int genStop=0;
			    
			    query =s.
					createSQLQuery("select count(unk.wordid) from unknownbyexp unk, word w, lexiunit lu "+
					 	"where  unk.wordid=w.id and w.lexiunitid=lu.id and " +
					 	" unk.dialexpeid in ("+criterium1+") and lower(lu.name) in (select lower(word) from  stopwords ) "+
					    "and w.id not in (select ill.wordid from illformed ill where "+
					    " ill.dialexpeid in ("+criterium1+")) " +
					   "and w.id not in (select u.wordid from unknownword u where u.dialexpeid "+
				          "in ("+criterium1+")) and w.id not in " +
				          " (select u.wordid from swbyexp u where u.dialexpeid in ("+criterium1+") )");
				     
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	 genStop=genStop+new Integer(results.get(i).toString());
					     }
					 
			    if(isbalanced)
                 {    
				    
			    query =s.
				   	 createSQLQuery("select count(unk.wordid) from unknownparbyexp unk, word w, lexiunit lu "+
				 	"where  unk.wordid=w.id and w.lexiunitid=lu.id and " +
				 	" unk.dialexpeid in ("+criterium1+") and lower(lu.name) in (select lower(word) from  stopwords ) "+
				    "and w.id not in (select ill.wordid from illformedpar ill where "+
				    " ill.dialexpeid in ("+criterium1+")) " +
				   "and w.id not in (select u.wordid from unknownpar u where u.dialexpeid "+
			          "in ("+criterium1+")) and w.id not in " +
			          "(select u.wordid from swbyexppar u where u.dialexpeid in ("+criterium1+") )");
					     
						     results=query.list();
						    for(int i=0; i<results.size();i++)
						     {
						    	 genStop=genStop+new Integer(results.get(i).toString());
						     }
						    
                 }
		   
		   // Output order: the range and method, then the training-set size, then totals labelled
		   // words, unknown, solved, illformed, unsolved (from totalother), tf*idf stop and
		   // general stop words.
		   System.out.println("Analyzing experiments [ "+iniExp+"-"+finExp+"]\t Method:"+method);
		   System.out.println("Training-set: "+trainingdict+"\n");
		   System.out.println("total of words: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
				   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t general stop words: "+genStop);
	    	HibernateUtil.closeSession();
	}
	
	
	
	
	/**
	 * Word-type version of the k-fold report. Each total counts distinct lexical unit ids instead
	 * of rows, and every count is restricted to the criterium1 experiments rather than the raw id
	 * range. Paraphrase tables are added only when isbalanced is true.
	 */
	public void printReportLuKfoldByExperiments(Long iniExp, Long finExp, boolean isbalanced)
	{	
		String method="";
		Session s=HibernateUtil.beginTransaction();
   		SQLQuery query=null;		
   		   	
	   	// Same selection as the token report: one experiment per configuration, whose ids fill
	   	// criterium1. method holds the last row's method.
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List results=query.addEntity("de",DialExpe.class).list();
			String criterium1="";
			for (int i=0;i<results.size();i++)
			{
				DialExpe dexp=(DialExpe)results.get(i);
				method=dexp.getMethod();
					criterium1+=dexp.getId();
					if(i<results.size()-1)
						criterium1+=",";
			}

		   	
			int totalWords=0;
			int totalunk=0;
			int totalsolved=0;
			int totalill=0;
			int totalother=0;
			int totalstop=0;
			int trainingdict=0;
			
			// The training set here is the number of distinct lexical units in dialtfbyexp for the
			// listed experiments.
			query =s.
		createSQLQuery("select count(distinct(unk.lexiunitid)) from dialtfbyexp unk where  unk.dialexpeid in ("+criterium1+")");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 trainingdict=trainingdict+new Integer(results.get(i).toString());
		     }
		    
		    if(NUMRUNS==0)
		    {
		     query =s.
		    createSQLQuery("select count(distinct(lu.id)) from word w, lexiunit lu where  w.lexiunitid=lu.id and  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid in ("+criterium1+"))");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 // Plain assignment works the same as adding here, because the count returns one
		    	 // row.
		    	 totalWords=new Integer(results.get(i).toString());
		     }
		    if(isbalanced)
		    {
			     query =s.
			    createSQLQuery("select count(distinct(lu.id)) from parword w, lexiunit lu where  w.lexiunitid=lu.id and  " +
			    		"  paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid in ("+criterium1+"))");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalWords=totalWords+new Integer(results.get(i).toString());
			     }
		    }
		    }
		     
		    // Distinct unknown lexical units across the listed experiments. The balanced query
		    // adds the unknownparbyexp count to it.
		    query =s.
		    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where " +
		    		" unk.wordid=w.id and w.lexiunitid=lu.id and unk.dialexpeid in ("+criterium1+")");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=new Integer(results.get(i).toString());
		     }
		    
		    if(isbalanced)
		    {
		    query =s.
		    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where " +
		    		"unk.wordid=w.id and  w.lexiunitid=lu.id and unk.dialexpeid in ("+criterium1+")");
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=totalunk+new Integer(results.get(i).toString());
		     }
		    }
		    
		    // Distinct solved lexical units come from unknownword joined to word and lexiunit.
		    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from unknownword unk, word w, lexiunit lu where " +
			    		"unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalsolved=new Integer(results.get(i).toString());
			     }
			    
			    if(isbalanced)
			    {
			    	query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownpar unk, word w, lexiunit lu where " +
				    		"unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
				     }
			    }
			    
			    // Distinct ill-formed lexical units are read straight from the illformed table
			    // here, unlike the token report, which used a second range.
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from illformed ill, word w, lexiunit lu where " +
			    		"ill.wordid=w.id and w.lexiunitid=lu.id and  dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalill=new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
                 {
			    	query =s.
				    createSQLQuery("select count(distinct(lu.id)) from illformedpar ill, word w, lexiunit lu where " +
				    		"ill.wordid=w.id and w.lexiunitid=lu.id and  dialexpeid in ("+criterium1+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalill=totalill+new Integer(results.get(i).toString());
				     	
				     }
                 }
			   
			    // Distinct unsolved lexical units come from otherword, plus otherwordpar in
			    // balanced mode.
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from otherword o, word w, lexiunit lu where " +
			    		"o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalother=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
                {
			    	query =s.
				    createSQLQuery("select count(distinct(lu.id)) from otherwordpar o, word w, lexiunit lu where " +
				    		"o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalother=totalother+new Integer(results.get(i).toString());
				     	
				     }
			    	
                }
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexp sw, word w, lexiunit lu where " +
			    		"sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");

			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexppar sw, word w, lexiunit lu where " +
			    		" sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid in ("+criterium1+")");
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(i).toString());
			     	
			     }
			    }
			   
			    
			    int genStop=0;
			    
			    // Type-level general stop words. It counts unknown units whose name matches a stop
			    // word and excludes a unit when any of its words is recorded as ill-formed, solved
			    // or a tf*idf stop word in the listed experiments.
			    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where " +
				    " unk.wordid=w.id and w.lexiunitid=lu.id and  unk.dialexpeid in ("+criterium1+")"+ 
				    " and lower(lu.name) in (select lower(word) from  stopwords ) and lu.id not in (select will.lexiunitid " +
				    "from illformed ill, word will where  ill.wordid=will.id and ill.dialexpeid in ("+criterium1+"))"+ 
				    " and lu.id not in (select uw.lexiunitid from unknownword u, word uw where u.wordid=uw.id "+
                   "and u.dialexpeid in ("+criterium1+")) "+
                  " and lu.id not in (select sw.lexiunitid from swbyexp u, word sw "+
                  "where u.wordid=sw.id and u.dialexpeid in ("+criterium1+") )");
				    
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	 genStop=genStop+new Integer(results.get(i).toString());
					     }
					    
                 if(isbalanced)
                 {
                	 query =s.
 				    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where " +
 				    " unk.wordid=w.id and w.lexiunitid=lu.id and  unk.dialexpeid in ("+criterium1+")"+ 
 				    " and lower(lu.name) in (select lower(word) from  stopwords ) and lu.id not in (select will.lexiunitid " +
 				    "from illformed ill, word will  where  ill.wordid=will.id and ill.dialexpeid in ("+criterium1+"))"+ 
 				    " and lu.id not in (select uw.lexiunitid from unknownword u, word uw where u.wordid=uw.id "+
                    "and u.dialexpeid in ("+criterium1+"))"+
                  " and lu.id not in (select sw.lexiunitid from swbyexp u, word sw "+
                  "where u.wordid=sw.id and u.dialexpeid in ("+criterium1+") )");
 				    
 					     results=query.list();
 					    for(int i=0; i<results.size();i++)
 					     {
 					    	 genStop=genStop+new Integer(results.get(i).toString());
 					     }
 					    
                 }
                 
                 // Prints the same layout as the token report, but labelled as word types.
                 System.out.println("Word types experiments [ "+iniExp+"-"+finExp+"]\t Method:"+method);
     		   System.out.println("Training-set: "+trainingdict+"\n");
			   System.out.println("total of word types: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
					   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t General Stop:"+genStop);
			    
			 HibernateUtil.closeSession();
	}
	
	/**
	 * Token-level totals in which every count filters directly on the id range iniExp..finExp, so
	 * no id list is built. It prints its results, calls closeSession, and then calls
	 * printReportLuBatchByExperiments, so the type report always follows the token report.
	 */
	public void printReportBatchByExperiments(Long iniExp, Long finExp, boolean isbalanced)
	{
		String method="";
		Session s=HibernateUtil.beginTransaction();
   		SQLQuery query=null;		
   		   	
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List results=query.addEntity("de",DialExpe.class).list();
		
			// This loop only sets method, which ends as the last configuration's method.
			for (int i=0;i<results.size();i++)
			{
				DialExpe dexp=(DialExpe)results.get(i);
				method=dexp.getMethod();

			}

		   	
			int totalWords=0;
			int totalunk=0;
			int totalsolved=0;
			int totalill=0;
			int totalother=0;
			int totalstop=0;
			int trainingdict=0;
			
			query =s.
		createSQLQuery("select count(*) from dialtfbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 trainingdict=trainingdict+new Integer(results.get(i).toString());
		     }
		    
		    // The total-word counts run only while NUMRUNS is 0, as in the other reports.
		    if(NUMRUNS==0)
		    {
		     query =s.
		    createSQLQuery("select count(*) from word w where  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid >= :ini and dialexpeid <= :fin)");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalWords=new Integer(results.get(i).toString());
		     }
		     
		    
		    if(isbalanced)
		    {
			     query =s.
			    createSQLQuery("select count(*) from parword w where   paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid >= :ini and dialexpeid <= :fin)");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalWords=totalWords+new Integer(results.get(i).toString());
			     }
		    }
		    }
		     
		    // Each later block follows one pattern: count the utterance table over the range,
		    // then, when isbalanced is true, add the paraphrase table's count.
		    query =s.
		    createSQLQuery("select count(*) from unknownbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=new Integer(results.get(i).toString());
		     }
		    
		    if(isbalanced)
		    {
			     query =s.
			    createSQLQuery("select count(*) from unknownparbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalunk=totalunk+new Integer(results.get(i).toString());
			     }
		    }
		    query =s.
			    createSQLQuery("select count(*) from unknownword where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalsolved=new Integer(results.get(i).toString());
			     }
			    
			    if(isbalanced)
			    {
				     query =s.
				    createSQLQuery("select count(*) from unknownpar where dialexpeid >= :ini and dialexpeid <= :fin");
				    query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
				     }
			    }
			    
			    query =s.
			    createSQLQuery("select count(*) from illformed where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalill=new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
                 {
			    	 query =s.
					    createSQLQuery("select count(*) from illformedpar where dialexpeid >= :ini and dialexpeid <= :fin");
					    query.setLong("ini",iniExp);
					   	query.setLong("fin",finExp);
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	 totalill=totalill+new Integer(results.get(i).toString());
					     	
					     }
                 }
			   
			    query =s.
			    createSQLQuery("select count(*) from otherword where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalother=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
                {
			    	query =s.
				    createSQLQuery("select count(*) from otherwordpar where dialexpeid >= :ini and dialexpeid <= :fin");
				    query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalother=totalother+new Integer(results.get(i).toString());
				     	
				     }
			    	
                }
			    
			    query =s.
			    createSQLQuery("select count(*) from swbyexp where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    query =s.
			    createSQLQuery("select count(*) from swbyexppar where dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(i).toString());
			     	
			     }
			    }
			   
			    
			    int genStop=0;
			    
			    // Each named parameter appears several times in this SQL, and Hibernate binds a
			    // named parameter at every place it occurs, so one setLong per name covers all the
			    // subqueries.
			    query =s.
					createSQLQuery("select count(unk.wordid) from unknownbyexp unk, word w, lexiunit lu where "+
						" unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
						" unk.dialexpeid >= :ini and unk.dialexpeid <= :fin and lower(lu.name) in (select lower(word) "+
						"from  stopwords ) and w.id not in (select ill.wordid from illformed ill where  ill.dialexpeid >= :ini "+
						"and ill.dialexpeid <= :fin) and w.id not in (select u.wordid from unknownword u where u.dialexpeid>= :ini and"+ 
                  " u.dialexpeid<=:fin) and w.id not in  (select u.wordid from swbyexp u where u.dialexpeid>= :ini and u.dialexpeid<=:fin )");
					     query.setLong("ini",iniExp);
						   	query.setLong("fin",finExp);
						     results=query.list();
						    for(int i=0; i<results.size();i++)
						     {
						    	genStop=genStop+new Integer(results.get(i).toString());
						     }
					    
                 if(isbalanced)
                   {
                	 query =s.
 					createSQLQuery("select count(unk.wordid) from unknownparbyexp unk, word w, lexiunit lu where "+
 					" unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
 					" unk.dialexpeid >= :ini and unk.dialexpeid <= :fin and lower(lu.name) in (select lower(word) "+
 					"from  stopwords ) and w.id not in (select ill.wordid from illformedpar ill where  ill.dialexpeid >= :ini "+
 					"and ill.dialexpeid <= :fin) and w.id not in (select u.wordid from unknownpar u where u.dialexpeid>= :ini and"+ 
 					" u.dialexpeid<=:fin) and w.id not in " +
 					"(select u.wordid from swbyexppar u where u.dialexpeid>= :ini and u.dialexpeid<=:fin )");
 						query.setLong("ini",iniExp);
 						query.setLong("fin",finExp);
 						results=query.list();
 						for(int i=0; i<results.size();i++)
 						    {
 						    genStop=genStop+new Integer(results.get(i).toString());
 						    }
					    
                   }
			           
		   
		   System.out.println("Analyzing experiments [ "+iniExp+"-"+finExp+"]\t Method:"+method);
		   System.out.println("Training-set: "+trainingdict+"\n");
		   System.out.println("total of words: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
				   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t general stop words: "+genStop);
	    	HibernateUtil.closeSession();
	    	
		    // The type report opens its own session; this call comes after closeSession here.
		    printReportLuBatchByExperiments(iniExp, finExp, isbalanced);
	}
	
	
	
	/**
	 * Word-type counterpart of the batch report. It counts distinct lexical unit ids over the
	 * whole id range for each category and prints them under the word types heading.
	 */
	public void printReportLuBatchByExperiments(Long iniExp, Long finExp, boolean isbalanced)
	{	
		String method="";
	Session s=HibernateUtil.beginTransaction();
		SQLQuery query=null;		
		   	
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List results=query.addEntity("de",DialExpe.class).list();
		
			for (int i=0;i<results.size();i++)
			{
				DialExpe dexp=(DialExpe)results.get(i);
				method=dexp.getMethod();
			}

		   	
			int totalWords=0;
			int totalunk=0;
			int totalsolved=0;
			int totalill=0;
			int totalother=0;
			int totalstop=0;
			int trainingdict=0;
			
			query =s.
		createSQLQuery("select count(distinct(unk.lexiunitid)) from dialtfbyexp unk where unk.dialexpeid >= :ini and unk.dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 trainingdict=trainingdict+new Integer(results.get(i).toString());
		     }
		    
		    // The count of distinct lexical units across the range's utterances, plus paraphrases
		    // when balanced, is gated by NUMRUNS like the other reports.
		    if(NUMRUNS==0)
		    {
		     query =s.
		    createSQLQuery("select count(distinct(lu.id)) from word w, lexiunit lu where  w.lexiunitid=lu.id and  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid >= :ini and dialexpeid <= :fin)");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalWords=new Integer(results.get(i).toString());
		     }
		   
		    if(isbalanced)
		    {
			     query =s.
			    createSQLQuery("select count(distinct(lu.id)) from parword w, lexiunit lu where  w.lexiunitid=lu.id and    paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid >= :ini and dialexpeid <= :fin)");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalWords=totalWords+new Integer(results.get(i).toString());
			     }
		    }
		    }
		     
		    query =s.
		    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where  " +
		    		"unk.wordid=w.id and w.lexiunitid=lu.id and unk.dialexpeid >= :ini and unk.dialexpeid <= :fin");
		    query.setLong("ini",iniExp);
		   	query.setLong("fin",finExp);
		     results=query.list();
		    for(int i=0; i<results.size();i++)
		     {
		    	 totalunk=new Integer(results.get(i).toString());
		     }
		    
		    if(isbalanced)
		    {
			     query =s.
			    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where" +
			    		" unk.wordid=w.id and  w.lexiunitid=lu.id and unk.dialexpeid >= :ini and unk.dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalunk=totalunk+new Integer(results.get(i).toString());
			     }
		    }
		    
		    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from unknownword unk, word w, lexiunit lu where " +
			    		"unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalsolved=new Integer(results.get(i).toString());
			     }
			    
			    if(isbalanced)
			    {
				     query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownpar unk, word w, lexiunit lu where " +
				    		"unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");
				    query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
				     }
			    }
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from illformed ill, word w, lexiunit lu where " +
			    		"ill.wordid=w.id and w.lexiunitid=lu.id and  dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalill=new Integer(results.get(i).toString());
			     	
			     }
			    
			    
			    if(isbalanced)
                 {
                      query =s.
				      createSQLQuery("select count(distinct(lu.id)) from illformedpar ill, word w, lexiunit lu where" +
				        " ill.wordid=w.id and w.lexiunitid=lu.id and  dialexpeid >= :ini and dialexpeid <= :fin");
				     query.setLong("ini",iniExp);
				    	query.setLong("fin",finExp);
				      results=query.list();
				     for(int i=0; i<results.size();i++)
				      {
				    	 totalill=totalill+new Integer(results.get(i).toString());
				     	
				      }
                 }
			   
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from otherword o, word w, lexiunit lu where " +
			    		"o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalother=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
                {
				    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from otherwordpar o, word w, lexiunit lu where" +
				    		" o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");
				    query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
				     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 totalother=totalother+new Integer(results.get(i).toString());
				     	
				     }
			    	
                }
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexp sw, word w, lexiunit lu where " +
			    		"sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");

			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	 totalstop=new Integer(results.get(i).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexppar sw, word w, lexiunit lu where " +
			    		" sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid >= :ini and dialexpeid <= :fin");
			    query.setLong("ini",iniExp);
			   	query.setLong("fin",finExp);
			     results=query.list();
			    for(int i=0; i<results.size();i++)
			     {
			    	totalstop=totalstop+new Integer(results.get(i).toString());
			     	
			     }
			    }
			    
			    int genStop=0;
			    
			    // General stop types over the range: unknown units named like a stop word,
			    // excluding units that have an ill-formed, solved or tf*idf stop word in the same
			    // range.
			    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where " +
				    " unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
                    " unk.dialexpeid >= :ini and unk.dialexpeid <= :fin and lower(lu.name) in (select lower(word) from  stopwords ) "+
                    "and lu.id not in (select will.lexiunitid from illformed ill, word will where "+ 
                    " ill.wordid=will.id and ill.dialexpeid >= :ini and ill.dialexpeid <= :fin) "+
                    "and lu.id not in (select uw.lexiunitid from unknownword u, word uw where "+
                   "u.wordid=uw.id and u.dialexpeid>= :ini and  u.dialexpeid<=:fin) "+
                  "and lu.id not in (select sw.lexiunitid from swbyexp u, word sw where "+
                  "u.wordid=sw.id and u.dialexpeid>= :ini and u.dialexpeid<=:fin )");
				     query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	genStop=genStop+new Integer(results.get(i).toString());
					     }
					    
                if(isbalanced)
                  {
                	query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where " +
				    " unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
                    " unk.dialexpeid >= :ini and unk.dialexpeid <= :fin and lower(lu.name) in (select lower(word) from  stopwords ) "+
                    "and lu.id not in (select will.lexiunitid from illformed ill, word will  where "+ 
                    " ill.wordid=will.id and ill.dialexpeid >= :ini and ill.dialexpeid <= :fin) "+
                    "and lu.id not in (select uw.lexiunitid from unknownword u, word uw where "+
                   "u.wordid=uw.id and u.dialexpeid>= :ini and u.dialexpeid<=:fin) "+
                  "and lu.id not in (select sw.lexiunitid from swbyexp u, word sw where "+
                  "u.wordid=sw.id and u.dialexpeid>= :ini and u.dialexpeid<=:fin )");
				     query.setLong("ini",iniExp);
				   	query.setLong("fin",finExp);
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	genStop=genStop+new Integer(results.get(i).toString());
					     }
					    
                  }
                 
		   
		   System.out.println("Word types experiments [ "+iniExp+"-"+finExp+"]\t Method:"+method);
		   System.out.println("Training-set: "+trainingdict+"\n");
		   System.out.println("total of word types: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
				   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t General Stop:"+genStop);
	    	HibernateUtil.closeSession();
	    	
	}
	
	
	/**
	 * Prints one token-level block per experiment, with one experiment chosen per configuration in
	 * the id range. Each block filters its counts on that single experiment id. After closing the
	 * session, it calls printReportLuByExpAndDial to print the type-level blocks.
	 */
	public void printReportWordsByExpAndDial(Long iniExp, Long finExp, boolean isbalanced )
	{
		String method="";
		
   		Session s=HibernateUtil.beginTransaction();
   		SQLQuery query=null;
   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
	query.setLong("ini",iniExp);
	query.setLong("fin",finExp);
	List result=query.addEntity("de",DialExpe.class).list();
	for(int k=0; k<result.size();k++)
	{
    DialExpe dexp=(DialExpe)result.get(k);
    method=dexp.getMethod();
    
    // The counters are declared inside the loop, so each experiment's block starts from zero and
    // totals do not carry over to the next block.
    int totalWords=0;
	int totalunk=0;
	int totalstop=0;
	int totalsolved=0;
	int totalill=0;
	int totalother=0;
	int trainingdict=0;
    
		
    query =s.
	createSQLQuery("select count(*) from dialtfbyexp where dialexpeid = :dexp ");
    query.setLong("dexp",dexp.getId());
     List results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 trainingdict=trainingdict+new Integer(results.get(i).toString());
     	 
     }

    // The total-word counts run only while NUMRUNS is 0; otherwise each block prints 0 words.
    if(NUMRUNS==0)
		    {
    query  =s.createSQLQuery("select count(*) from word w where  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid = :dexp)");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalWords=totalWords+new Integer(results.get(i).toString());
     	 
     }
     
    
    if(isbalanced)
    {
	     query  =s.createSQLQuery("select count(*) from parword w where  paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid = :dexp) ");
	     query.setLong("dexp",dexp.getId());
	     results=query.list();
	    for(int i=0; i<results.size();i++)
	     {
	    	 totalWords=totalWords+new Integer(results.get(i).toString());
	     	 
	     }
    }
    }
     
    
    query =s.
    createSQLQuery("select count(*) from unknownbyexp where dialexpeid = :dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalunk=totalunk+new Integer(results.get(i).toString());
     	 
     }
    
    if(isbalanced)
    {
    query =s.
    createSQLQuery("select count(*) from unknownparbyexp where dialexpeid = :dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalunk=totalunk+new Integer(results.get(i).toString());
     	 
     }
     
    }
    
    query =s.
    createSQLQuery("select count(*) from unknownword where dialexpeid = :dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
     	 
     }
    
    if(isbalanced)
    {
	    query =s.
	    createSQLQuery("select count(*) from unknownpar where dialexpeid = :dexp");
	    query.setLong("dexp",dexp.getId());
	     results=query.list();
	    for(int i=0; i<results.size();i++)
	     {
	    	 totalsolved=totalsolved+new Integer(results.get(i).toString());
	     	 
	     }
	    
    }
    
    query =s.
    createSQLQuery("select count(*) from illformed where dialexpeid = :dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalill=totalill+new Integer(results.get(i).toString());
     	
     }
    
    if(isbalanced)
    {
	    query =s.
	    createSQLQuery("select count(*) from illformedpar where dialexpeid = :dexp");
	    query.setLong("dexp",dexp.getId());
	     results=query.list();
	    for(int i=0; i<results.size();i++)
	     {
	    	 totalill=totalill+new Integer(results.get(i).toString());
	     	
	     }
	    
    }
   
    query =s.
    createSQLQuery("select count(*) from otherword where dialexpeid = :dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalother=totalother+new Integer(results.get(i).toString());
     	
     }
    
    
    if(isbalanced)
    {
	    query =s.
	    createSQLQuery("select count(*) from otherwordpar where dialexpeid = :dexp");
	    query.setLong("dexp",dexp.getId());
	     results=query.list();
	    for(int i=0; i<results.size();i++)
	     {
	    	 totalother=totalother+new Integer(results.get(i).toString());
	     	
	     }
	    
    }
    
    
    query =s.
    createSQLQuery("select count(*) from swbyexp where dialexpeid =:dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalstop=totalstop+new Integer(results.get(i).toString());
     	
     }
    
    if(isbalanced)
    {
    query =s.
    createSQLQuery("select count(*) from swbyexppar where dialexpeid =:dexp");
    query.setLong("dexp",dexp.getId());
     results=query.list();
    for(int i=0; i<results.size();i++)
     {
    	 totalstop=totalstop+new Integer(results.get(i).toString());
     	
     }
    
    }
   
    // For this experiment alone, counts unknown tokens that match a stop word and are not recorded
    // as ill-formed, solved or a tf*idf stop word.
    int genStop=0;
    
    query =s.
     createSQLQuery("select count(unk.wordid) from unknownbyexp unk, word w, lexiunit lu where  unk.wordid=w.id "+
    "and w.lexiunitid=lu.id and "+
    " unk.dialexpeid =:dexp and lower(lu.name) in (select lower(word) from  stopwords ) "+
    "and w.id not in (select ill.wordid from illformed ill where  ill.dialexpeid =:dexp) "+
   "and w.id not in (select u.wordid from unknownword u where u.dialexpeid =:dexp) "+
   "and w.id not in  (select u.wordid from swbyexp u where u.dialexpeid =:dexp )");
					     
		    query.setLong("dexp",dexp.getId());
		     results=query.list();
				    for(int i=0; i<results.size();i++)
				     {
				    	 genStop=genStop+new Integer(results.get(i).toString());
				     }
				    
            if(isbalanced)
            {
                query =s.
				createSQLQuery("select count(unk.wordid) from unknownparbyexp unk, word w, lexiunit lu where "+
				" unk.wordid=w.id and w.lexiunitid=lu.id and "+
				" unk.dialexpeid =:dexp and lower(lu.name) in (select lower(word) from  stopwords ) "+  
				"and w.id not in (select ill.wordid from illformedpar ill where  ill.dialexpeid =:dexp) "+
				"and w.id not in (select u.wordid from unknownpar u where u.dialexpeid =:dexp) " +
				"and w.id not in (select u.wordid from swbyexppar u where u.dialexpeid =:dexp )");
						    
					    query.setLong("dexp",dexp.getId());
					     results=query.list();
					    for(int i=0; i<results.size();i++)
					     {
					    	 genStop=genStop+new Integer(results.get(i).toString());
					     }
            }
	   
	   // The heading shows the experiment id together with its configuration's arteid, so the
	   // blocks can be told apart.
	   System.out.println("Analyzing experiments [ "+dexp.getId()+"-"+dexp.getDialConfiguration().getArteId()+"]\t Method:"+method);
	   System.out.println("Training-set: "+trainingdict+"\n");
	   System.out.println("total of words: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
			   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t general stop words: "+genStop);
	}
    	HibernateUtil.closeSession();
    	printReportLuByExpAndDial(iniExp,finExp,isbalanced);
	}
	
	/**
	 * Type-level blocks, one per experiment chosen per configuration. Each counts distinct lexical
	 * unit ids for that experiment alone, adding the paraphrase tables when isbalanced is true.
	 */
	public void printReportLuByExpAndDial(Long iniExp, Long finExp, boolean isbalanced)
	{	
		String method="";
		Session s=HibernateUtil.beginTransaction();
	    SQLQuery query=null;	
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List result=query.addEntity("de",DialExpe.class).list();
			for(int i=0; i<result.size();i++)
			{
		    DialExpe dexp=(DialExpe)result.get(i);
			method=dexp.getMethod();

		   	
			int totalWords=0;
			int totalunk=0;
			int totalsolved=0;
			int totalill=0;
			int totalother=0;
			int totalstop=0;
			int trainingdict=0;
			
			// The training set for this block is the number of distinct lexical units in
			// dialtfbyexp for the experiment.
			query =s.
		createSQLQuery("select count(distinct(unk.lexiunitid)) from dialtfbyexp unk where unk.dialexpeid =:dexp");
		    query.setLong("dexp",dexp.getId());
		     List results=query.list();
		    for(int j=0; j<results.size();j++)
		     {
		    	 trainingdict=trainingdict+new Integer(results.get(j).toString());
		     }
		    
		    if(NUMRUNS==0)
		    {
		     query =s.
		    createSQLQuery("select count(distinct(lu.id)) from word w, lexiunit lu where  w.lexiunitid=lu.id and  utterid in (select origid from inputtrace where origtype='u' and  dialexpeid = :dexp)");
		    query.setLong("dexp",dexp.getId());
		     results=query.list();
		    for(int j=0; j<results.size();j++)
		     {
		    	 totalWords=totalWords+new Integer(results.get(j).toString());
		     }
		     
		   
		    if(isbalanced)
		    {
		     query =s.createSQLQuery("select count(distinct(lu.id)) from parword w, lexiunit lu where  w.lexiunitid=lu.id and    paraphid in (select origid from inputtrace where origtype='p' and  dialexpeid =:dexp)");
		     query.setLong("dexp",dexp.getId());
		     results=query.list();
		    for(int j=0; j<results.size();j++)
		     {
		    	 totalWords=totalWords+new Integer(results.get(j).toString());
		     }
		    }
		    }
		     
		    query =s.
		    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where" +
		    		"  unk.wordid=w.id and w.lexiunitid=lu.id and unk.dialexpeid = :dexp");
		    query.setLong("dexp",dexp.getId());
		     results=query.list();
		    for(int j=0; j<results.size();j++)
		     {
		    	 totalunk=totalunk+new Integer(results.get(j).toString());
		     }
		    
		    if(isbalanced)
		    {
		     query =s.
		    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where" +
		    		" unk.wordid=w.id and  w.lexiunitid=lu.id and unk.dialexpeid = :dexp");
		    query.setLong("dexp",dexp.getId());
		     results=query.list();
		    for(int j=0; j<results.size();j++)
		     {
		    	 totalunk=totalunk+new Integer(results.get(j).toString());
		     }
		     
		    }
		    
		    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from unknownword unk, word w, lexiunit lu where" +
			    		" unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalsolved=totalsolved+new Integer(results.get(j).toString());
			     }
			    
			    if(isbalanced)
			    {
				    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownpar unk, word w, lexiunit lu where " +
				    		"unk.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
				    query.setLong("dexp",dexp.getId());
				     results=query.list();
				    for(int j=0; j<results.size();j++)
				     {
				    	 totalsolved=totalsolved+new Integer(results.get(j).toString());
				     }
			    }
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from illformed ill, word w, lexiunit lu where ill.wordid=w.id " +
			    		"and w.lexiunitid=lu.id and  dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalill=totalill+new Integer(results.get(j).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from illformedpar ill, word w, lexiunit lu where" +
			    		" ill.wordid=w.id and w.lexiunitid=lu.id and  dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalill=totalill+new Integer(results.get(j).toString());
			     	
			     }
			    
			    }
			   
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from otherword o, word w, lexiunit lu where" +
			    		" o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalother=totalother+new Integer(results.get(j).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
				    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from otherwordpar o, word w, lexiunit lu where" +
				    		" o.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
				    query.setLong("dexp",dexp.getId());
				     results=query.list();
				    for(int j=0; j<results.size();j++)
				     {
				    	 totalother=totalother+new Integer(results.get(j).toString());
				     	
				     }
			    	
			    }
			    
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexp sw, word w, lexiunit lu where " +
			    		"sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(j).toString());
			     	
			     }
			    
			    if(isbalanced)
			    {
			    query =s.
			    createSQLQuery("select count(distinct(lu.id)) from swbyexppar sw, word w, lexiunit lu where " +
			    	" sw.wordid=w.id and w.lexiunitid=lu.id and dialexpeid = :dexp");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    for(int j=0; j<results.size();j++)
			     {
			    	 totalstop=totalstop+new Integer(results.get(j).toString());
			     	
			     }
			    }
			    
			    int genStop=0;
			    
			    // General stop types for one experiment: unknown units named like a stop word
			    // whose lexical unit has no ill-formed, solved or tf*idf stop word in the same
			    // experiment.
			    query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownbyexp unk, word w, lexiunit lu where " +
				    " unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
                    " unk.dialexpeid = :dexp and lower(lu.name) in (select lower(word) from  stopwords ) and lu.id not in " +
                    "(select will.lexiunitid from illformed ill, word will where "+ 
                    " ill.wordid=will.id and ill.dialexpeid = :dexp) and lu.id not in "+
                    "(select uw.lexiunitid from unknownword u, word uw where u.wordid=uw.id and u.dialexpeid = :dexp ) "+
                   "and lu.id not in (select sw.lexiunitid from swbyexp u, word sw where"+
                  " u.wordid=sw.id and u.dialexpeid = :dexp )");
					    query.setLong("dexp",dexp.getId());
					    query.setLong("dexp",dexp.getId());
					     results=query.list();
					    for(int j=0; j<results.size();j++)
					     {
					    	genStop=genStop+new Integer(results.get(j).toString());
					     }
					    
                 if(isbalanced)
                  {
                	query =s.
				    createSQLQuery("select count(distinct(lu.id)) from unknownparbyexp unk, word w, lexiunit lu where" +
				    "  unk.wordid=w.id and w.lexiunitid=lu.id and "+ 
                    " unk.dialexpeid = :dexp and lower(lu.name) in (select lower(word) from  stopwords ) and lu.id not in " +
                    "(select will.lexiunitid from illformed ill, word will  where "+ 
                    " ill.wordid=will.id and ill.dialexpeid = :dexp) and lu.id not in "+
                    "(select uw.lexiunitid from unknownword u, word uw where u.wordid=uw.id and u.dialexpeid = :dexp ) "+
                   "and lu.id not in (select sw.lexiunitid from swbyexp u, word sw where"+
                  " u.wordid=sw.id and u.dialexpeid = :dexp )");
				     query.setLong("dexp",dexp.getId());
				     results=query.list();
					    for(int j=0; j<results.size();j++)
					     {
					    	genStop=genStop+new Integer(results.get(j).toString());
					     }
					    
                  }
			           
		   // The heading pairs iniExp with the configuration's arteid for this block.
		   System.out.println("Word types experiments [ "+iniExp+"-"+"-"+dexp.getDialConfiguration().getArteId()+"]\t Method:"+method);
		   System.out.println("Training-set: "+trainingdict+"\n");
		   System.out.println("total of word types: \t"+totalWords+"\n total unknown:\t"+totalunk+"\n solved:\t"+totalsolved+"\n illformed:\t"+
				   totalill+"\n unsolved:\t"+totalother+"\n total tf*idf stop:\t"+totalstop+"\t General Stop:"+genStop);
	    	
	    	
			}
	    	HibernateUtil.closeSession();
	  
	}


	/**
	 * For each experiment chosen per configuration in the id range, prints the configuration's
	 * arteid between rule lines, followed by several word lists. These are the training-set
	 * lexical units, the unsolved words, in balanced mode the unsolved paraphrase words, and the
	 * unsolved words whose lemma is not a source entry in synsetdicts. The MySQL group_concat
	 * function builds each list as one string.
	 */
	public void printUnsolvedAndTrainingWords(Long iniExp, Long finExp,boolean isbalanced)
	{	String method="";
		Session s=HibernateUtil.beginTransaction();
	    SQLQuery query=null;	
	   	query=s.createSQLQuery("select de.* from  dialexpe de  where id>= :ini and id<=:fin group by dialconfid ");
			query.setLong("ini",iniExp);
			query.setLong("fin",finExp);
			List result=query.addEntity("de",DialExpe.class).list();
			for(int i=0; i<result.size();i++)
			{
		    DialExpe dexp=(DialExpe)result.get(i);
			method=dexp.getMethod();
			
			System.out.println("======================================");
			System.out.println(dexp.getDialConfiguration().getArteId());
			System.out.println("=======================================");
		   	
			// Grouping by dialexpeid with a single experiment bound gives at most one row, so
			// get(0) holds the whole list. An empty result prints nothing for this section.
			query =s.
		createSQLQuery("select replace(group_concat(lu.name ORDER BY de.id),',',',') as trainingset  "+
					"from dialtfbyexp de, lexiunit lu where de.lexiunitid=lu.id and dialexpeid = :dexp group by dialexpeid");
		    query.setLong("dexp",dexp.getId());
		     List results=query.list();
		    if(!results.isEmpty())
		     {
			    		try {
					          
			    			// If the encoding conversion fails, the stack trace is printed and
			    			// only this section is skipped.
			    			byte[] retrieveName_b = results.get(0).toString().getBytes("8859_1");
			    			String encName = new String(retrieveName_b, "UTF8");
			    			
			    			System.out.println("trainingset:\n"+encName);
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
			        }
		    
		    System.out.println("===========");
		    
		     // Unsolved words are listed in word position order. The postag join keeps only words
		     // that have a postag row.
		     query =s.createSQLQuery(
		    "select replace(group_concat(lu.name ORDER BY w.position),',',',') as unsolved  from otherword o , " +
		    		"word w, lexiunit lu, postag p where o.wordid=w.id and w.lexiunitid=lu.id and w.postagid=p.id " +
		    		"and dialexpeid = :dexp group by dialexpeid");
		    query.setLong("dexp",dexp.getId());
		     results=query.list();
		    if(!results.isEmpty())
		     {
			    		try {
					          
			    			byte[] retrieveName_b = results.get(0).toString().getBytes("8859_1");
			    			String encName = new String(retrieveName_b, "UTF8");
			    			System.out.println("unsolved:\n"+encName);
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						}
			        }
		    
		    if(isbalanced)
		    {
			     query =s.createSQLQuery(
			    "select replace(group_concat(lu.name ORDER BY w.position),',',',') as unsolved  from otherwordpar o , " +
	    		"parword w, lexiunit lu, postag p where o.wordid=w.id and w.lexiunitid=lu.id and w.postagid=p.id " +
	    		"and dialexpeid = :dexp group by dialexpeid");
			    query.setLong("dexp",dexp.getId());
			     results=query.list();
			    if(!results.isEmpty())
			     {
				     // The paraphrase list is printed as returned, with no byte conversion and no
				     // heading.
				     System.out.println(results.get(0).toString());
			        }
		    }
		    
		    // Lists unsolved words whose lemma name is not a source in synsetdicts. Here the
		    // separator is replaced with a space rather than kept as a comma.
		    query=s.
		    	createSQLQuery("select replace(group_concat(lu.name ORDER BY w.position),',',' ') as notfound "+
		    			"from otherword o , word w, lexiunit lu, lemma le where o.wordid=w.id "+
		    			"and w.lexiunitid=lu.id and lu.lemmaid=le.id"+
		    			" and dialexpeid = :dexp "+
		    			"and le.name not in "+
		    			"(select source from synsetdicts)  "+
		    			"group by dialexpeid");
		    query.setLong("dexp",dexp.getId());
		    results=query.list(); 
		    
		       if(!results.isEmpty())
			     {
				    		try {
						          
				    			byte[] retrieveName_b = results.get(0).toString().getBytes("8859_1");
				    			String encName =new String(retrieveName_b, "UTF8");
				    			
				    			System.out.println("unsolved not found in dictionary:\n"+encName);
							} catch (UnsupportedEncodingException e) {
								
								e.printStackTrace();
							}
				        }
		    
			}
	}

	/**
	 * Entry point that runs printUnsolvedAndTrainingWords for a fixed experiment id range with
	 * isbalanced set to true.
	 */
	public static void main(String[] arg)
	{ DialogueConfMgrImpl dMgr=new DialogueConfMgrImpl();
	  dMgr.printUnsolvedAndTrainingWords(new Long(9867),new Long(9878),true);
	}

}
