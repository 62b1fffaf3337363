/*
 * Builds a dialogue domain from a stored dialogue configuration. connect reads the wizard and
 * dialogue ids from the info state's "domain" cell, loads the configuration, its goals and its
 * speakers through Hibernate, and writes them back into that cell. The configuration's plan type,
 * "1" to "4", selects which attribute value lists and which task plans go into the inherited
 * attributeMap, taskMap and keyMap. Contracts name each task's attributes, and plans chain
 * findout, inform, forget, move, conditional and loop steps over them. Once the plans exist, the
 * question-type table is filled from their attributes and a dialogue record is created through
 * DialogueMgr.
 */
package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.Employee;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.Speaker;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;
import org.mitre.dm.qud.domain.Plan;
import org.mitre.midiki.impl.mitre.AttributeImpl;
import org.mitre.midiki.impl.mitre.ContractImpl;
import org.mitre.midiki.state.Contract;
import org.mitre.midiki.state.InfoState;

public class ESDomainDB extends DomainCellDB 
{
	private static Logger logger = Logger.getLogger("fr.dalnonex.emospeech.domain.ESDomainDB");

	/**
	 * The order matters: the ids must be read before loadDialConf queries by dialogueId.
	 * Attributes and tasks both branch on dialConf's plan type and read the goal lists that
	 * loadDialConf fills, so they must follow it. The dialogue is saved only after the consistency
	 * check.
	 */
	public void connect(InfoState is)
	{
		wizardId = (Long)is.cell("domain").get("wizardId");
		dialogueId = (String)is.cell("domain").get("dialogueId");
				
		loadDialConf (is);
		
		initializeAttributes();
		initializeTasks();
		
		checkDomainConsistency();		
		savingDialogue();
	}
	
	/**
	 * Single quotes become spaces, so "l'arte" is stored as "l arte"; a null argument throws on
	 * replaceAll.
	 */
	public void setDialogueId(String currDialId)
	{
		this.dialogueId = ""+currDialId.replaceAll("'"," ");	
	}
	
	/**
	 * Records the dialogue for the loaded configuration and wizard and keeps the result in the
	 * dialogue field.
	 */
	private void savingDialogue()
	{
  		System.out.println("saving the dialogue");
  		dialMgr = new DialogueMgr();
  		dialogue =  dialMgr.createDialogue(dialConf, wizardId); 
	}
	
