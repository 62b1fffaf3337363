package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;
import com.sri.oaa2.lib.OAAEventListener;

import fr.dalnonex.emospeech.agents.interpreter.SimulateUser;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueConfMgrImpl;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.translation.ESTranslationClient;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Agent to play the simulated game.
 *
 */

public class SimulateGame extends Thread 
{
	public static final String name="SimulatedGameAgent";

	/**
	 * Upper bound used by the run loop's condition.
	 */
	public static final int totalDials = 13;
	
	/**
	 * Dialogue id that startDialogue skips by moving to the next index.
	 */
	public static final long emptyDial = new Long(6);

	private LibOaa simGameOaa;

	private String solvString;

	private String currDialogueArteId;

	private boolean blConnected;

	//Dialogue Configs manager
	private DialogueConfMgrImpl dcImpl;
	// all dialogue configurations
	private List <DialogueConf> dconfs;

	//CurrentDialogue Index
	private int currDialIdx;
	//CurrentDialogue
	private DialogueConf currDialConf;
	//CurrentDialogue manadatory goals unsolved
	private	HashMap<String,DialogueGoal> currManGoals; 
	//unsolved mandatory goals
	private boolean areUnsolvedManGoals;

	private List<Long> optionalDials;
	
	private String context="";
	private String sysUtt="";
	private String lastmove="";
	private boolean isDialogueEnd;
	public static ESTranslationClient TRANSCLIENT = new ESTranslationClient();
	public static String SYNTYPE="--";
	public static boolean ISLEMMA=false;
	public SimulateGame(int startDialIndex, String synType, boolean isLemma)
	{
		this.isDialogueEnd=false;
		SYNTYPE=synType;
		ISLEMMA=isLemma;
		TRANSCLIENT.authenticate();
		//creating Dialconf mgr
		dcImpl=new DialogueConfMgrImpl();
		// getting all dialogue configurations
		dconfs=dcImpl.getAll();
		// saving current dialogue index
		currDialIdx=startDialIndex;
		// initializing current dialgoue goals 
		currManGoals= new HashMap<String,DialogueGoal>();
		//at the beginning, set to false
		areUnsolvedManGoals=false;
		// keep all the optional dialgoues
		optionalDials= new ArrayList<Long>();
		// Optional dialogue ids: these are left after one play even if mandatory goals stay
		// unsolved.
		optionalDials.add(new Long(1));
		optionalDials.add(new Long(2));
		optionalDials.add(new Long(7));
		optionalDials.add(new Long(11));

		LibComTcpProtocol libcomTcpProtocol;
		LibCom libCom;
		libcomTcpProtocol = new com.sri.oaa2.com.LibComTcpProtocol();
		libCom            = new com.sri.oaa2.com.LibCom(libcomTcpProtocol,null);
		simGameOaa        = new LibOaa(libCom);
		if(!connectOaa())
		{
			Logger.getLogger(SimulateGame.class.getName()).error(
					ErrorManager.getMessage());
		}

		// Solvables that the facilitator routes back to oaaDoEventCallback through app_do_event.
		solvString="[endingDialogue(X,Y),startRecognition(X),recognize(X,Y),synthetize(X)]";
		IclTerm iclSolvables;	     
		iclSolvables=IclTerm.fromString(true,solvString);
		
		simGameOaa.oaaRegister("parent",
				SimulateGame.name,
				iclSolvables,
				(IclList)IclTerm.fromString(true, "[]"));
		simGameOaa.oaaRegisterCallback("app_do_event", new OAAEventListener(){
			public boolean doOAAEvent(IclTerm t,IclList i,	IclList o){
				return oaaDoEventCallback(t,i,o);
			}
		});
	}
	
