/*
 * Runs an OAA agent that signs on with the facilitator and answers four kinds of request:
 * startDialogue, interpret, generate and endWDialogue, plus recognized input. It forwards each
 * request to other agents as a non-blocking oaa_Solve. On startDialogue it loads the dialogue
 * configuration and its goals from the database through Hibernate, creates a dialogue record and
 * opens a text transcript. Interpret and generate then store user and system utterances against
 * that record and append them to the transcript. The dialogue, configuration, transcript writer
 * and goal data are shared state set by startDialogue, so later requests depend on it having run
 * first. Both callbacks are synchronized on the agent.
 */
package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;
import com.sri.oaa2.lib.OAAEventListener;

import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.User;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ErrorManager;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Constructing an instance connects to the facilitator and registers the callbacks; all later work
 * happens inside those callbacks.
 */
public class VirtualDMAgent {

    /**
     * Agent name used both when signing on in connectOaa and when registering the solvables in the
     * constructor.
     */
    public static final String name="VirtualDMAgent";
    
    /**
     * Transcript writer for the current dialogue, opened by startDialogue; interpret and generate
     * skip writing while it is null.
     */
    private BufferedWriter log;
    
    private LibOaa virtualDMOaa;
    /**
     * OAA solvable list registered in the constructor; its four predicates are the ones dispatched
     * in oaaDoEventCallback.
     */
    private String solvString;

    private DialogueMgr dialMgr;
    /**
     * Dialogue key received in startDialogue; loadListOfGoals matches it against
     * DialogueConf.arteid.
     */
    private String dialogueId;
    /**
     * Configuration found for dialogueId, or null when the lookup finds none, in which case
     * startDialogue answers false.
     */
    private DialogueConf dConf;
    /**
     * Persisted dialogue created by startDialogue; while it is null, interpret and generate still
     * forward their requests but store and log nothing.
     */
    private Dialogue dialogue;
    private User wizard;
    /**
     * Names of the goals of the current configuration, rebuilt by every loadListOfGoals call and
     * sent in the setWDialogue request.
     */
    private List<String> listOfSovedGoals;

    /**
     * Set true only at the end of a successful connectOaa and reset by disconnect.
     */
    private boolean blConnected;
    
    /**
     * Maps a goal name to its DialogueGoal arte id; loadListOfGoals adds entries and never removes
     * them, so names from earlier dialogues stay and a repeated name is overwritten.
     */
    private HashMap <String, String> arteGoalsMap;
    
    public VirtualDMAgent(User WOz){
        
        // Its id becomes the owner passed to createDialogue when a dialogue starts.
        this.wizard=WOz;
        this.dialMgr=new DialogueMgr();


        
        this.listOfSovedGoals=new ArrayList<String>();
        
        this.arteGoalsMap=new HashMap<String, String>();
        
        LibComTcpProtocol libcomTcpProtocol = new LibComTcpProtocol();
        LibCom libCom = new LibCom(libcomTcpProtocol,null);
        this.virtualDMOaa = new LibOaa(libCom);

        // The connection must exist before the registrations below; on failure the error is only
        // logged and registration still runs.
        if (!this.connectOaa()) {
            Logger.getLogger(VirtualDMAgent.class.getName()).error(ErrorManager.getMessage());
        }
        
        // Replaces the empty solvable list given at sign-on with the four dialogue predicates, all
        // answered by the app_do_event callback.
        this.solvString="[startDialogue(X),interpret(X,Y),generate(X,Y),endWDialogue(X,Y)]";
        IclTerm iclSolvables=IclTerm.fromString(true, this.solvString);
        this.virtualDMOaa.oaaRegister("parent", name, iclSolvables, (IclList)IclTerm.fromString(true, "[]"));          
        // recognize(X,Y) is declared separately with its own callback, so recognized input goes to
        // oaaDoInputCallback instead of the general event handler.
        this.virtualDMOaa.oaaDeclare(IclTerm.fromString(false, "solvable(recognize(X,Y),[callback(recognizeinput)],[])"),IclTerm.fromString(false, "[]"),IclTerm.fromString(false,"[]"),IclTerm.fromString(false,"[]"));
        this.virtualDMOaa.oaaRegisterCallback("recognizeinput",
                new OAAEventListener() {
                    public boolean doOAAEvent(IclTerm goal, IclList params, IclList answers) {
                        return VirtualDMAgent.this.oaaDoInputCallback(goal, params, answers);
                    }
                });

        // app_do_event is the callback name that receives the solvables registered above.
        this.virtualDMOaa.oaaRegisterCallback("app_do_event",
                new OAAEventListener() {
                    public boolean doOAAEvent(IclTerm goal, IclList params, IclList answers) {
                        return VirtualDMAgent.this.oaaDoEventCallback(goal, params, answers);
                    }
                });        


    }

