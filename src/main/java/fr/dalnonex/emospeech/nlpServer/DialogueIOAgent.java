/*
 * Links a midiki dialogue manager's information state to one CallSession, carrying data both ways.
 * Requests arrive through setParameters: an "otext" parameter sends system text to the output
 * cell's synthetize method and records discussed goals, and a "move" parameter writes a user move
 * into the interpreter cell. The listeners registered in connect react to the info state: an
 * interpreter move becomes latest_moves, suggested output becomes a GenerationMsg action, and the
 * quitting state ends and restarts the dialogue. Actions built here sit in nextAction until the
 * session reads them through notifierMethod and getAction. setSession, attachTo and connect must
 * run before setParameters.
 */
package fr.dalnonex.emospeech.nlpServer;

import fr.dalnonex.emospeech.dm.ESContractDatabase;
import fr.dalnonex.emospeech.dm.condition.InterpreterNotEmpty;
import fr.dalnonex.emospeech.dm.condition.SuggestedOutputNotEmpty;
import fr.dalnonex.emospeech.domain.ESDMgr;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.dm.qud.conditions.ProgramStateIs;
import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.agent.ExistsRule;
import org.mitre.midiki.agent.RuleBasedInfoListener;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.logic.Unify;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.InfoState;
import org.mitre.midiki.state.MethodHandler;

public class DialogueIOAgent  implements Agent {
    private GeneralConfig generalConfig;
    /**
     * Session this agent reports to; setOutput falls back to ESDMgr.currentSession when it is
     * still null.
     */
    private CallSession session;
    /**
     * Last message built by setOutput or setInput; getInput returns its text.
     */
    private Message httpMessage;
    /**
     * Action handed to the session; CallSession.notifierMethod reads it through getAction and
     * replies only when it is non-null.
     */
    private Action nextAction;
    /**
     * Set by connect; every info state read and write goes through it, under lock where the code
     * locks.
     */
    private InfoState myInfoState;
    /**
     * Set by attachTo; setParameters and the interpreter rule log to it, so attachTo must come
     * before either runs.
     */
    private Logger discourseLogger;
    /**
     * Captured from the session when the session is attached, so a later setDialogueId on the
     * session is not seen here; sent to startRecognition and endingDialogue.
     */
    private String currentDialId;
    /**
     * Concatenated goal texts, rebuilt on each "otext" turn that matches a move and sent to
     * endingDialogue when the dialogue quits.
     */
    private String listOfSolvedGoals;
    /**
     * Read from the domain cell only in setParameters when move_found is present; setInput calls
     * equals on it, so such a turn must come first.
     */
    private String strategy;
    /**
     * Maps goal names to their text; keys are tested to accept goals and values are concatenated
     * into listOfSolvedGoals.
     */
    private HashMap<String,String> allGoals;
    
    public Logger logo = Logger.getLogger(getClass().getName());
    /**
     * This constructor simply creates the Agent,
     * so as to comply with the Agent interface specifications.
     * For setting attributes, the Agent must be attached.
     */
    public DialogueIOAgent( ){
        super();
        // Starting empty means endingDialogue receives "" when no goal was ever recorded.
        listOfSolvedGoals = "";
        allGoals = new HashMap<String,String>();
    }
    /**
     * This constructor initializes the DialogueIOAgent with
     * the server configuration and the session it serves.
     * @param config the actual server configuration
     * @param aSession the session served by this agent
     */
    public DialogueIOAgent(GeneralConfig config, CallSession aSession){
        super();
        listOfSolvedGoals = "";
        allGoals = new HashMap<String,String>();
        session = aSession;
        generalConfig = config;
        // Copied once here, like in setSession, so the agent keeps the dialogue id the session had
        // at this moment.
        currentDialId = aSession.getDialogueId();
    }
    /**
     * This method sets the session for this agent.
     *
     * @param config the actual server configuration
     * @param aSession the new session created
     */
    public void setSession(GeneralConfig config, CallSession aSession) {
        // Called back by CallSession.setDialIOAgent, which is how setOutput attaches a session it
        // found on its own.
        session = aSession;
        generalConfig = config;
        currentDialId = aSession.getDialogueId();
    }