	/**
	 * With no dialogueId nothing is loaded and the domain cell is left untouched. When no
	 * DialogueConf row matches, the session is still closed.
	 */
	@SuppressWarnings("unchecked")
	private void loadDialConf(InfoState is) {				
		if (dialogueId == null) {
			return;
		}
		
		HibernateUtil.beginTransaction();
		List results; 		
		DialogueConf dConf = null;
		List<DialogueGoal> dGoals = new ArrayList<DialogueGoal>();
		
		Session session = HibernateUtil.beginTransaction();
		String dialName = dialogueId;
		
		Query query =
			session.createQuery("from DialogueConf where arteid = :dialName");
		query.setString("dialName", dialName);	
		results = query.list();
		// Only the first matching configuration is used when several share the same arteid.
		if (results.size() > 0) {
			dConf = (DialogueConf)results.get(0);
			dialConf = dConf;
			
			query = session.createQuery("from DialogueGoal where dialconfid = :dConf");
			query.setLong("dConf",dConf.getId());
			  for(Iterator it = query.list().iterator(); it.hasNext();)
			  {
				DialogueGoal dGoal = (DialogueGoal)it.next();
				dGoals.add(dGoal);
				
				// A DialogueGoal is kept only when its Goal row exists. orderGoals then keeps the
				// query's order, and arteGoalsMap maps the goal's arteid to the goal's name.
				query = session.createQuery("from Goal where id = :goalid");
				query.setLong("goalid", dGoal.getGoal().getId());
			
				if (query.list().size()>0) {
					Goal goal = (Goal)query.list().get(0);
				
					orderGoals.add(dGoal);
					arteGoalsMap.put(dGoal.getArteId(),goal.getName());					
				}
			  }
			
			// the system speaker is looked up as an employee first,
			// then as a plain speaker
			
			query = session.createQuery("from Employee where id = :spkId");
		    query.setLong("spkId", dialConf.getSysSpeaker().getId());
		    		    
		    // If neither an Employee nor a Speaker matches, both sysSpk and sysAsPlayer stay as
		    // they were, and no system speaker entries are written to the cell.
		    if (query.list().size() > 0)
		    	sysSpk = (Employee)query.list().get(0);
		    else {
		    	query = session.createQuery("from Speaker where id = :spkId");
			    query.setLong("spkId", dialConf.getSysSpeaker().getId());
			    if (query.list().size() > 0)
			    	sysAsPlayer = (Speaker)query.list().get(0);
		    }
		    
		    usrSpk = dialConf.getUsrSpeaker();
		    		    
			// Both maps are keyed by goal name with the arteid as value; mandGoals takes only
			// goals flagged mandatory.
			for (DialogueGoal dgoal : orderGoals) {
				if (dgoal.getIsMand())
					mandGoals.put(arteGoalsMap.get(dgoal.getArteId()),dgoal.getArteId());
				allGoals.put(arteGoalsMap.get(dgoal.getArteId()),dgoal.getArteId());
			}
			
			// The cell is written under the info state's lock so the strategy, goal tables and
			// speakers are published together.
			is.lock();
			is.cell("domain").put("strategy",dialConf.getPlanType());
			is.cell("domain").put("orderDBGoals", this.orderGoals);
			is.cell("domain").put("arteGTaskMap", this.arteGoalsMap);
			is.cell("domain").put("mGoals", this.mandGoals);
			is.cell("domain").put("allGoals",this.allGoals);	
			if (this.sysSpk != null) {
				is.cell("domain").put("sysname", this.sysSpk.getName());
				is.cell("domain").put("sysjob", this.sysSpk.getPosition());
				is.cell("domain").put("sysuser", this.sysSpk);
			} else if (this.sysAsPlayer != null) {
				is.cell("domain").put("sysname", this.sysAsPlayer.getName());
				is.cell("domain").put("sysjob", "--");
				is.cell("domain").put("sysuser", this.sysAsPlayer);
				
			}
			is.cell("domain").put("usruser", this.usrSpk);
			
			is.unlock();
		}
		HibernateUtil.closeSession();		
	}
	
	/**
	 * Strategy 1 offers only yes or no for both the task and the yesno attribute.
	 */
	protected void initializeAttributes1(){
		ArrayList<String> val = new ArrayList<String>();
		
		// create tasks
		
		val.add("yes");
		val.add("no");
		attributeMap.put("task", val);
		
		val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		attributeMap.put("yesno", val);

		initializedAttributes = true;

	}
	
	// loading sets of attributes predefined for easyPlan
	
	protected void initializeAttributes2(){
		// For goals named A and B, task becomes [A, B, help], and domore becomes [yes, no, A, B,
		// help], because help is added to dbVals before domore copies it.
		System.out.println ("retrieved dialogueid:" + dialogueId);
		
		ArrayList<String> dbVals = new ArrayList<String>();
		
		for (DialogueGoal dgoal : orderGoals) {
				dbVals.add(arteGoalsMap.get(dgoal.getArteId()));
		}
		
		// this tasks are common for all conversations and fixed:
		dbVals.add("help");
		
		attributeMap.put("task", dbVals);
	
		ArrayList<String> val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		attributeMap.put("yesno", val);

		val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		val.addAll(dbVals);
		attributeMap.put("domore", val);
		
		val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		val.add("help");
		attributeMap.put("yesnohelp", val);
		
		initializedAttributes = true;
	}
	