	/**
	 * <p>
	 * connect to the oaa facilitator.
	 * </p>
	 *
	 * @return true if connected, registered and ready
	 */
	private boolean connectOaa()
	{
		// Returns false if already connected, so the constructor logs an error on a second
		// connection.
		if(simGameOaa.getComLib().comConnected("parent")) 
		{
			return false;
		}

		//from config file
		GeneralConfig conf = new GeneralConfig(false);
		String connString = conf.getFacilitatorConnectionString();
		if(!(simGameOaa.getComLib().comConnect("parent",
				IclTerm.fromString(true, connString),
				(IclList)IclTerm.fromString(true, "[]")))) 
		{
			return false;
		}

		if (!simGameOaa.oaaRegister("parent",
				SimulateGame.name,
				IclTerm.fromString(true, "[]"),
				new IclList())) 
		{
			return false;
		}

		simGameOaa.oaaReady(true);
		Thread.yield();
		blConnected=true;

		return true;
	}	

	public void startDialogue()
	{
		//cleaning everything first
		currManGoals.clear();
		//get next dialogue
		currDialConf=dconfs.get(currDialIdx);
		//checking if it is the empty dialogue
		if(currDialConf.getId().equals(this.emptyDial))
		{
			// Skips only one empty dialogue, and throws IndexOutOfBoundsException if it is the
			// last configuration.
			currDialIdx++;
			currDialConf=dconfs.get(currDialIdx);
		}
		List<DialogueGoal> listGoals=currDialConf.getGoals();
		for (DialogueGoal dGoal : listGoals)
		{
			if (dGoal.getIsMand())
			{
				//add mand goal to list
				currManGoals.put(dGoal.getArteId(),dGoal);
			}
		}
		currDialogueArteId=currDialConf.getArteId();
		callingStartDial();  
	}
	
	public void run()
	{
		try 
		{
			//startDialogue
			startDialogue();
			// Each pass waits for an endingDialogue event, then replays or advances
			do 
			{
				//wait until the end of a dialogue to check automatically
				notifyEnding();
				//checking if the dialogue is optional or if there are unsolved mand goals
				checkingLevel();
			}
			while (currDialIdx<totalDials);
			disconnect();
			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		};
	}

	public synchronized void notifyEnding() 
	{
		// A plain if rather than a loop, so a spurious wakeup is taken as a dialogue end.
		if(!isDialogueEnd)  //Condition using boolean flag
		{   
			try 
			{
				wait();     //Releases lock until the end of dialogue is notified
			} 
			catch (InterruptedException e) 
			{
				System.out.println("InterruptedException caught");
			}
		}
		System.out.println("end of dialogue detected");
		// Resets the flag so the next dialogue waits again.
		isDialogueEnd = false;  // Setting up condition for second Thread
		notify();
	}

	private void checkingLevel()
	{
		// optional dialogues are always left; the others are replayed while mandatory goals are unsolved
			if (!this.optionalDials.contains(currDialConf.getId()))
			{	
				//checking if the goal was well achieved
				if(areUnsolvedManGoals)
				{
					//playing again the same dialogue
					callingStartDial();
				}
				else
				{
					continuingPlaying();     
				}
			}
			else
			{	
				continuingPlaying();
			}
	}
	public void continuingPlaying()
	{
		// 12 is the last index that may still advance; after index 12 play stops.
		if (currDialIdx<12)
		{
			currDialIdx++;
			startDialogue();
		}
		else
		{
			currDialIdx++;
		}
	}
	
	private void callingStartDial()
	{
		System.out.println("calling startDialogue("+currDialogueArteId+")");
		IclStruct startDial=new IclStruct("startDialogue");
		startDial.add(new IclStr(currDialogueArteId));
		callSolver(startDial);	
	}
	
