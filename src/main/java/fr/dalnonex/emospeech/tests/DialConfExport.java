/*
 * Builds dialogue configuration rows and their goal links through Hibernate from hard-coded data
 * for a fixed set of scenes. main fills a list of goal names and a map of mandatory names for each
 * scene, then hands them to createDialogue. createDialogue finds the two speakers by name and
 * saves the configuration in one transaction. In a second transaction it looks up the named goals
 * and saves one DialogueGoal per goal found. Speakers and goals are only read here, so they must
 * already exist under the exact names passed in, for instance the goals written by GoalExport.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.Speaker;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Class for exporting dialogue configurations to the database
 */
public class DialConfExport {

    /**
     * Persists one DialogueConf and its DialogueGoal links. dialogueid becomes the configuration's
     * ArteId, player and system are speaker names, goalsStr lists the goal names to attach, and
     * mandGoals marks which of them are mandatory.
     */
    public static void createDialogue(String dialogueid, String plantype, String player,
            String system, List<String> goalsStr, HashMap<String, Boolean> mandGoals) {
        // open transaction
        HibernateUtil.beginTransaction();
        System.out.println("creating dialogue" + dialogueid);

        Speaker sysSpeaker = null;
        Speaker usrSpeaker = null;

        Goal goal = null;

        // Dialogue Configurationt1 from database config
        DialogueConf dConf1 = new DialogueConf();
        dConf1.setArteId(dialogueid);
        dConf1.setPlanType(plantype);

        // retrieve speakers from db
        String spkName = player;
        // Both speaker queries below run on the session returned here.
        Session session2 = HibernateUtil.beginTransaction();
        Query query1 = session2.createQuery("from Speaker where name = :spkName");
        query1.setString("spkName", spkName);

        // If several speakers share a name, only the first match is used. With no match the
        // speaker stays null, a message is printed, and the configuration is still saved with that
        // null speaker.
        List speakers = query1.list();
        if (speakers.size() > 0) {
            usrSpeaker = (Speaker) speakers.get(0);
        } else {
            System.out.println("speaker does not exist!");
        }
        dConf1.setUsrSpeaker(usrSpeaker);

        spkName = system;
        Query query2 = session2.createQuery("from Speaker where name = :spkName");
        query2.setString("spkName", spkName);

        speakers = query2.list();
        if (speakers.size() > 0) {
            sysSpeaker = (Speaker) speakers.get(0);
        } else {
            System.out.println("speaker does not exist!");
        }
        dConf1.setSysSpeaker(sysSpeaker);

        // save config before setting goals
        HibernateUtil.getSession().save(dConf1);
        // The configuration is committed before any goal is attached, so it is already persistent
        // when the DialogueGoal rows saved in the next transaction reference it.
        HibernateUtil.commitTransaction();

        // refetch the goals by name
        session2 = HibernateUtil.beginTransaction();

        // A name with no matching Goal row is skipped without a message, so a misspelt name yields
        // no link. Because this is an IN test, a name repeated in goalsStr still matches its Goal
        // only once.
        Query query31 = session2.createQuery("from Goal where name in (:goalNames)");
        query31.setParameterList("goalNames", goalsStr);

        List retrievedGoals = query31.list();

        List<DialogueGoal> goals = new ArrayList<DialogueGoal>();
        // Counter for each link's ArteId: the first goal returned gets "G1", the second "G2", and
        // so on. The query has no ordering clause, so the numbering follows the order in which
        // rows come back, not the order of goalsStr.
        int i = 1;
        for (Object goalObj : retrievedGoals) {
            goal = (Goal) goalObj;
            DialogueGoal dialGoals = new DialogueGoal();
            dialGoals.setGoal(goal);
            dialGoals.setArteId("G" + i++);
            dialGoals.setConfig(dConf1);
            // Only key presence is checked. Any name present in mandGoals is marked mandatory
            // whatever its Boolean value.
            if (mandGoals.containsKey(goal.getName())) {
                dialGoals.setIsMand(true);
            } else {
                dialGoals.setIsMand(false);
            }
            HibernateUtil.getSession().save(dialGoals);
            goals.add(dialGoals);
        }

        // This attaches the in-memory list to the configuration inside the second transaction;
        // each link was already saved individually in the loop.
        dConf1.setGoals(goals);
        HibernateUtil.commitTransaction();
        // Each call opens, commits and closes its own transactions, so configurations from earlier
        // calls stay committed if a later call fails.
        HibernateUtil.closeSession();
    }

