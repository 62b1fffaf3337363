/*
 * Builds the French output rules of the dialogue lexicon for one dialogue, partly from fixed text
 * and partly from utterances stored in the database. initializeOutputMatches first copies the
 * strategy, job, name, dialogue id, goal list and goal-to-task map out of the info state's domain
 * cell. It then registers fixed rules whose wording depends on those values. Next it opens a
 * Hibernate session for each mapped goal to load that goal's stored utterances, and it ends with
 * catch-all rules. getUtteranceContent turns a stored utterance into text from its ordered words,
 * and getMove maps some fixed output texts back to a move name.
 */
package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.dm.ISConstants;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.SysUtterance;
import fr.dalnonex.emospeech.model.SysWord;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.mitre.dm.qud.domain.AtomMatcher;
import org.mitre.midiki.impl.mitre.PropertyTree;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.InfoState;

public class OutputLexiconDB extends LexiconCell {

  /**
   * These fields are filled by initializeOutputMatches from the domain cell; before that call only
   * orderGoals and arteGTaskMap hold (empty) values.
   */
  private String strategy;
  private String sysJob;
  private String sysName;
  private String dialogueid;
  private List<DialogueGoal> orderGoals;
  /**
   * Maps a goal's arteId to the task atom that is placed inside the inform and ask moves built
   * from the database.
   */
  private HashMap<String, String> arteGTaskMap  = new HashMap<String, String>();
  
  /**
   * These public texts are used both as output and as the keys getMove compares against, so
   * editing one changes what is said and what is recognised; they are not final, so any code can
   * reassign them.
   */
  public static String OUTOFCAT = "Je suis desol\u00e9, pourriez-vous r\u00e9p\u00e9ter s'il vous pla\u00eet ?";
  public static String ASKTASKX = "Qu'est-ce que je peux faire pour vous ?";
  public static String ASKTOPICX = "Qu' est-ce que vous-voulez savoir ?";
  public static String SYSQUIT = "J'aurais aim\u00e9 continuer \u00e0 r\u00e9pondre \u00e0 vos questions mais je dois reprendre mon travail ! Bonne Chance !";
  public static String SYSINFORMALQUIT1 = "Allez !";
  public static String SYSINFORMALQUIT2 = "Bonne Chance!";
  public static String OTHER = "Je suis desol\u00e9. Je ne peux pas repondre \u00e0 cette question.";
  public static String MORE = "Voulez vous en savoir plus ?";
  public static String FORMALGREET = "Bonjour, je suis ";
  public static String INFGREET1 = "Alors !";
  public static String INFGREET2 = "Bravo! Vous avez été rapides !";

  public static String THATSALL = "Voil\u00e0! Je crois que je vous ai tout dit . . . Encore des questions ?";
  
  public OutputLexiconDB(){
  	  orderGoals = new ArrayList<DialogueGoal>();

  	  Collections.sort(orderGoals,
	        new Comparator<DialogueGoal>() {
	          // Compares only the last character of each arteId as a digit: ids ending in 3 and 7
	          // give -4, so the first sorts earlier; a non-digit last character makes parseInt
	          // throw NumberFormatException.
	          public int compare(DialogueGoal g1, DialogueGoal g2) {
	            return 
	            (Integer.parseInt(g1.getArteId().substring(g1.getArteId().length()-1)) -
	                Integer.parseInt(g2.getArteId().substring(g2.getArteId().length()-1)));
	          }
	        });  
  }

	/**
	 * The configuration domain.dialogueId of etc/midiki.properties, loaded by ESDomainDB as for a
	 * system spawned without a session.
	 */
	protected InfoState standaloneState() {
		InfoState is = super.standaloneState();
		// Both ids go into the domain cell before connect, so the cell already holds them when
		// ESDomainDB receives it.
		is.cell(ISConstants.IS_DOMAIN).put(ISConstants.IS_DIALOGUEID,
				PropertyTree.load(ESConstants.MDKPROPERTIES_FILE).get("domain.dialogueId"));
		is.cell(ISConstants.IS_DOMAIN).put(ISConstants.IS_WIZARDID, ESConstants.WIZARD_ID);
		new ESDomainDB().connect(is);
		return is;
	}

	protected void initializeInputMatches() {

	}  
  
	protected void initializeSynonyms() {

	}