    /**
     * This method sets the parameters of the http request in the 
     * slot "move" of the agent's latest moves and generates an output
     * sentence if there was an "otext" parameter in the request.
     */
    public synchronized void setParameters() throws ESException {
        HashMap<String,String> parMap = new HashMap<String,String>();
        // parMap is the session's own map as stored by storeParameters, so the freshly created map
        // above is discarded.
        parMap = session.getParameters();
        String text = "";
        
        /************* PROCESING OUTPUT ****************/
        /***********************************************/
        if (parMap.containsKey("otext")) {
            // Text the system is to say; it is synthesized, stored as "output" and logged.
            text = parMap.get("otext");
            Collection arguments = new LinkedList();
            arguments.add(text);
            Bindings bindings = new BindingsImpl();
            
            // Everything up to the finally block runs under the lock, so a failing invoke still
            // releases it.
            myInfoState.lock();
            // Declared outside the try so the log call after unlocking can still read the turn and
            // index.
            Integer output_turn;
            Integer output_index;
            try {
            //Invoke the method in the DM
            myInfoState.cell("output").method("synthetize").invoke(arguments, bindings);
            // After a question the game listens for the player's answer
            LinkedList found = (LinkedList) myInfoState.cell("is").get("move_found");
            // When the newest found move begins with "ask", recognition is started for this
            // dialogue so the player's answer is captured.
            if (found != null && found.getLast().toString().startsWith("ask")) {
                myInfoState.cell("output").method("startRecognition").invoke(new LinkedList(java.util.List.of(currentDialId)), bindings);
            }
            // Both values are unboxed with intValue, so the "is" cell must hold non-null
            // turn_for_moves and output_index.
            output_turn = (Integer) myInfoState.cell("is").get("turn_for_moves");
            output_index = (Integer) myInfoState.cell("is").get("output_index");
            // The index advances one per generated sentence, for example 4 becomes 5; the log
            // below reports that same new value.
            myInfoState.cell("is").put("output_index", new Integer(output_index.intValue()+1));
            
            myInfoState.cell("is").put("output", text);
            
            //This is for gathering the moves communicated by the user
            /***************************** processing moves *******************************/
            /******************************************************************************/
            LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("move_found");
            // Goal bookkeeping happens only when the dialogue manager reported found moves.
            if (latestMoves!=null) {
                strategy = (String)myInfoState.cell("domain").get("strategy");
                allGoals = (HashMap) myInfoState.cell("domain").get("allGoals");
                // Copied into latest_moves so a later "move" request can build its answer from the
                // question just asked.
                myInfoState.cell("is").put("latest_moves",latestMoves);
                // Only a Predicate last move can match the inform pattern; other moves skip goal
                // recording.
                if (latestMoves.getLast() != null && latestMoves.getLast() instanceof Predicate) {
                    Predicate lastestMPred = (Predicate)latestMoves.getLast();
                    // G is the variable that captures the goal when the move unifies.
                    Variable varG = new Variable("G");
                    ArrayList args = new ArrayList();
                    args.add(varG);
                    //Create a do
                    Predicate doPred = new Predicate("do", args);
                    //Create an inform
                    args = new ArrayList();
                    args.add(doPred);
                    // Pattern inform(do(G)); a last move inform(do(request_machine)) binds G to
                    // request_machine.
                    Predicate informPred = new Predicate("inform", args);

                    // Debug output of the pattern and the move being matched.
                    System.out.println("**informPred: "+informPred.toString());
                    System.out.println("**informPred: "+lastestMPred.toString());

                    // Strategy "1" never unifies and goes to the branch below; for other
                    // strategies a failed match records nothing.
                    if (!strategy.equals("1") && Unify.getInstance().matchTerms(informPred,lastestMPred,bindings)) {
                        // The bound value of G, looked up by the variable's name.
                        Object goal = bindings.get(varG.name());
                        // Discussed goals accumulate across turns in the domain cell; a fresh map
                        // is used the first time.
                        HashMap<String,String> goals = (HashMap)myInfoState.cell("domain").get("discussedGoals");
                        if (goals == null) goals = new HashMap<String,String>();
                        // Any strategy but 4: record every known goal
                        if (allGoals.containsKey(goal.toString()) && !strategy.equals("4"))
                            goals.put(goal.toString(),goal.toString());
                        // Strategy 4: record known goals except requests
                        if (allGoals.containsKey(goal.toString()) && strategy.equals("4") && !goal.toString().startsWith("request"))
                            goals.put(goal.toString(),goal.toString());                           
                        // Strategy 4: a "yes" to an unknown goal records request_help_material
                        if (!allGoals.containsKey(goal.toString()) && strategy.equals("4") && goal.toString().equals("yes"))
                            goals.put("request_help_material", "request_help_material");
                        // Strategy 3: record known goals except requests, together with request_machine
                        if (allGoals.containsKey(goal.toString()) && strategy.equals("3") && !goal.toString().startsWith("request")){
                            // With strategy "3" and known goal x, both x and request_machine are
                            // recorded; keys equal values, so repeated puts keep one entry.
                            goals.put("request_machine", "request_machine");
                            goals.put(goal.toString(),goal.toString());
                        }                           
                        // Strategy 3: a "yes" to an unknown goal records inform_engine
                        if (!allGoals.containsKey(goal.toString()) && strategy.equals("3") && goal.toString().equals("yes"))
                            goals.put("inform_engine", "inform_engine");
                            
                        // Debug output of the goal that was matched this turn.
                        System.out.println("solved goal:"+goal.toString());
                            
                        // Preparing the list of goals
                        listOfSolvedGoals = ""; 
                        // Each recorded goal is turned into its text from allGoals and appended
                        // with no separator, in HashMap order; goals absent from allGoals add
                        // nothing.
                        for (String txt : goals.values()) {
                            if(allGoals != null && allGoals.containsKey(txt))
                                listOfSolvedGoals += allGoals.get(txt);
                        }    
                        System.out.println("listOfALLSolvedGoals:" + listOfSolvedGoals);                                                        
                        // Written back so the next turn and the quitting rule see the updated
                        // goals.
                        myInfoState.cell("domain").put("discussedGoals",goals);
                        // Reset the bindings
                        bindings.reset();
                    //only record for strategy 1    
                    } else if (strategy.equals("1")){
                        // Strategy 1 records the machine goals from the domain cell instead of
                        // matching the move.
                        HashMap<String,String> mgoals = (HashMap)myInfoState.cell("domain").get("mGoals");
                        HashMap<String,String> goals = (HashMap)myInfoState.cell("domain").get("discussedGoals");
                        if (goals == null) goals = new HashMap<String,String>();
                        // Put the machine goals in the discussed goals
                        goals.putAll(mgoals);                          
                        // Preparing the list of goals
                        listOfSolvedGoals = ""; 
                        // Unlike the other strategies, values are appended as they are, without a
                        // lookup in allGoals.
                        for (String txt : goals.values())
                                listOfSolvedGoals += txt;
                        System.out.println("listOfALLSolvedGoals:" + listOfSolvedGoals);                                                        
                        myInfoState.cell("domain").put("discussedGoals",goals);
                    }
                }
            }
            
            // Marks this as a system turn; the interpreter rule sets it back to "usr".
            myInfoState.cell("is").put("latest_speaker", "sys");
            
            //clears next moves
            myInfoState.cell("is").put("next_moves", new LinkedList());
            } finally {
                // Released in finally so a failing invoke does not leave the info state locked.
                myInfoState.unlock();
            }

            // Logged after unlocking with the turn and the new index, for example turn 2 index 5.
            discourseLogger.logp(Level.INFO, "org.mitre.dm.qud.GenerateAgent",
                    "moves trigger", "generated text, " +
                    "system turn " + output_turn.intValue() + " index " +
                    (output_index.intValue() + 1), text);
        }
        /************************ PROCESSING TRANSCRIPTIONS *********************/
        /************************************************************************/
        if (parMap.containsKey("move")) {
            // A first "quit" is fed to the interpreter; a second one, arriving when latest_moves
            // already ends in quit, restarts the dialogue.
            if ((parMap.get("move")).equals("quit") && myInfoState !=null) {                
                LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
                // Debug output of the move the quit test looks at.
                System.out.println("latest moves"+((LinkedList)latestMoves).getLast().toString());
                if (((LinkedList)latestMoves).getLast()!=null) {
                    // A quit move may be a Predicate with functor quit or the plain string "quit";
                    // both count.
                    if ((((LinkedList)latestMoves).getLast() instanceof Predicate 
                            && ((Predicate)(((LinkedList)latestMoves).getLast())).functor().equals("quit"))
                            || ((LinkedList)latestMoves).getLast().toString().equals("quit")) {
                        // Ends the dialogue and sends the waiting message; nothing is written to
                        // the info state.
                        reStartAction();
                        return;
                    }
                    myInfoState.lock();
                    // Writing the interpreter cell fires the rule in connect, which turns "quit"
                    // into latest_moves.
                    myInfoState.cell("interpreter").put("interpreter", "quit");
                    myInfoState.unlock();
                    // Returns so the quit request is not also turned into an answer below.
                    return;
                }
            }
            // A "reqRep" request becomes the move reqRep(understanding).
            if ((parMap.get("move")).equals("reqRep") && myInfoState !=null) {
                LinkedList args = new LinkedList();
                args.add("understanding");
                Predicate reqRep_und = new Predicate("reqRep",args);
                myInfoState.lock();
                //Add reqRep(understanding)
                myInfoState.cell("interpreter").put("interpreter", reqRep_und);
                myInfoState.unlock();
                return;
            }
            // An "ack" request is passed on as the plain string "ack".
            if ((parMap.get("move")).equals("ack") && myInfoState !=null) {
                myInfoState.lock();
                myInfoState.cell("interpreter").put("interpreter", "ack");
                myInfoState.unlock();
                return;
            }

            // Any other move value becomes an answer built against the last system move.
            if (myInfoState !=null) {
                ArrayList taskArgs = new ArrayList();
                // The raw request value is the answer's content.
                taskArgs.add(parMap.get("move"));
                Predicate answerPred = null;
                //Get the question and build an answer from the info in the 
                //lastestMoves
                LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
                // Debug output of the move the answer is built against.
                System.out.println("latest moves"+((LinkedList)latestMoves).getLast().toString());
                // If the last move is not a Predicate, answerPred stays null and null is what gets
                // stored.
                if (((LinkedList)latestMoves).getLast()!=null &&
                        (((LinkedList)latestMoves).getLast() instanceof Predicate)) {
                    Predicate lastestMPred = (Predicate) ((LinkedList)latestMoves).getLast();
                    if (lastestMPred.functor().equals("ask")) {
                        // The first argument of ask is the question; ask(q(X)) with move m gives
                        // answer(q(m)).
                        Predicate questionPred = (Predicate) lastestMPred.arguments().next();
                        Predicate taskPred = new Predicate(questionPred.functor(), taskArgs);
                        ArrayList answArgs = new ArrayList();
                        answArgs.add(taskPred);
                        //add answer(question)
                        answerPred = new Predicate("answer",answArgs);
                    } else {
                        // With no pending question the answer is answer(m) for move m.
                        answerPred = new Predicate("answer",taskArgs);
                    }
                }

                myInfoState.lock();
                //Pass the answer to the interpreter
                myInfoState.cell("interpreter").put("interpreter", answerPred);
                
                myInfoState.unlock();
            }
        }
    }