	private synchronized boolean oaaDoEventCallback(IclTerm goal, IclList params, IclList answers)
	{
    	String pred;
    	if (goal.isStruct())
    	{
        	pred=((IclStruct)goal).getFunctor();
    	}
    	else
    	{
        	pred=goal.toString();
    	}
    	//handling different cases of events
    	if (pred.equals("endingDialogue"))
    	{	
    		currDialogueArteId=((IclStr)goal.getTerm(0)).toUnquotedString();
			String solvedGoals=((IclStr)goal.getTerm(1)).toUnquotedString();
			System.out.println("solvedGoals: "+ solvedGoals);
			// The flag ends true at the first mandatory goal not found as a substring of
			// solvedGoals; with no mandatory goals it keeps its previous value.
			for (String dgoal: currManGoals.keySet())
			{
				if(!solvedGoals.contains(dgoal))
				{
					//unsolved mand goals
					areUnsolvedManGoals=true;
					break;
				}
				areUnsolvedManGoals=false;
			}
			// Wakes the run thread blocked in notifyEnding; this method is synchronized on the
			// same object.
			isDialogueEnd=true;
			notify();
    	}
    	if (pred.equals("startRecognition"))
    	{
    		currDialogueArteId=((IclStr)goal.getTerm(0)).toUnquotedString();
    		// No user input is simulated before the first system turn or after a greet or quit
    		// move.
    		if (!lastmove.equals("") && !lastmove.equals("greet") && !lastmove.equals("quit"))
    		{
        		String input= this.simulateInput();
        		Logger.getLogger(SimulateGame.class.getName()).info(">>user: "+input);
        		System.out.println("calling recognize("+currDialogueArteId+")");
        		IclStruct recognize=new IclStruct("recognize");
        		recognize.add(new IclStr(input));
        		recognize.add(new IclStr("1.0"));
        		callSolver(recognize);
    		}
    	}
    	if (pred.equals("synthetize"))
    	{
        	String text=((IclStr)goal.getTerm(0)).toUnquotedString();
			Logger.getLogger(SimulateGame.class.getName()).info(">>system: "+text);
			// The system text may carry "text|moves"; without "|" the previous context stays in
			// use.
			int idsep=text.indexOf("|");
			if (idsep!=-1)
			{
				context=text.substring(idsep+1);
				text=text.substring(0,idsep);
			}
			String[] moves = context.split("\\s");
			if (moves.length>0)
			{
				// The last whitespace-separated move decides how the system utterance is built
				// below.
				lastmove=moves[moves.length-1].trim();
			}
			if (lastmove.startsWith("ask(domore("))
			{
				sysUtt=text+" "+context.trim();
			}
			else
			{
				sysUtt=context;
			}
        	// system utterance is later used to generate the user utterance
    	}
    	answers.add(goal);
    	return true;
	}

	/**
	 * use this method to call {@link se.gu.ling.trindikit.oaa.common.OAASolver} solvers of external agents.
	 * 
	 * @param solver
	 * @return always true
	 */
	public Boolean callSolver(IclStruct solver) {
		IclStruct generalSolver=new IclStruct("oaa_Solve");

		System.out.println("SimulateGameAgent...calling the solver:"+solver.toString());
		generalSolver.add(solver);
		IclList resList= new IclList();
		// block(false) makes the solve request non-blocking, so results are not awaited and this
		// always returns true.
		resList.add(IclTerm.fromString(true,"block(false)"));
		generalSolver.add(resList);
		System.out.println("SimulateGameAgent...calling the solver:"+generalSolver.toString());
		IclList localSolutions= new IclList();
		IclList localParams= new IclList();
		simGameOaa.oaaInterpret(generalSolver,localParams,localSolutions);
		return true;
	}
	
	public void disconnect() {
		simGameOaa.oaaDisconnect(new IclList());
		this.blConnected=false;
	}
	
	public boolean isConnected() {
		return this.blConnected;
	}
	
	public String simulateInput()
	{
		
		if (context.equals(""))
		{
			return "";
		}
		else
		{
			SimulateUser simusr= new SimulateUser();
			// Context is consumed here, so a second call before the next system turn returns an
			// empty string.
			context="";
			String inputTxt=simusr.simulateInput(currDialogueArteId, sysUtt,false);
			return inputTxt;
		}
	}
	public static void main(String[] args) {
		SimulateGame gameAgent= new SimulateGame(0,"--",false);
		gameAgent.start();
	}
}