    /**
     * Creates the fixed set of dialogue configurations one after another. Only
     * UnsupportedEncodingException from the name conversion is caught and logged; any other
     * exception ends main at the call that raised it.
     */
    public static void main(String[] args) {

        try {
            System.out.println("creating Hibernate config");

            // dialogue 1
            HashMap<String, Boolean> mGoals = new HashMap<String, Boolean>();

            List<String> goals = new ArrayList<String>();

            goals.add("find_address");
            mGoals.put("find_address", true);

            createDialogue("00_dialogueLucas", "1", "Ben", "Lucas", goals, mGoals);

            // dialogue 2
            goals = new ArrayList<String>();
            // The mandatory map is reused across calls, so it is cleared before each dialogue;
            // otherwise names flagged for an earlier dialogue would be flagged again wherever the
            // same name reappears.
            mGoals.clear();

            goals.add("first_step");
            mGoals.put("first_step", true);

            createDialogue("01_dialogueDirecteur", "2", "Lucas", "M.Jasper", goals, mGoals);

            // dialogue
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("find_plans");
            mGoals.put("find_plans", true);

            goals.add("inform_job");
            goals.add("studies_job");
            goals.add("staff_job");
            goals.add("security_policies");

            // Only "find_plans" is mandatory; the other four names are attached as optional goals.
            createDialogue("02_dialogueSamir", "2", "Julie", "Samir", goals, mGoals);

            // dialogue
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("next_step");
            mGoals.put("next_step", true);

            goals.add("studies_enterprise");
            goals.add("staff_enterprise");

            createDialogue("02_dialogueSamir2", "2", "Julie", "Samir", goals, mGoals);

            // dialogue
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("manufacturing_reqs");
            mGoals.put("manufacturing_reqs", true);

            goals.add("find_mold");
            mGoals.put("find_mold", true);
            // reinterpret the name's UTF-8 bytes as ISO-8859-1
            String notEmptyValue = "Mélissa";
            // Both this call and the String constructor take charset names and can throw
            // UnsupportedEncodingException, which is why main catches that exception.
            byte[] valueBytes = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(valueBytes, "8859_1");
            // notEmptyValue holds the converted name, not the literal. It is passed as the system
            // speaker here and in the next three calls, so all four look up the same Speaker name.
            createDialogue("03_dialogueMelissa000", "2", "Lucas", notEmptyValue, goals, mGoals);

            // DIALOGUE 1
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("inform_recycling");
            mGoals.put("inform_recycling", true);

            createDialogue("03_dialogueMelissa001", "2", "Lucas", notEmptyValue, goals, mGoals);

            // DIALOGUE 2
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("next_step");
            mGoals.put("next_step", true);

            createDialogue("03_dialogueMelissa002", "2", "Lucas", notEmptyValue, goals, mGoals);

            // DIALOGUE 3
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("request_machine");
            mGoals.put("request_machine", true);

            goals.add("inform_engine");
            mGoals.put("inform_engine", true);

            // Every plan type is passed as a string, and createDialogue stores it unchanged.
            createDialogue("03_dialogueMelissa003", "3", "Lucas", notEmptyValue, goals, mGoals);

            // DIALOGUE
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("inform_job");
            mGoals.put("inform_job", true);

            goals.add("inform_material_space");
            mGoals.put("inform_material_space", true);

            goals.add("todo_failure");
            goals.add("request_help_material");

            createDialogue("04_dialoguePreparateur000", "4", "Julie", "Preparateur1", goals,
                    mGoals);

            // DIALOGUE
            goals = new ArrayList<String>();
            // Clearing matters here: "inform_job" was mandatory in the previous dialogue but is
            // optional in this one.
            mGoals.clear();

            goals.add("quality_control");
            mGoals.put("quality_control", true);

            goals.add("inform_job");

            createDialogue("05_dialogueSerge000", "2", "Ben", "Serge", goals, mGoals);

            // DIALOGUE 2
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("next_step");
            mGoals.put("next_step", true);

            goals.add("todo_irreparable");

            createDialogue("05_dialogueSerge001", "2", "Ben", "Serge", goals, mGoals);

            // DIALOGUE
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("informer_elcomps");
            mGoals.put("informer_elcomps", true);

            goals.add("informer_decoration");

            createDialogue("05_dialogueSophia000", "2", "Julie", "Sophia", goals, mGoals);

            // DIALOGUE
            goals = new ArrayList<String>();
            mGoals.clear();

            goals.add("informer_end_manufacturing");
            mGoals.put("informer_end_manufacturing", true);

            goals.add("informer_conditioner");
            mGoals.put("informer_conditioner", true);

            createDialogue("05_dialogueSophia001", "2", "Lucas", "Sophia", goals, mGoals);

            // Prints once every call has returned without an exception; it does not reflect
            // speaker or goal lookups that found nothing.
            System.out.println("transaction successful!!!");

        } catch (UnsupportedEncodingException ex) {
            // Logged with no message of its own; only the exception is recorded.
            Logger.getLogger(DialConfExport.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