    /**
     * Returns the next action to be executed. This action could be to send a simple DM sentence
     * or to get an input from the WOZ environment.
     *
     * @return the next action to be executed
     */
    public Action getAction() {
        // Read by CallSession.notifierMethod right after each setter below stores a new action.
        return nextAction;
    }

    /**
     * Returns the last message handled by this agent.
     *
     * @return the message text, or an empty string if there is none
     */
    public String getInput() {
        // Empty until setOutput or setInput has stored a message.
        if (httpMessage == null)
            return "";

        return httpMessage.getMessage();
    }

    /**
     * Builds a fresh action carrying the waiting message, lets the session clear its dialogue id
     * and fire the end event, then has it send the action.
     */
    private void reStartAction() {
        // createActionClass also installs this action in the session; nextAction must be set
        // before notifierMethod reads it.
        nextAction = session.createActionClass();

        Message outHttpMessage = new WelcomeMsg();
        outHttpMessage.setMessage("Le dialogue est fini, patientez pour un'autre...");
        nextAction.setMessage(outHttpMessage);
        session.endingDialogue();
        session.notifierMethod();
    }
    /**
     * Turns suggested output into a GenerationMsg action and sends it; returns false, sending
     * nothing, before connect has run.
     */
    private boolean setOutput(String output) {
        if (myInfoState !=null) {
            httpMessage = new GenerationMsg();
            httpMessage.setMessage(output.toString());
            if (session == null) {
                // No session yet: attach to the current session
                session = ESDMgr.currentSession;
                session.setDialIOAgent(this);
            }
            // Each output gets a new action so the template and configuration match the session's
            // response type.
            nextAction = session.createActionClass();
            nextAction.setMessage(httpMessage);
            session.notifierMethod();
            return true;
        }
        return false;
    }
    