    /**
     * Returns false without connecting when a parent connection already exists, when comConnect to
     * the address from GeneralConfig fails, or when sign-on registration fails; blConnected is set
     * only on the full success path.
     */
    private boolean connectOaa() {
        if (virtualDMOaa.getComLib().comConnected("parent")) {
            return false;
        }
        GeneralConfig conf=new GeneralConfig(false);
        String connString = conf.getFacilitatorConnectionString();
        if (!virtualDMOaa.getComLib().comConnect("parent", IclTerm.fromString(true, connString), (IclList) IclTerm.fromString(true, "[]"))) {
            return false;
        }
        if (!virtualDMOaa.oaaRegister("parent", name, IclTerm.fromString(true, "[]"), new IclList())) {
            return false;
        }
        // Call the oaaReady function to sign on with the Facilitator
        virtualDMOaa.oaaReady(true);
        // Yield to other threads
        Thread.yield();

        this.blConnected=true;
        return true;
    }   

    /**
     * Dispatches on the goal's functor, matching a non-struct goal by its string form; predicates
     * other than the four handled fall through and return true without adding an answer.
     */
    private synchronized boolean oaaDoEventCallback(IclTerm goal, IclList params, IclList answers) {
        String pred;
        if (goal.isStruct()) {
            pred = ((IclStruct) goal).getFunctor();
        } else {
            pred = goal.toString();
        }
        
        if (pred.equals("startDialogue")) {
            // The first argument must be an IclStr; any other term type throws a
            // ClassCastException.
            this.dialogueId=(((IclStr) goal.getTerm(0)).toUnquotedString());
            
            // Resets dConf and the goal list before querying, so a missing configuration leaves
            // dConf null and the request fails below.
            loadListOfGoals();
            if (this.dConf == null) {
                return false;
            }
            
            System.out.println("saving the dialogue");
            System.out.println("wizard id"+ this.wizard.getId());
            this.dialogue=this.dialMgr.createDialogue(dConf, this.wizard.getId());
            // Quoted parts are literal, so the name is Dial_ followed by the record date as
            // year-month-day, an underscore, hour-minute-second and .txt.
            DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
            String logFileName=dateFormat.format(this.dialogue.getRecDate());
            try {
                String path;
                path=System.getProperty("com.sun.aas.instanceRoot");
                // When the property is unset the transcript goes to logs under the working
                // directory.
                path=(path == null) ? "." : path;
                Logger.getLogger(VirtualDMAgent.class.getName()).info(path);
                this.log=new BufferedWriter(new FileWriter(path+"/logs/"+logFileName));
                this.log.write("dialogue: "+dConf.getArteId()+"-"+dialogue.getRecDate()+"\n");
                this.log.flush();
            } catch (IOException ex) {
                // A failed open is only printed; log keeps its earlier value, which is null before
                // the first dialogue.
                System.out.println(ex.getMessage());
            }
            //calls the start dialogue agent
            IclStruct startDial=new IclStruct("setWDialogue");
            startDial.add(new IclStr(this.dialogueId));
            IclList goals=new IclList();
            for(String g: this.listOfSovedGoals){
                goals.add(new IclStr(g));
            }
            startDial.add(goals);
            // Produces setWDialogue(id, [goal names], "") with the names in the order
            // loadListOfGoals found them.
            startDial.add(new IclStr(""));
            this.callSolver(startDial);
            answers.add(goal);
            return true;
        } else if (pred.equals("interpret")) {
                System.out.println("VirtualDMAgent...interpret");
                IclStruct startGen=new IclStruct("startGenerate");
                startGen.add(new IclStr(""));
                if(this.dialogue!=null){
                    // Term 0 is the user's text and term 1 its move label.
                    String content=((IclStr) goal.getTerm(0)).toUnquotedString();
                    String usrMove=((IclStr) goal.getTerm(1)).toUnquotedString();
                    this.dialMgr.createUtterance(this.dialogue, this.dConf.getUsrSpeaker(),content, usrMove );
                    try {
                        // Newlines are flattened only for the one-line transcript entry; the
                        // utterance stored above keeps the original text.
                        content=content.replaceAll("\n", " ");
                        if (this.log != null) {
                            // An entry reads like >Name:hello |||| greet, with the speaker name,
                            // the text, then four bars and the move.
                            this.log.write(">"+this.dConf.getUsrSpeaker().getName()+":"+content+" "+"||||"+" "+usrMove+"\n");
                            this.log.flush();
                        }
                    } catch (IOException ex) {
                        System.out.println("ERROR: "+ex.getMessage());
                    }
                }
                // startGenerate is sent even when no dialogue is active.
                this.callSolver(startGen);
                answers.add(goal);
                return true;                
        } else if (pred.equals("generate")) {
                System.out.println("VirtualDMAgent...generate");
                IclStruct startGen=new IclStruct("synthetize");
                // The text term itself is passed unchanged to synthetize.
                startGen.add(goal.getTerm(0));
                if(this.dialogue!=null){
                    String content=((IclStr) goal.getTerm(0)).toUnquotedString();
                    String move=((IclStr) goal.getTerm(1)).toUnquotedString();
                    this.dialMgr.createUtterance(this.dialogue, this.dConf.getSysSpeaker(),content, move );
                    try {
                        content=content.replaceAll("\n", " ");
                        if (this.log != null) {
                            this.log.write(">" + this.dConf.getSysSpeaker().getName() + ":" + content + " " + "||||" + " " + move + "\n");
                            this.log.flush();
                        }
                    } catch (IOException ex) {
                        System.out.println("ERROR: "+ex.getMessage());
                    }
                }
                this.callSolver(startGen);
                answers.add(goal);
                return true;
        } else if (pred.equals("endWDialogue")) {
                System.out.println("solving endWDialogue");
                IclStruct endDial=new IclStruct("endingDialogue");
                endDial.add(goal.getTerm(0));
                // Term 1 must be a list of IclStr goal names; each name is looked up in
                // arteGoalsMap and the arte ids are joined with no separator, so names mapped to A
                // and B give AB.
                IclList solGoals=(IclList)goal.getTerm(1);
                System.out.println("long goals: "+solGoals.toString());
                String argStr="";
                for(int i=0; i<solGoals.getNumChildren();i++){
                    IclStr strSt=(IclStr)solGoals.getTerm(i);
                    String unqStr=strSt.toUnquotedString();
                    argStr+=this.arteGoalsMap.get(unqStr);
                }
                System.out.println("solved goals: "+argStr);
                endDial.add(new IclStr(argStr));
                this.callSolver(endDial);
                answers.add(goal);
                return true;
        }   
        return true;
    }
    