	// task attributes for tourism domain
	protected void initializeAttributes3() {
		// For goals named A and B, task becomes [yes, no, A, B], so "no" is a legal task answer
		// that initializeTasksPlan3 branches on.
		ArrayList<String> val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		
		ArrayList<String> dbVals = new ArrayList<String>();
		
		for (DialogueGoal dgoal : orderGoals) {
				dbVals.add(arteGoalsMap.get(dgoal.getArteId()));
		}
		
		val.addAll(dbVals);
		attributeMap.put("task", val);
		
		val = new ArrayList<String>();
		val.add("yes");
		val.add("no");
		attributeMap.put("yesno", val);
		
		initializedAttributes = true;
	}
	
	/** Initialize the attributes
	 *
	 */
	protected void initializeAttributes() 
	{		
		// Any other plan type builds no attributes and leaves initializedAttributes unchanged.
		if (dialConf.getPlanType().equals("2") 
			|| dialConf.getPlanType().equals("4"))
			// strategies 2 and 4 share the same attributes,
			// they only differ in their tasks
		{
			initializeAttributes2();
		} else if (dialConf.getPlanType().equals("1")) {
			initializeAttributes1();
		} else if (dialConf.getPlanType().equals("3")) {
			initializeAttributes3();
		}
	}
	
	protected static Contract taskContinue() {
		// asks whether to go on with the conversation
	
		ContractImpl top = new ContractImpl("continueConv");
	
		// The type string "domore" matches the attributeMap key built by initializeAttributes2,
		// which plan types "2" and "4" use.
		top.addAttribute(new AttributeImpl("domore","domore",null));
		
		return top;
	}
	
	protected static Contract taskTopic() {
		// asks for the topic to talk about
	
		ContractImpl top = new ContractImpl("topic");
	
		top.addAttribute(new AttributeImpl("topic","task",null));
			
		return top;
	}

	protected static Contract taskTop() {
		// Top level dialogue task: 
		//	start a conversation
	
		ContractImpl top = new ContractImpl("dialogue");
	
		// The "task" attribute takes the task value list; "end" takes yes or no and drives the
		// loop in strategies 2 and 4.
		top.addAttribute(new AttributeImpl("task","task",null));
		top.addAttribute(new AttributeImpl("end","yesno",null));
	
		return top;
	}
	
	protected static Contract taskAskHelp() {
			// The type "yesnohelp" is the yes, no, help list built only by initializeAttributes2.
			ContractImpl top = new ContractImpl("helpMaterial");
			top.addAttribute(new AttributeImpl("helpme","yesnohelp",null));
			return top;
	}

	
	protected Contract initializeContinueTask() {
		Contract continueConv = ESDomainDB.taskContinue();
		
		return continueConv;
	}

	/**
	 * Registers the "topic" plan: it asks for a topic, informs "do" with it, then forgets it so
	 * the question can be asked again on the next round.
	 */
	protected Contract initializeAskTask() {
		Contract topic = ESDomainDB.taskTopic();
		
		Plan taskPlan = new Plan(topic);
		
		
		taskPlan.addFindout("topic");
		taskPlan.addInformPredicate("do","topic");
		taskPlan.addForget("topic");
		taskMap.put("topic",taskPlan);
		keyMap.put("topic","topic");
		return topic;
	}
	
	/**
	 * The quit contract has no attributes, so it adds nothing to questionTypes.
	 */
	protected Contract initializeQuit() {
		Contract quit = new ContractImpl("quit");
		
		Plan quitPlan = new Plan(quit);
		
		quitPlan.addMove("quit",true);
		taskMap.put("quit",quitPlan);
		keyMap.put("quit","quit");		
		return quit;
	}
	
	// initialise the Continue Conversation with easy Plan 
	// (piece mealing things together)
	protected Contract initializeContConversation() {
		// These calls register the "topic" and "quit" plans in taskMap as a side effect. A "yes"
		// to domore calls the topic plan and a "no" calls quit; in both cases domore is then
		// informed and forgotten.
		Contract continueConv = ESDomainDB.taskContinue();
		Contract topic = initializeAskTask();
		Contract quit = initializeQuit();
		
		Plan convPlan = new Plan(continueConv);
		
		convPlan.addFindout("domore");
		
			Plan taskPlan = new Plan(topic);
			taskPlan.addCall(topic);
		
			convPlan.addIfThen("domore", "yes", taskPlan);
		
			Plan quitPlan = new Plan(quit);
			
			quitPlan.addCall(quit);
		
		convPlan.addIfThen("domore","no",quitPlan);

		convPlan.addInformPredicate("do", "domore");
		convPlan.addForget("domore");
		taskMap.put("continueConv", convPlan);
		keyMap.put("continueConv", "continueConv");		
		return continueConv;
	}