	protected void initializeOutputMatches(InfoState is) {
    // strategy, sysJob and dialogueid must be non-null because equals is called on them;
    // orderGoals and arteGTaskMap replace the constructor's values and must be non-null for the
    // loop below.
    strategy = (String) is.cell("domain").get("strategy");
    dialogueid = (String) is.cell("domain").get("dialogueId");
    orderGoals = (List<DialogueGoal>)is.cell("domain").get("orderDBGoals");
    sysJob = (String) is.cell("domain").get("sysjob");
    sysName = (String) is.cell("domain").get("sysname");
    arteGTaskMap = (HashMap<String, String>)is.cell("domain").get("arteGTaskMap");
		
    AtomMatcher atomMatcher =null; 
    
    // Only strategies "2" and "4" get the fixed ask-task text; the other strategies get an
    // ask-task reply only if a goal has a stored ask utterance.
    if(strategy.equals("2") || strategy.equals("4")){
   		atomMatcher = newOutputMatcher();
    	atomMatcher.addInputNestedPredicate("ask", "task",
    			new org.mitre.midiki.logic.Variable("T",
    		    					new org.mitre.dm.qud.domain.UnboundConstraint()));
    	atomMatcher.addOutputTokens(ASKTASKX);
    	addOutputMatch(atomMatcher);
    }      
		
		atomMatcher = newOutputMatcher();
		atomMatcher.addInputNestedPredicate("ask", "topic",
				new org.mitre.midiki.logic.Variable("X"));
		atomMatcher.addOutputTokens(ASKTOPICX);
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputPredicate("ask",
				new org.mitre.midiki.logic.Variable("Tasklist",
						new org.mitre.dm.qud.domain.ListConstraint()));
		atomMatcher.addOutputTokens("Est-ce que vous voulez ");
		atomMatcher.addOutputAlternatives("Tasklist", ",", "ou");
		atomMatcher.addOutputString("?");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputPredicate("ack",
				new org.mitre.midiki.logic.Variable("P"));
		atomMatcher.addOutputString("c'est bon, ");
		atomMatcher.addOutputVariable("P");
		atomMatcher.addOutputString(".");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputString("greet");
  	// sysJob "--" is tested first and wins over any dialogue id; otherwise, for example, sysName
  	// "A" and sysJob "directeur" in one of the four listed dialogues give "Bonjour, je suis A le
  	// directeur.", and an unlisted dialogue gets INFGREET2.
  	if(sysJob.equals("--"))	        //greet
  		atomMatcher.addOutputTokens(INFGREET1);
  	else if(dialogueid.equals("01_dialogueDirecteur") ||
  		dialogueid.equals("02_dialogueSamir") ||
  		dialogueid.equals("04_dialoguePreparateur000") ||
  		dialogueid.equals("05_dialogueSerge000"))  		
		  atomMatcher.addOutputTokens(FORMALGREET + sysName + " le " + sysJob + ".");
  	else if(dialogueid.equals("03_dialogueMelissa000"))
  		atomMatcher.addOutputTokens(FORMALGREET + sysName + " la " + sysJob + ".");
  	else if(dialogueid.equals("05_dialogueSophia000"))
  		atomMatcher.addOutputTokens(FORMALGREET + sysName + " l' " + sysJob + ".");    
  	else
	    atomMatcher.addOutputTokens(INFGREET2);
		addOutputMatch(atomMatcher); 
				
		atomMatcher = newOutputMatcher();
		atomMatcher.addInputNestedPredicate("ask", "domore", new org.mitre.midiki.logic.Variable("X"));
		atomMatcher.addOutputTokens(MORE);
		addOutputMatch(atomMatcher);
				
		atomMatcher = newOutputMatcher();
		atomMatcher.addInputString("quit");
  	// The bare quit string gets SYSINFORMALQUIT1 for job "--" and SYSQUIT otherwise.
  	if(sysJob.equals("--"))
  		atomMatcher.addOutputTokens(SYSINFORMALQUIT1);
  	else
	    atomMatcher.addOutputTokens(SYSQUIT);
		addOutputMatch(atomMatcher); 
		
		atomMatcher = newOutputMatcher();
		atomMatcher.addInputString("help");
		atomMatcher.addOutputTokens("Je peux vous aider a trouver les plans et vous informer sur mon metier!");
		addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    atomMatcher.addInputPredicate("quit", new org.mitre.midiki.logic.Variable("P"));
  	// quit with an argument falls back to SYSINFORMALQUIT2, added as a string rather than as
  	// tokens.
  	if(sysJob.equals("--"))
  		atomMatcher.addOutputTokens(SYSINFORMALQUIT1);
  	else
  		atomMatcher.addOutputString(SYSINFORMALQUIT2);
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    atomMatcher.addInputPredicate("reqRep", "understanding");
    atomMatcher.addOutputTokens("Je ne comprand pas. Repetez-vous s'il vous plait.");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    atomMatcher.addInputPredicate("reqRep", "relevance");
    atomMatcher.addOutputTokens("Ca veut dire?");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputString("thank"); 
    atomMatcher.addOutputTokens("Merci beaucoup");
    addOutputMatch(atomMatcher);

		//get utterances from DB for inform moves
		for(DialogueGoal dGoal : orderGoals){

			// Goals whose arteId is not a key are skipped, and no session is opened for them.
			if(arteGTaskMap.containsKey(dGoal.getArteId())){
		 
		 String task = arteGTaskMap.get(dGoal.getArteId());
			// For task find_plans this builds "inform(do(find_plans))", which must equal the
			// stored move text exactly for the query to find it.
			String informMove = "inform(do(" + task + "))";							
	  	// One session per goal; every query for this goal and each getUtteranceContent call use
	  	// it, and it is closed after the help lookup.
	  	Session session = HibernateUtil.beginTransaction();
			Query query1 = session.createQuery("from SysUtterance where dialgoalid = :dGoalid and move = :move");							
			query1.setLong("dGoalid",dGoal.getId()).setString("move", informMove);
			// When several utterances share the move, only the first in list order is used.
			if (query1.list().size()>0){																
				SysUtterance utter = (SysUtterance) query1.list().get(0);							
				String utteranceContent = getUtteranceContent( session, utter);
	    	atomMatcher = newOutputMatcher();
			  atomMatcher.addInputNestedPredicate("inform","do",task);	        		
			  atomMatcher.addOutputTokens(utteranceContent);
			  addOutputMatch(atomMatcher);
			}									
			else{							
			// Reached only when the goal has no stored inform utterance; the ask utterance then
			// becomes the reply to an open task question.
			String askMove = "ask(" + task + ")";	
			Query query3 = session.createQuery("from SysUtterance where dialgoalid = :dGoalid and move = :move");							
			query3.setLong("dGoalid",dGoal.getId()).setString("move", askMove);
			if (query3.list().size()>0){																
				SysUtterance utter = (SysUtterance) query3.list().get(0);							
				String utteranceContent = getUtteranceContent( session, utter);
				// This one dialogue keys the text on ask(helpme(T)) instead of ask(task(T)).
				if(dialogueid.equals("04_dialoguePreparateur000")){
		  	  atomMatcher = newOutputMatcher();
		  	  atomMatcher.addInputNestedPredicate("ask","helpme",
						  new org.mitre.midiki.logic.Variable("T",
  							new org.mitre.dm.qud.domain.UnboundConstraint()));	        		
	   		  atomMatcher.addOutputTokens(utteranceContent);	   		  
	   		  addOutputMatch(atomMatcher);						
				} 
				else{
		  	  atomMatcher = newOutputMatcher();
		  	  atomMatcher.addInputNestedPredicate("ask","task",
						  new org.mitre.midiki.logic.Variable("T",
  							new org.mitre.dm.qud.domain.UnboundConstraint()));	        		
	   		  atomMatcher.addOutputTokens(utteranceContent);	   		  
	   		  addOutputMatch(atomMatcher);						
				}				  
				}

				        		
				
			}
			
			String infYesNo = "('inform(do(yes))', 'inform(do(no))')";
			// The yes/no move names are written into the query text; only the goal id is a bound
			// parameter.
			Query query5 = session.createQuery("from SysUtterance where dialgoalid = :dGoalid and move in " + infYesNo )
			.setLong("dGoalid",dGoal.getId());							

			// Each row becomes its own rule, so two goals with yes utterances register two rules
			// for inform(do(yes)).
			for (Object uttObj : query5.list()) {
				SysUtterance utter = (SysUtterance) uttObj;
				String utteranceContent = getUtteranceContent(session, utter);
	    	atomMatcher = newOutputMatcher();        		
   		  if(utter.getMove().equals("inform(do(yes))"))
 			    atomMatcher.addInputNestedPredicate("inform","do","yes");
   		  else if(utter.getMove().equals("inform(do(no))"))
  			    atomMatcher.addInputNestedPredicate("inform","do","no");
   		  else
  			    atomMatcher.addInputNestedPredicate("inform","do","help");
  			  atomMatcher.addOutputTokens(utteranceContent);
  			  addOutputMatch(atomMatcher);
  					         		
			}
			
			String help = "inform(do(help))";						
			Query query6 = session.createQuery("from SysUtterance where dialgoalid = :dGoalid and move = :move");							
			query6.setLong("dGoalid",dGoal.getId()).setString("move", help);							

			// As with the inform query, only the first stored help utterance is used.
			if (query6.list().size()>0){																
				SysUtterance utter = (SysUtterance) query6.list().get(0);						
				String utteranceContent = getUtteranceContent( session, utter);
	    	atomMatcher = newOutputMatcher();
			  atomMatcher.addInputNestedPredicate("inform","do","help");	        		
			  atomMatcher.addOutputTokens(utteranceContent);
			  addOutputMatch(atomMatcher);		
				
			}
	    			
			HibernateUtil.closeSession();			
			}
		}
		
		 		 

    // These fixed rules are registered after all database rules.
    atomMatcher = newOutputMatcher();
    atomMatcher.addInputNestedPredicate("inform","describe","abandon_call");
    atomMatcher.addOutputTokens("Jes suis desole, je ne peux pas vous aider.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher();
    atomMatcher.addInputNestedPredicate("inform","describe","none");
    atomMatcher.addOutputTokens("Vous ne avez rien dites.");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    // This rule matches only inform(invalid(answer(other))); the general invalid rule below uses a
    // variable.
    ArrayList arg = new ArrayList();
    arg.add("other");
    // Builds the term answer(other): predicate name "answer" with the one-element argument list
    // ["other"].
    Predicate pred = new Predicate("answer",arg);
    atomMatcher.addInputNestedPredicate("inform","invalid",pred);
    atomMatcher.addOutputTokens(OTHER);
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher();
    // Any other invalid argument binds X and gets the out-of-category reply.
    atomMatcher.addInputNestedPredicate("inform", "invalid", new org.mitre.midiki.logic.Variable("X"));
    atomMatcher.addOutputTokens(OUTOFCAT);
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher(); 
    // The variable Qua matches any describe topic, including abandon_call and none above.
    atomMatcher.addInputNestedPredicate("inform","describe",new Variable("Qua"));
    atomMatcher.addOutputTokens("Internal error -- describe topic is unrecognized.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    // The reply is only the move bound to Move, repeated with no added text.
    atomMatcher.addInputPredicate("repeat",new Variable("Move"));
    atomMatcher.addOutputVariable("Move");
    addOutputMatch(atomMatcher);		
	}

  /**
   * Needs the caller's open session; builds the text from the utterance's SysWord rows in position
   * order.
   */
  private String getUtteranceContent(Session session, SysUtterance utter) {
	Query query2 = session.createQuery("from SysWord where utterid = :utterId order by position");
  	query2.setLong("utterId",utter.getId());
  	String utteranceContent = "";
  	for (Object obj : query2.list()) {
  		SysWord word = (SysWord)obj; 
  		try{
  			// Each word adds a space and its encoding name, so words "je" and "suis" build " je
  			// suis", which trim turns into "je suis".
  			utteranceContent += " " + word.getLexicalUnit().getEncodingName();
  		}
  		catch(ESException ex){
  			// A word whose lexical unit throws ESException appears as "--" instead of stopping the
  			// whole utterance.
  			utteranceContent += " --";
  		}
  	}
  	// No words give the empty string.
  	return utteranceContent.trim();
  }
	
  /**
   * Trims the input first; the ask, more, other and out-of-category texts must match exactly, and
   * the quit and informal greet texts match ignoring case.
   */
  public static String getMove(String content){
  		content=content.trim();
  		String move = "";
  		if(content.equals(ASKTASKX))
  			move = "ask(task(X))";
  		else if(content.equals(ASKTOPICX))
  			move="ask(topic(X))";
  		else if(content.equals(MORE))
  			move="ask(domore(X))";
  		else if(content.equals(OTHER))
  			move="other";
  		else if(content.equals(OUTOFCAT))
  			move="inform(invalid(X))";
  		else if(content.equalsIgnoreCase(SYSQUIT) ||
  				content.equalsIgnoreCase(SYSINFORMALQUIT1) ||
  				content.equalsIgnoreCase(SYSINFORMALQUIT2))
  			move="quit"; 
  		else if(content.startsWith(FORMALGREET) ||
  				content.equalsIgnoreCase(INFGREET1) ||
  				content.equalsIgnoreCase(INFGREET2))
  			move="greet";	
  		
  		// Returns "" when no known text matches.
  		return move;    			
  	}	
  		
	/**
	 * Runs the lexicon from the command line, passing each argument as one list element to the
	 * inherited doInput.
	 */
	public static void main(String args[]) {
		OutputLexiconDB lex = new OutputLexiconDB();
		java.util.LinkedList al = new java.util.LinkedList();
		for (int i = 0; i < args.length; i++)
			al.add(args[i]);
		lex.doInput(al);
	}

}
