/*
 * Hibernate-backed manager for Goal records, using the same session pattern as EmployeeMgrImpl:
 * open with beginTransaction, query or write, commit for writes, then closeSession. Besides the
 * CRUD operations it can look up a goal by name. It can also list goals that have no row in
 * dialgoal, using a native SQL join.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class GoalMgrImpl extends GenericManagerImpl<Goal, Long > implements GoalMgr{

    /**
     * Returns the first Goal whose name equals goalName, or null. Unlike the Employee name lookup,
     * the name is not re-encoded.
     */
    public Goal exist(String goalName){

        Session session = HibernateUtil.beginTransaction();
        session = HibernateUtil.beginTransaction();

        Query query = session.createQuery("from Goal where name = :goalid");
        query.setString("goalid", goalName);
        List dialConfs = query.list();
        Iterator iterator = dialConfs.iterator();
        // Only the first match is returned when several goals share the name.
        if (iterator.hasNext()) {
            Object dConfObj = iterator.next();
            Goal goal = (Goal) dConfObj;
            HibernateUtil.closeSession();
            return goal;
        }
        HibernateUtil.closeSession();
        return null;
    }

    @Override
    public boolean exists(Long goalId) {

         Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from Goal where id = :gId ");
        query.setLong("gId", goalId);
        List goals = query.list();
        if (goals.isEmpty()) {
            HibernateUtil.closeSession();
            return false;
        }
        HibernateUtil.closeSession();
        return true;
    }
    
    @Override
    public List<Goal> getAll()throws ESException {

        Session session = HibernateUtil.beginTransaction();
        List<Goal> goals = new ArrayList<Goal>();
        Query query = session.createQuery("from Goal ");
        List objGoals = query.list();
        for (Object g : objGoals) {
            Goal goal = (Goal) g;

            HibernateUtil.closeSession();
            goals.add(goal);
        }
        HibernateUtil.closeSession();
        return goals ;
    }

    /**
     * A left outer join keeps every goal, and goals with no dialgoal row get a null dg.goalid. The
     * single-argument isnull filter keeps only those. For example, with goals 1, 2 and 3 and
     * dialgoal rows only for goal 2, the result is goals 1 and 3.
     */
    public List<Goal> getNotAssignedGoals() throws ESException{
        Session session = HibernateUtil.beginTransaction();
        List<Goal> goals = new ArrayList<Goal>();
      
        SQLQuery query = session.createSQLQuery
                ("select g.* from goal g left outer join dialgoal dg on g.id = dg.goalid where isnull(dg.goalid)");
        // addEntity maps the g.* columns onto Goal objects under the alias g, so the list holds
        // entities, not raw rows.
        List retGoals = query.addEntity("g", Goal.class).list();
        for (Object goalObj : retGoals) {
           goals.add((Goal) goalObj);
        }
        HibernateUtil.closeSession();
        return goals;
    }
    
    @Override
    public Goal get(Long id) throws ESException{
        Session session = HibernateUtil.beginTransaction();
        Query query = session.createQuery("from Goal where id = :goalId ");
        query.setLong("goalId", id);

        List goals = query.list();
        Iterator iterator = goals.iterator();
        if (iterator.hasNext()) {
            Object goal = iterator.next();
            Goal dGoal = (Goal) goal;
            HibernateUtil.closeSession();
            return dGoal;
        }
        HibernateUtil.closeSession();
        return null;
    }

    @Override
    public Goal save(Goal goal)throws ESException {
        Session session = null;

        if (goal.getId() == null) {
            session = HibernateUtil.beginTransaction();

            session.save(goal);
            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
            return goal;
        }
        if (this.exists(goal.getId())) {
            session = HibernateUtil.beginTransaction();
            session.update(goal);
        } else {
            session = HibernateUtil.beginTransaction();
            session.save(goal);
        }

        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        return goal;
    }

    @Override
    public void remove(Long goalId)throws ESException{
        Goal goal= this.get(goalId);
        Session session = HibernateUtil.beginTransaction();
        session.delete(goal);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
    }
}