	/**
	 * The top plan greets, takes a first task, sets end to "no", and repeats the
	 * continue-conversation plan while end is "no". It is registered under "top" although its
	 * contract is named "dialogue".
	 */
	protected void initializeTasksPlan2() {
		// Strategy 2: easy plan
		
		defaultTask = "dialogue";
		
		Contract top = ESDomainDB.taskTop();
		Contract contConv = initializeContConversation();
		
		Plan topPlan = new Plan(top);		
		topPlan.addMove("greet",true);		
		topPlan.addFindout("task");
		topPlan.addInformPredicate("do","task");
		topPlan.addForget("task");	
		topPlan.addAssert("end","no");
		
		Plan convPlan = new Plan(contConv);
		convPlan.addCall(contConv);
		
		topPlan.addDoWhile("end","no",convPlan);
		
		topPlan.addMove("forget",true);
		topPlan.addExec(top);
		taskMap.put("top",topPlan);
		keyMap.put("top","top");
		
		// initializeQuestions scans taskMap, so it must run after every plan is registered.
		// Because the flag stops it from running twice, plans added afterwards never reach
		// questionTypes.
		if (!initializedQuestions)
			initializeQuestions();
		
		calculateTaskDominationAndRelevance();
		
		initializedTasks = true;
	
	}

	/**
	 * Strategy 1 asks for a single task, informs it and quits, with no greeting and no loop.
	 */
	protected void initializeTasksPlan1() {
	//	 Strategy 1: no plan
		defaultTask = "dialogue";
		
		Contract top = ESDomainDB.taskTop();
		Plan topPlan = new Plan(top);
		topPlan.addFindout("task");
		topPlan.addInformPredicate("do","task");
		topPlan.addForget("task");	
		topPlan.addMove("quit",true);
		topPlan.addExec(top);
		taskMap.put("top",topPlan);
		keyMap.put("top","top");
		
		if (!initializedQuestions)
			initializeQuestions();
		
		calculateTaskDominationAndRelevance();
		
		
		initializedTasks = true;
	} 
	
	// task that ends the conversation through the "quit" move
	
	protected Contract initializeNop() {
		// Registered under "noplan": it informs "do" with "no" and ends the conversation with a
		// quit move.
		Contract quit = new ContractImpl("noplan");
		Plan quitPlan = new Plan(quit);
		quitPlan.addInformPredicate("do","no");
		quitPlan.addMove("quit",true);
		taskMap.put("noplan",quitPlan);
		keyMap.put("noplan","noplan");
		
		return quit;
	}
	

	/**
	 * Strategy 3 asks for a task; the answer "no", one of the task values from
	 * initializeAttributes3, calls the noplan task, and any other answer is informed before
	 * quitting.
	 */
	protected void initializeTasksPlan3() {
		// Strategy 3: tourism plan 

		defaultTask = "dialogue";
		
		Contract top = taskTop();
		Contract nop = initializeNop();
		
		Plan topPlan = new Plan(top);		
		topPlan.addFindout("task");
		
		Plan noPlan = new Plan(nop);
		noPlan.addCall(nop);
		
		topPlan.addIfThen("task","no", noPlan);
		
		topPlan.addInformPredicate("do","task");
		topPlan.addForget("task");	
		topPlan.addMove("quit",true);
		topPlan.addExec(top);
		taskMap.put("top",topPlan);
		keyMap.put("top","top");
		
		if (!initializedQuestions)
			initializeQuestions();
		
		calculateTaskDominationAndRelevance();
		
		initializedTasks = true;
	
	}
	
