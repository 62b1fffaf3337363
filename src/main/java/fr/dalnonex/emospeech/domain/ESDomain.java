/*
 * Builds a dialogue domain whose top plan asks for a task and announces it, then loops on a "do
 * more?" question. A yes answer asks for a new topic and a no answer quits. initializeAttributes
 * fills the value list for each attribute type. initializeTasks relies on those lists to build the
 * plans and register them in taskMap and keyMap, then derives question types and task relevance
 * from the plans.
 */
package fr.dalnonex.emospeech.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.mitre.dm.qud.domain.Plan;
import org.mitre.midiki.impl.mitre.AttributeImpl;
import org.mitre.midiki.impl.mitre.ContractImpl;
import org.mitre.midiki.state.Contract;

public class ESDomain extends DomainCell {
  private static Logger logger =
    Logger.getLogger("org.mitre.dm.qud.domain.diagnosis.diagnosis_domain");

  /**
   * Each key is a type name used as the second AttributeImpl argument below. "domore" accepts yes
   * or no as well as every task value.
   */
  protected void initializeAttributes() {
    
    ArrayList<String> val = new ArrayList<String>();
    val.add("find_plans");
    val.add("about_concepteur_produit");
    val.add("studies_concepteur_produit");
    val.add("type_staff_concepteur_produit");
    val.add("type_staff_enterprise");
    val.add("strudies_enterprise");
    val.add("next_action");    
    attributeMap.put("task",val);

    val = new ArrayList<String>();
    val.add("yes");
    val.add("no");
    attributeMap.put("yesno",val);

    val = new ArrayList<String>();
    val.add("yes");
    val.add("no");
    val.add("find_plans");
    val.add("about_concepteur_produit");
    val.add("studies_concepteur_produit");
    val.add("type_staff_concepteur_produit");
    val.add("type_staff_enterprise");
    val.add("strudies_enterprise");
    val.add("next_action");    
    attributeMap.put("domore",val);

    initializedAttributes = true;
  }

    /**
     * Contract with the single "domore" question, typed by the "domore" value list.
     */
    protected static Contract taskContinue() {
    ContractImpl top = new ContractImpl("continueConv");

    top.addAttribute(new AttributeImpl("domore", "domore", null));

    return (Contract) top;
  }

  protected static Contract taskTopic() {
    ContractImpl top = new ContractImpl("topic");

    top.addAttribute(new AttributeImpl("topic", "task", null));

    return (Contract) top;
  }

  /**
   * "task" and "end" draw their values from the "task" and "yesno" lists. mGoals and allGoals have
   * no type and only receive values through the top plan's bindings.
   */
  protected static Contract taskTop() {

    ContractImpl top = new ContractImpl("dialogue");

    top.addAttribute(new AttributeImpl("task", "task", null));
    top.addAttribute(new AttributeImpl("end", "yesno", null));
    top.addAttribute(new AttributeImpl("mGoals", null, null));
    top.addAttribute(new AttributeImpl("allGoals", null, null));

    return (Contract) top;
  }

  protected Contract initializeContinueTask() {

    Contract continueConv = taskContinue();

    return continueConv;
  }

  /**
   * Plan that asks for the topic, informs a do predicate on it, then forgets it so it can be asked
   * again later.
   */
  protected Contract initializeAskTask() {
    Contract topic = taskTopic();
    Plan taskPlan = new Plan(topic);
    taskPlan.addFindout("topic");
    taskPlan.addInformPredicate("do", "topic");
    taskPlan.addForget("topic");
    taskMap.put("topic", taskPlan);
    keyMap.put("topic", "topic");
    return topic;
  }

  protected Contract initializeQuit() {
    Contract quit = new ContractImpl("quit");
    Plan quitPlan = new Plan(quit);
    quitPlan.addMove("quit", true);
    taskMap.put("quit", quitPlan);
    keyMap.put("quit", "quit");

    return quit;
  }

  /**
   * Calling initializeAskTask and initializeQuit here also registers the topic and quit plans. The
   * conversation plan asks domore and runs the topic plan on "yes" or the quit plan on "no". It
   * then informs and forgets domore.
   */
  protected Contract initializeContConversation() {
    Contract continueConv = taskContinue();
    Contract topic = initializeAskTask();
    Contract quit = initializeQuit();
    Plan convPlan = new Plan(continueConv);
    convPlan.addFindout("domore");
    Plan taskPlan = new Plan(topic);
    taskPlan.addCall(topic);
    convPlan.addIfThen("domore", "yes", taskPlan);
    Plan quitPlan = new Plan(quit);
    quitPlan.addCall(quit);
    convPlan.addIfThen("domore", "no", quitPlan);
    convPlan.addInformPredicate("do","domore");
    convPlan.addForget("domore");
    taskMap.put("continueConv", convPlan);
    keyMap.put("continueConv", "continueConv");

    return continueConv;

  }

  protected void initializeTasks() {

    defaultTask = "dialogue";
    Contract top = taskTop();
    Contract contConv = initializeContConversation();

    Plan topPlan = new Plan(top);
    // If initializeAttributes has not run, both goal bindings are skipped.
    if (attributeMap.containsKey("task")) {
      ArrayList<String> vals = (ArrayList) attributeMap.get("task");
      HashMap<String,String> mandGoals = new HashMap<String,String>();
      HashMap<String,String> allGoals = new HashMap<String,String>();
      // Goal ids follow list order from G1: find_plans is G1, about_concepteur_produit is G2, and
      // so on up to next_action at G7. Only find_plans also goes into the mandatory map.
      int counter = 1;
      for (String task : vals) {
        if (task.equals("find_plans")) { // Le seul mandataire, les autres sont optionnels
          mandGoals.put(task,"G"+counter);
        }
        allGoals.put(task,"G"+counter);
        counter++;
      }
      topPlan.addBind("mGoals", mandGoals);
      topPlan.addBind("allGoals", allGoals);
    }
    topPlan.addFindout("task");
    topPlan.addInformPredicate("do","task");
    topPlan.addForget("task");
    // end starts as "no", and the do-while runs the continue-conversation plan at least once. It
    // repeats while end remains "no".
    topPlan.addAssert("end", "no");
    Plan convPlan = new Plan(contConv);
    convPlan.addCall(contConv);
    topPlan.addDoWhile("end", "no", convPlan);
    topPlan.addMove("forget", true);
    topPlan.addExec(top);
    taskMap.put("top", topPlan);
    keyMap.put("top", "top");

    // Questions are derived only after every plan is in taskMap, so the attributes of all plans
    // are seen.
    if (!initializedQuestions) {
      initializeQuestions();
    }

    calculateTaskDominationAndRelevance();

    initializedTasks = true;
  }

  /**
   * For each registered plan, records the type of every attribute of its contract under the
   * attribute's name. A name used by several plans keeps the type from the last plan iterated.
   * Untyped attributes such as mGoals are put with a null type.
   */
  protected void initializeQuestions() {
    Iterator qiter = taskMap.entrySet().iterator();
    while (qiter.hasNext()) {
      Map.Entry me = (Map.Entry) qiter.next();
      Plan p = (Plan) me.getValue();
      Iterator atit = p.getTask().attributes();
      while (atit.hasNext()) {
        AttributeImpl at = (AttributeImpl) atit.next();
        String name = at.name();
        String type = (String) at.type();
        questionTypes.put(name, type);
      }
    }
    initializedQuestions = true;

  }


}