    //Lifecycle methods
    public void init() {
    }
    @Override
    public void destroy(){
    }
    
    /**
     * Sends recognized player input to the client as an InterpreterMsg and stores it with its
     * confidence in the info state.
     */
    private boolean setInput(String input, Double conf) {
        
        // Reads the info state before the null check below, so connect must already have run.
        allGoals = (HashMap) myInfoState.cell("domain").get("allGoals");
        HashMap<String,String> intGoals = new HashMap<String, String>();
        // Copied so the removals below leave the domain cell's goal map intact.
        intGoals.putAll(allGoals);
        // This goal should not be included for strategy 4
        if(strategy.equals("4")){
            // Hides the goal setParameters adds by itself on a "yes" under strategy 4.
            intGoals.remove("request_help_material");
        }
        // These goals should not be included for strategy 3
        if(strategy.equals("3")){
            // Hides the goal setParameters adds by itself alongside known goals under strategy 3.
            intGoals.remove("request_machine");
        }
        httpMessage = new InterpreterMsg();
        httpMessage.setMessage(input);
        ((InterpreterMsg)httpMessage).setGoals(intGoals);
        ((InterpreterMsg)httpMessage).setStrategy(strategy);
        // The client is notified before the input is written to the info state.
        nextAction = session.createActionClass();
        nextAction.setMessage(httpMessage);
        session.notifierMethod();
        if (myInfoState !=null) {
            myInfoState.lock();
            //Store the input and its confidence
            myInfoState.cell("is").put("input", input);
            // Stored as text, for example a confidence of 0.85 becomes "0.85".
            myInfoState.cell("is").put("confidence", conf.toString());
            
            myInfoState.unlock();
            return true;
        }
        return false;
    }
    