    //forwards a recognized input to the interpreter
    private synchronized boolean oaaDoInputCallback(IclTerm goal, IclList params, IclList answers) {
        // Wraps only the first argument of recognize(X,Y) in startInterpret; the second is not
        // forwarded.
        IclStruct startInt=new IclStruct("startInterpret");
        startInt.add(goal.getTerm(0));
        this.callSolver(startInt);
        answers.add(goal);
        return true;
    }
    
     /**
      * Builds oaa_Solve(solver, [block(false)]) and hands it to oaaInterpret; nothing is read back
      * from localSolutions and the method returns true in every case, so callers cannot detect a
      * failed request.
      */
     public Boolean callSolver(IclStruct solver) {
        IclStruct generalSolver = new IclStruct("oaa_Solve");
        System.out.println("VirtualDMAgent...calling the solver:"+solver.toString());
        generalSolver.add(solver);


        IclList resList=new IclList();
        resList.add(IclTerm.fromString(true, "block(false)"));
        generalSolver.add(resList);

        System.out.println("VirtualDMAgent...calling the solver:"+generalSolver.toString());
        IclList localSolutions= new IclList();
        IclList localParams = new IclList();
        
        this.virtualDMOaa.oaaInterpret(generalSolver, localParams, localSolutions);


        return true;

    }

    public String getDialogueId() {
        return dialogueId;
    }
    
     /**
      * Uses one Hibernate session to find the first DialogueConf whose arteid equals dialogueId,
      * then each DialogueGoal of that configuration, then the Goal it points to. For each Goal
      * found, it adds the goal name to listOfSovedGoals and maps it to the DialogueGoal arte id.
      */
     public void loadListOfGoals(){
       Session session = HibernateUtil.beginTransaction();
       
       List<DialogueGoal> dGoals=new ArrayList<DialogueGoal>();
       listOfSovedGoals.clear();
       dConf=null;
            String dialName=this.dialogueId;
            System.out.println("Dialogue id: "+this.dialogueId);
            Query query1 = session.createQuery("from DialogueConf where arteid = :dialName");
            query1.setString("dialName", dialName);
            List dials=query1.list();
            if(dials.size()>0){
                dConf=(DialogueConf)dials.get(0);
                Query query2 = session.createQuery("from DialogueGoal where dialconfid = :dConf");
                query2.setLong("dConf", dConf.getId());
                for(Object obj: query2.list()){
                    DialogueGoal dGoal = (DialogueGoal)obj;
                    dGoals.add(dGoal);
                    //search the goals
                    Query query4 = session.createQuery("from Goal where id = :goalid");
                    query4.setLong("goalid", dGoal.getGoal().getId());
                    // A DialogueGoal whose goal row is not found is skipped, contributing neither
                    // a name nor a map entry.
                    if(query4.list().size()>0){
                        Goal goal=(Goal)query4.list().get(0);
                        this.arteGoalsMap.put(goal.getName(), dGoal.getArteId());
                        this.listOfSovedGoals.add(goal.getName());
                    }
                }

            }
        
        HibernateUtil.closeSession();
   
    }
     
     /**
      * Only the connection and its flag change; dialogue state and the transcript writer are left
      * as they are.
      */
     public void disconnect() {
        virtualDMOaa.oaaDisconnect(new IclList());
        this.blConnected = false;
    }     
        
    public boolean isConnected(){
        return this.blConnected;
    }

    /**
     * Starts an agent for a user with id 1; everything after construction is driven by facilitator
     * callbacks.
     */
    public static void main(String[] args){
        User user=new User();
        user.setId((long)1);
        new VirtualDMAgent(user);
    }

}