	/**
	 * After the help question is answered and informed, the plan ends the conversation with a quit
	 * move.
	 */
	protected Contract initializeAskHelp() 
	{
		Contract helpMat = ESDomainDB.taskAskHelp();
		Plan askHelpPlan = new Plan(helpMat);
		
		askHelpPlan.addFindout("helpme");
		askHelpPlan.addInformPredicate("do","helpme");
		askHelpPlan.addMove("quit",true);
		
		taskMap.put("helpMaterial",askHelpPlan);
		keyMap.put("helpMaterial","helpMaterial");
		
		return helpMat;
	}
	
	
	/**
	 * Same as initializeContConversation, except that a "no" to domore calls the helpMaterial plan
	 * instead of quit, so quit is never registered in this strategy.
	 */
	protected Contract initializeContConversation4() {
		Contract continueConv = taskContinue();
		Contract topic = initializeAskTask();
		Contract quit = initializeAskHelp();
		
		Plan convPlan = new Plan(continueConv);
		
		convPlan.addFindout("domore");
		
		Plan taskPlan = new Plan(topic);
		taskPlan.addCall(topic);
	
		convPlan.addIfThen("domore", "yes", taskPlan);
		
		Plan quitPlan = new Plan(quit);
		quitPlan.addCall(quit);
		
		convPlan.addIfThen("domore","no",quitPlan);
		
		convPlan.addInformPredicate("do", "domore");
		convPlan.addForget("domore");
		taskMap.put("continueConv", convPlan);
		keyMap.put("continueConv", "continueConv");		
		return continueConv;
	}
	
	/**
	 * Same structure as strategy 2, but its continue-conversation step comes from
	 * initializeContConversation4.
	 */
	protected void initializeTasksPlan4() {
		// Strategy 4: help agent plan
		//  (which is a easyPlan, but a bit different)

		defaultTask = "dialogue";
		
		Contract top = ESDomainDB.taskTop();
		Contract contConv = initializeContConversation4();
		
		Plan topPlan = new Plan(top);		
		topPlan.addMove("greet",true);		
		topPlan.addFindout("task");
		topPlan.addInformPredicate("do","task");
		topPlan.addForget("task");	
		topPlan.addAssert("end","no");
		
		Plan convPlan = new Plan(contConv);
		convPlan.addCall(contConv);
		
		topPlan.addDoWhile("end","no",convPlan);
		
		topPlan.addMove("forget",true);
		topPlan.addExec(top);
		taskMap.put("top",topPlan);
		keyMap.put("top","top");
				
		if (!initializedQuestions)
			initializeQuestions();
		
		calculateTaskDominationAndRelevance();
		
		initializedTasks = true;
	
	}
	
	
	/** Initialize the different tasks, depending on the strategy
	 * 
	 *
	 */
	
	public void initializeTasks()
	{
		// A plan type other than "1" to "4" builds no plans, so taskMap stays empty and
		// initializedTasks is not set.
		if (dialConf.getPlanType().equals("2")) // easyPlan
		{
			initializeTasksPlan2();
		} else if (dialConf.getPlanType().equals("1")) // random
		{
			initializeTasksPlan1();
		} else if (dialConf.getPlanType().equals("3")) // tourism
		{
			initializeTasksPlan3();
		} else if (dialConf.getPlanType().equals("4")) // GabbyPlan
		{
			initializeTasksPlan4(); 
		}
	
	}
	
	// fill in the question types table
	
	protected void initializeQuestions() 
	{
		// With strategy 2, this yields topic to task, domore to domore, task to task and end to
		// yesno. An attribute name used by several plans keeps the type seen last.
		Iterator qiter = taskMap.entrySet().iterator();
		while (qiter.hasNext()) {
			Map.Entry me = (Map.Entry)qiter.next();
			Plan p = (Plan)me.getValue();
			Iterator atit = p.getTask().attributes();
			
			while (atit.hasNext()) {
				AttributeImpl at = (AttributeImpl)atit.next();
				String name = at.name();
				String type = (String)at.type();
				
				questionTypes.put(name,type);
			}
		}		
		initializedQuestions = true;
	}
	


}