    //Connect and disconnect are required by the interface
    @Override
    public boolean connect(InfoState infoState)  {
        logo.logp(Level.FINE, getClass().getName(), "connect",
                "connecting to infoState", infoState);
        // Kept so setParameters and the output methods can read and write cells later.
        myInfoState = infoState;
        
        
        // Condition for the interpreter rule, built from the InterpreterNotEmpty check.
        Condition cond = new Condition();
        cond.extend(new InterpreterNotEmpty());
        
        ExistsRule rule = new ExistsRule(cond) {
            @Override
            public boolean execute(InfoState infoState, Bindings bindings) {
                //Take the first move
                Collection moves = new LinkedList();
                // Wraps the single move from the interpreter cell in a one-element list, so
                // latest_moves ends with it.
                Object move = infoState.cell("interpreter").get("interpreter");
                moves.add(move);
                
                // Marks a user turn, the counterpart of "sys" in setParameters.
                infoState.cell("is").put("latest_speaker", "usr");
                infoState.cell("is").put("latest_moves", moves);
                
                discourseLogger.info("interpreting ... move: "+ moves.toString());
                return true;
            }
            
        };
        
        // Runs the rule whenever the "interpreter" key of the interpreter cell changes.
        boolean connected = infoState.cell("interpreter").
                addInfoListener("interpreter",new RuleBasedInfoListener(rule));
        logo.logp(Level.FINE, getClass().getName(), "connect", connected ? "attached output listener" :
            "could not attach output listener");
        
        Condition movesC = new Condition();
        movesC.extend(new SuggestedOutputNotEmpty());
        
        // Each suggested output is forwarded to setOutput as text, which sends it to the client.
        ExistsRule moves = new ExistsRule(movesC) {
            @Override
            public boolean execute(InfoState infoState, Bindings bindings) {
                System.out.println("output not null!");
                Collection arguments = new LinkedList();
                Object output = infoState.cell("is").get("suggestedOutput");
                arguments.add(output);
                
                setOutput(output.toString());
                return true;
            }
            
        };
        
        // Runs the rule whenever the suggestedOutput key of the "is" cell changes.
        connected = infoState.cell("is").
                addInfoListener("suggestedOutput",new RuleBasedInfoListener(moves));

        logo.logp(Level.FINE, getClass().getName(), "connect", connected ? "attached output listener" :
            "could not attach output listener");
        
        Condition resetC = new Condition();
        resetC.extend(new ProgramStateIs("quitting"));
        
        // On quitting: report the goals, shut the dialogue manager down, then restart for the next
        // player, in that order.
        ExistsRule reset = new ExistsRule(resetC) {
            @Override
            public boolean execute(InfoState infoState, Bindings bindings) {
                ArrayList arguments = new ArrayList();
                // The end report carries the dialogue id and the concatenated goal texts.
                arguments.add(currentDialId);
                arguments.add(listOfSolvedGoals);
                if (myInfoState != null)
                    myInfoState.cell("output").
                        method("endingDialogue").invoke(arguments, bindings);
                arguments = new ArrayList();
                // Shuts down the is_control cell once the end has been reported.
                infoState.cell("is_control").method("shutdown").invoke(arguments, bindings);    
                // Sends the waiting message to the client and fires the session's end event.
                reStartAction();
                
                return true;
            }
            
        };
        // Watches program_state so the reset rule runs when it turns to quitting.
        infoState.cell("is").
                addInfoListener("program_state",new RuleBasedInfoListener(reset){});
        
        // Returns true even if a listener could not be attached; the outcomes are only logged.
        return true;
    }
    
