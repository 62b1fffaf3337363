/*
 * Hibernate-backed manager for DialogueGoal rows. It finds rows by id or by configuration and
 * goal, lists all rows, saves and deletes rows, and builds a keyword-to-goal-name map for one
 * configuration. Each method starts its work with HibernateUtil.beginTransaction and ends it with
 * closeSession; only save and remove commit before closing.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class DialogueGoalMgrImpl extends GenericManagerImpl<DialogueGoal, Long> implements DialogueGoalMgr {

  /**
   * Returns the row matching both dialconfid and goalid, or null when none does. The table's
   * unique constraint on that pair allows at most one match, so taking the first result loses
   * nothing.
   */
  public DialogueGoal exist(Long dialconfId, Long goalId) {
    Session session = HibernateUtil.beginTransaction();
    Query query = session.createQuery("from DialogueGoal where dialconfid = :dConf and goalid = :goal");
    query.setLong("dConf", dialconfId);
    query.setLong("goal", goalId);

    List dialConfs = query.list();
    Iterator iterator = dialConfs.iterator();
    if (iterator.hasNext()) {
      Object dConfObj = iterator.next();
      DialogueGoal dConf = (DialogueGoal) dConfObj;
      HibernateUtil.closeSession();
      return dConf;
    }
    HibernateUtil.closeSession();
    return null;
  }

  /**
   * True when a row with this id is stored; save uses the answer to choose between update and
   * insert.
   */
  public boolean exists(Long dialGoalId) {
    Session session = HibernateUtil.beginTransaction();
    Query query = session.createQuery("from DialogueGoal where id = :dgId ");
    query.setLong("dgId", dialGoalId);
    List dgoals = query.list();
    
    if (dgoals.isEmpty()) {
      HibernateUtil.closeSession();
      return false;
    }
    HibernateUtil.closeSession();
    return true;
  }
  
  /**
   * Maps each keyword of the configuration's goals to that goal's name. For every DialogueGoal it
   * queries the KeywordsByDialGoal rows and adds up to three keys per lexical unit: its encoding
   * name, the UtteranceFeatures.unAccent form when that differs, and its lemma's encoding name
   * when that differs. Later puts overwrite earlier ones. For example, if a unit belongs to goal A
   * and then to goal B, the map holds B.
   */
  public HashMap<String, String> getKeywordsbyGoalsMap(DialogueConf dConf) {
    HashMap<String, String> kwMap = new HashMap<String, String>();
    List<DialogueGoal> dGoals = dConf.getGoals();
    Session session = HibernateUtil.beginTransaction();

    for (DialogueGoal dgoal : dGoals) {
      String gName = dgoal.getGoal().getName();
      // Retrieve goal keywords from the database
      Query query = session.createQuery("from KeywordsByDialGoal where dialgoal.id = :dgoal ");
      query.setLong("dgoal", dgoal.getId());
      List lexUnits = query.list();
      for (Object kwObj : lexUnits) {
        // An ESException skips only the rest of that unit. Keys put before the failure stay in the
        // map and the loop continues.
        try {
          String lexUnit = ((KeywordsByDialGoal) kwObj).getLexicalUnit().getEncodingName();
          kwMap.put(lexUnit, gName);

          if (!lexUnit.equals(UtteranceFeatures.unAccent(lexUnit)))
            kwMap.put(UtteranceFeatures.unAccent(lexUnit), gName);

          // The lemma
          if (!lexUnit.equals(((KeywordsByDialGoal) kwObj).getLexicalUnit().getLemma().getEncodingName()))
            kwMap.put(((KeywordsByDialGoal) kwObj).getLexicalUnit().getLemma().getEncodingName(), gName);
        }
        catch (ESException ex) {// Error while encoding string
        }
      }
    }

    HibernateUtil.closeSession();
    return kwMap;
  }

  public List<DialogueGoal> getAll() throws ESException {
    Session session = HibernateUtil.beginTransaction();
    List<DialogueGoal> goals = new ArrayList<DialogueGoal>();

    Query query = session.createQuery("from DialogueGoal ");
    List objGoals = query.list();
    
    for(Object g : objGoals) {
      DialogueGoal goal = (DialogueGoal)g;
      HibernateUtil.closeSession();
      goals.add(goal);
    }
    HibernateUtil.closeSession();
    return goals;
  }

  /**
   * Returns the goal with this id, or null when none exists; remove relies on that null to do
   * nothing.
   */
  public DialogueGoal get(Long id) throws ESException {
    Session session = HibernateUtil.beginTransaction();
    DialogueGoal dGoal;
    Query query = session.createQuery("from DialogueGoal where id = :goalId ");
    query.setLong("goalId", id);
    List goals = query.list();
    Iterator iterator = goals.iterator();
    if (iterator.hasNext()) {
      Object goal = iterator.next();
      dGoal = (DialogueGoal) goal;
      HibernateUtil.closeSession();
      return dGoal;
    }
    HibernateUtil.closeSession();
    return null;
  }

  /**
   * A null id means a new goal, which is saved at once. Otherwise exists checks the table, and the
   * goal is updated if it is stored or saved if it is not. In every case the same instance is
   * returned, and after a save of a new goal it carries the generated id.
   */
  public DialogueGoal save(DialogueGoal goal) throws ESException {
    boolean goalExists = true;
    Session session = null;
    if (goal.getId() == null) {// no id yet: save as a new dialogue goal
      session = HibernateUtil.beginTransaction();
      session.save(goal);
      HibernateUtil.commitTransaction();
      HibernateUtil.closeSession();
      return goal;
    }
    // otherwise update it if already stored, else save it
    else if (this.exists(goal.getId().longValue()) == goalExists) {
      session = HibernateUtil.beginTransaction();
      session.update(goal);
    }
    else {
      session = HibernateUtil.beginTransaction();
      session.save(goal);
    }
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();
    return goal;
  }

  public void remove(Long goalId) throws ESException {
    DialogueGoal goal = get(goalId);
    if (goal == null) {
      return;
    }
    Session session = HibernateUtil.beginTransaction();
    session.delete(goal);
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();
  }

  /**
   * Manual check: loads configuration id 3 through DialogueConfMgrImpl and prints each keyword
   * with its goal name.
   */
  public static void main(String[] args) {
    DialogueConfMgrImpl dConfMgr = new DialogueConfMgrImpl();
    DialogueConf dconf = dConfMgr.get(new Long(3));
    
    DialogueGoalMgrImpl dGoalMgr = new DialogueGoalMgrImpl();
    HashMap<String, String> kwMap = dGoalMgr.getKeywordsbyGoalsMap(dconf);
    
    for(String key : kwMap.keySet()) {
      System.out.println("key: "+key+" value: "+kwMap.get(key));
    }
  }
  
}
