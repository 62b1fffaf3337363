/*
 * Runs a dialogue-manager agent on OAA over TCP: the constructor connects to the facilitator as
 * "parent", registers the startDialogue solver, and sends every app_do_event callback to
 * oaaDoEventCallback. When a startDialogue goal arrives, the quote-stripped id is stored and
 * ESDMgr is initialized with this agent, and terminate shuts ESDMgr down. Other components post
 * goals back to OAA through callSolver. They also write turns into a per-dialogue log file, which
 * startDialLog must open before setUttInDialLog is called.
 */
package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;
import com.sri.oaa2.lib.OAAEventListener;

import fr.dalnonex.emospeech.domain.ESDMgr;
import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.User;
import fr.dalnonex.emospeech.nlpServer.DialogueRequestManager;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class MidikiServerAgent {

    static final String name = "MidikiServerAgent";
    private LibOaa midikiServer;
    private String solvString;
    static final int RUNNING = 0;
    private BufferedWriter log;
    private Dialogue dialogue;
    private String dialogueId;
    private String listOfGoals;
    private fr.dalnonex.emospeech.nlpServer.DialogueRequestManager dialogueIOAgent;
    private User user;
    private boolean blConnected;
    private boolean isSimUser;

    public MidikiServerAgent(User usr) {
        // Sets up log4j with a console appender so the Logger calls in this class print.
        BasicConfigurator.configure();
		user = usr;
        LibComTcpProtocol libcomTcpProtocol = new LibComTcpProtocol();
        LibCom libCom = new LibCom(libcomTcpProtocol, null);
        isSimUser = false;
        this.midikiServer = new LibOaa(libCom);
        // Must be set before connectOaa, which registers this list; it declares the single goal,
        // startDialogue(X), that the callback handles.
        solvString = "[startDialogue(X)]";
        if (!connectOaa()) {
            Logger.getLogger(MidikiServerAgent.class.getName()).error("Error creating the agent");
        }
        // The callback is registered even when the connection failed; because oaaDoEventCallback
        // is synchronized, events are handled one at a time.
        midikiServer.oaaRegisterCallback("app_do_event", new OAAEventListener() {

            @Override
            public boolean doOAAEvent(IclTerm goal, IclList params, IclList answers) {
                return oaaDoEventCallback(goal, params, answers);
            }
        });
    }

    private boolean connectOaa() {

        // An existing parent connection makes this return false, so a second call does not
        // register again, and blConnected is left unchanged.
        if (midikiServer.getComLib().comConnected("parent")) {
            return false;
        }
        GeneralConfig conf = new GeneralConfig(true);
        String connString = conf.getFacilitatorConnectionString();
        if (!midikiServer.getComLib().comConnect("parent", IclTerm.fromString(true, connString), (IclList) IclTerm.fromString(true, "[]"))) {
            return false;
        }
        if (!midikiServer.oaaRegister("parent", name, IclTerm.fromString(true, solvString),
                new IclList())) {
            return false;
        }
        // Reached only when connect and register both succeeded, which is the only path that sets
        // blConnected to true.
        midikiServer.oaaReady(true);
        blConnected = true;
        Thread.yield();
        Logger.getLogger(MidikiServerAgent.class.getName()).error("Agent successfully connected!");
        return true;
    }

    /**
     * Any goal other than startDialogue is accepted with true and no answer. For example,
     * startDialogue('d42') has functor startDialogue and term 0 'd42', which startDialogueId
     * stores as d42.
     */
    private synchronized boolean oaaDoEventCallback(IclTerm goal, IclList params, IclList answers) {

        String pred;
        if (goal.isStruct()) {
            pred = ((IclStruct) goal).getFunctor();
        } else {
            pred = goal.toString();
        }

        if (pred.equals("startDialogue")) {
            System.out.println("starting dialogue ... ");
            IclTerm dialId = goal.getTerm(0);
			// The id is stored before ESDMgr.initialize runs, so code there that reads
			// getDialogueId from this agent sees it.
			this.startDialogueId(dialId.toString());
			try{
				ESDMgr.initialize(this);
			}
			catch (ESException ex) {
				System.out.println("problems launching Midiki " + ex.getMessage());
				// On failure no answer is added, but the new dialogueId stays stored.
				return false;
			}   
            System.out.println("dialogue started: " + this.dialogueId.toString());
            // Echoing the goal as the answer reports it as solved to the requester.
            answers.add(goal);
          return true;
        }
        return true;
    }

    public void terminate() {
        try {
			ESDMgr.terminate();
		}
		catch (ESException ex) {
			System.out.println("problems finishing Midiki " + ex.getMessage());
		}
    }

    public Boolean callSolver(IclStruct solver) {

        // Builds oaa_Solve(solver, [block(false)]) so the request does not wait for results; the
        // collected solutions are discarded and the method returns true whatever happens.
        IclStruct generalSolver = new IclStruct("oaa_Solve");
        System.out.println("MidikiServerAgent...calling the solver:" + solver.toString());
        generalSolver.add(solver);
        IclList resList = new IclList();
        resList.add(IclTerm.fromString(true, "block(" + false + ")"));
        generalSolver.add(resList);
        System.out.println("MidikiServerAgent...calling the solver:" + generalSolver.toString());
        IclList localSolutions = new IclList();
        IclList localParams = new IclList();
        midikiServer.oaaInterpret(generalSolver, localParams, localSolutions);
        return true;
    }

    public void disconnect() {
        midikiServer.oaaDisconnect(new IclList());
        blConnected = false;
    }

       public boolean isConnected() {
        return blConnected;
    }
	   
     public void startDialogueId(String dialId) {
        // Strips single quotes that ICL adds around atoms, e.g. 'd42' becomes d42.
        dialId = dialId.replace("'", "");
        this.dialogueId = dialId;
    }

    public void endDialogueId(String dialId) {
        // Only stores the id, exactly like startDialogueId; no event is sent.
        dialId = dialId.replace("'", "");
        this.dialogueId = dialId;
    }

    public String getDialogueId() {
        return dialogueId;
    }

    public void setListOfGoals(String solvedGoals) {
        this.listOfGoals = solvedGoals;
    }

    public String getListOfGoals() {
        return listOfGoals;
    }

	public Long getWizard(){
		return user.getId();
	}
	
    /**
     * Add new dialogueRequestManager
     */
    public void setDialRequestMgr(DialogueRequestManager ioAgent) {
        // Links both ways, so the request manager can call back into this agent.
        this.dialogueIOAgent = ioAgent;
        this.dialogueIOAgent.setMdkAgent(this);
    }

    public void startDialLog(Dialogue dial) {
        // Compares references. Passing null clears the dialogue but leaves the previous writer in
        // log.
        if (dial == this.dialogue) return; // already open for this dialogue
        this.dialogue = dial;
        if (dialogue != null) {
            // Quoted parts are literal, so the name is Dial_ followed by the recording date and
            // time digits and then .txt. Two dialogues recorded in the same second share a name,
            // and FileWriter truncates the earlier file.
            DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
            String logFileName = dateFormat.format(dialogue.getRecDate());
            try {
                this.log = new BufferedWriter(new FileWriter("logs/dialogues/" + logFileName));
                // The header uses whatever dialogueId is stored at this moment.
                this.log.write("dialogue: " + dialogueId + "-" + dialogue.getRecDate() + "\n");
                log.flush();
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    /**
     * Needs a writer opened by startDialLog with a non-null dialogue.
     */
    public void setUttInDialLog(String content, String user,String move) {
        try {
            // Newlines are flattened so each turn stays on one line of the form >user:content ||||
            // move.
            content = content.replaceAll("\n", " ");
            this.log.write((">" + user + ":" + content + " " + "||||" + " "+move + "\n"));
            log.flush();
        } catch (IOException ex) {
            System.out.println("ERROR: " + ex.getMessage());
        }
    }

        /**
     * Set user as system (for Simulate User)
     */
    public void setSimulateUser()  {
        this.isSimUser=true;
    }

    public boolean isSimulateUser(){
        return this.isSimUser;
    }

    /**
     * The agent connects in its constructor, before the simulate flag is set.
     */
    public static void main(String[] args) {
        User user = new User();
        user.setId(ESConstants.SYSTEM_ID);
        MidikiServerAgent agent = new MidikiServerAgent(user);
        // "simulate": the game is SimulateGame, which reads the system's moves after its text
        if (args.length > 0 && args[0].equals("simulate")) agent.setSimulateUser();
    }
}