        // Required by the interface; nothing to release.
        @Override
    public void disconnect() {
    }
        
    /**
     * Properties are not stored; both accessors return null.
     */
    public Object getProperty(Object key) {
        // don't need a properties object for this example
        return null;
    }

    public Object putProperty(Object key, Object value) {
        // don't need a properties object for this example
        return null;
    }

    /**
     * Identified by the fixed name below.
     */
    public String getId() {
        return getName();
    }
        
        // Returns the Agent's name.
        @Override
    public String getName() {
        // Fixed name, so every instance reports the same id.
        return "nlpIOutAgent";
    }
        
        /* Informs the Agent that it has been attached to another programmatic
         * entity. The Agent needs a reference to the tracer for its logger */

        @Override
    public void attachTo(DialogueSystem dialSys) {
            
        // The dialogue system's logger becomes the discourse logger used for moves and generated
        // text.
        discourseLogger = dialSys.getLogger();
    }

        @Override
    public Set getRequiredContracts() {
        // The seven cells this agent reads or writes, looked up by name in ESContractDatabase.
        Set contractSet = new HashSet();
        contractSet.add(ESContractDatabase.find("is"));
        contractSet.add(ESContractDatabase.find("commonGround"));
        contractSet.add(ESContractDatabase.find("private"));
        contractSet.add(ESContractDatabase.find("lastUtterance"));
        contractSet.add(ESContractDatabase.find("interpreter"));
        contractSet.add(ESContractDatabase.find("input"));
        contractSet.add(ESContractDatabase.find("output"));
        return contractSet;
    }

        @Override
    public Set getProvidedCells() {
        // Provides the input cell with a "recognize" method and an interpreter cell that has no
        // handlers.
        Set cellSet = new HashSet();
        CellHandlers inputHdr = new CellHandlers(ESContractDatabase.find("input"));
        
        // Expects text then confidence; a String confidence is parsed, for example "0.9" becomes
        // 0.9, and anything else must be a Double or the cast fails.
        MethodHandler putInputMethod = new MethodHandler() {
                @Override
                public boolean invoke(Collection arguments, Bindings bindings)
                {
                    System.out.println("put invoked");
                    System.out.println(arguments);
                    Iterator it = arguments.iterator();
                    Object input_string = it.next();
                    Object conf = it.next();
                    Double dConf = 0d;
                    if(conf instanceof String){
                        dConf = Double.parseDouble((String) conf);
                    } else {
                        dConf = (Double)conf;
                    }
                    setInput(
                        (String) input_string,
                        dConf);
                    return true;
                }
            };
        
            // "recognize" is the method name other agents invoke to deliver recognized input.
            inputHdr.addMethodHandler("recognize", putInputMethod);
        cellSet.add(inputHdr);
        CellHandlers interpreterHdr = new CellHandlers(
                ESContractDatabase.find("interpreter"));
        
        // Provided without method handlers; it only holds the move that setParameters writes.
        cellSet.add(interpreterHdr);
        return cellSet;
    }

    /**
     * Agent configuration is ignored; setup comes from setSession, attachTo and connect.
     */
    @Override
    public 	void	init(Object agentConfig){}   
}
