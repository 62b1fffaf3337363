/*
 * Connects a Midiki information state to speech input and output and to a move classifier. connect
 * attaches two rules. When is.suggestedOutput becomes non-empty, integrateOutput records the
 * system move, updates the discussed goals, and asks the output cell to synthesize the text and,
 * after a question, to start recognition. When program_state becomes quitting, the dialogue is
 * ended and the system shut down. Recognized speech enters through the recognize method of the
 * provided input cell: integrateASRInput stores it under the info-state lock,
 * preparingClassifierInput builds the classifier text, and integrateMove turns the returned label
 * into the move written to the is and interpreter cells. The system move history, the last offer
 * text, the current utterance record and the pending interpreted move are fields shared by both
 * paths.
 */
package fr.dalnonex.emospeech.nlpServer;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclTerm;

import fr.dalnonex.emospeech.agents.MidikiServerAgent;
import fr.dalnonex.emospeech.agents.SimulateGame;
import fr.dalnonex.emospeech.agents.interpreter.InterpreterAgent;
import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.dm.ESContractDatabase;
import fr.dalnonex.emospeech.dm.condition.SuggestedOutputNotEmpty;
import fr.dalnonex.emospeech.domain.ESDMgr;
import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.Speaker;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.UtteranceMgr;
import fr.dalnonex.emospeech.model.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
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

/**
 * Registered as nlpIOutAgent; it needs seven contracts and provides only the input cell, whose
 * recognize method is the single entry point for user speech.
 */
public class DialogueRequestManager implements Agent {

    private InfoState myInfoState;
    private Logger discourseLogger;
    private String currentDialId;
    /**
     * Concatenated allGoals texts of every discussed goal, rebuilt on each system output that
     * carries a goal and sent with the dialogue id to endingDialogue at shutdown.
     */
    private String listOfSolvedGoals = "";
    /**
     * Strategy code read from the domain cell in integrateOutput; the values "1" to "4" select
     * different goal bookkeeping and reply interpretation.
     */
    private String strategy;
    private Dialogue dialogue;
    /**
     * Goal key to goal text; keys are the classifier labels that count as goals, and values feed
     * listOfSolvedGoals.
     */
    private HashMap<String, String> allGoals;
    /**
     * Dialogue log sink; if it is still null at the first output of turn 1, ESDMgr.mdkServer is
     * used instead.
     */
    private MidikiServerAgent mdkServer;
    private DialogueMgr dialMgr;
    /**
     * Utterance record most recently created by savingUtterancesInDB; savingLog later writes the
     * interpreted move into it.
     */
    private Utterance utterance;
    /**
     * Raw recognized text of the current user turn, set in integrateASRInput and used for logging
     * and classifier input.
     */
    private String input_content;
    private String input_conf;
    /**
     * Result of integrateMove: the String "quit" or "ack", a reqRep or answer Predicate, or null;
     * the recognize handler publishes it.
     */
    private Object interprMove;
    /**
     * Every system move label in output order; the last six are appended as context to classifier
     * and simulator input.
     */
    private List<String> sysMoveHistory;
    /**
     * Classifier configuration from InterpreterAgent; "all" enables the unknown-label fallback to
     * a pending goal and adds the dialogue id to classifier input.
     */
    private String classConf = "all";
    /**
     * Text of the last system question when it was ask(domore(..)), as the classifiers were trained;
     * "" after another question. It is sent to the classifier as context for the user's answer.
     */
    private String lastOffert;
    public Logger logo = Logger.getLogger(getClass().getName());

    public DialogueRequestManager()
    {
        this.allGoals = new HashMap<String, String>();
        this.dialMgr = new DialogueMgr();
        sysMoveHistory = new ArrayList<String>();
        lastOffert = "";
        this.utterance = new Utterance();
    }

    /**
     * Lets the server agent be injected before the first output; otherwise integrateOutput falls
     * back to ESDMgr.mdkServer.
     */
    public void setMdkAgent(MidikiServerAgent mdkAgent)
    {
        this.mdkServer = mdkAgent;
    }

    /**
     * Called whenever the suggested output in the information state is updated.
     * Adds the output utterance along with the updated moves to the move/utterance log
     * and forwards the output for synthesis.
     * @param text the suggested output utterance supplied by the dialogue manager
     */
    public void integrateOutput(String text)
    {
        Predicate lastestMPred = null;

        Collection arguments = new LinkedList();
        Bindings bindings = new BindingsImpl();

        // Used only in the closing log message.
        Integer output_turn = (Integer)myInfoState.cell("is").get("turn_for_moves");
        Integer output_index = (Integer)myInfoState.cell("is").get("output_index");
        // Incremented before any other use, so the first output of a dialogue sees 1; the log
        // message then reports the new index plus one.
        myInfoState.cell("is").put("output_index", output_index=output_index+1);
        myInfoState.cell("is").put("output", text);       

        // When move_found is null, strategy, dialogue and goal bookkeeping are not refreshed and
        // the logged move stays "greet".
        LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("move_found");
        if (latestMoves!=null){
            strategy = (String)myInfoState.cell("domain").get("strategy");
            dialogue = (Dialogue) myInfoState.cell("domain").get("dialogue");
            Integer turn = (Integer)myInfoState.cell("is").get("turn_number");
            System.out.println("***turn******: "+turn);
            // The first system output of turn 1 opens the dialogue log before any utterance is
            // written to it.
            if (output_index.equals(1) && turn.equals(1)){
                if (mdkServer == null) mdkServer = ESDMgr.mdkServer;
 
                if (mdkServer == null) System.out.print("ojo mdkServer sigue null");
                mdkServer.startDialLog(dialogue);
            }
           
            allGoals = (HashMap) myInfoState.cell("domain").get("allGoals"); 
            // Copying the system moves into latest_moves lets integrateMove interpret the user's
            // next reply against the last system move.
            myInfoState.cell("is").put("latest_moves", latestMoves); 
            if (latestMoves.getLast() != null && latestMoves.getLast() instanceof Predicate)
            {
                lastestMPred = (Predicate) latestMoves.getLast();
                // Builds the pattern inform(do(G)); unifying it with, say, inform(do(open_door))
                // binds G to open_door.
                Variable varG = new Variable("G");
                ArrayList args = new ArrayList();
                args.add(varG);
                Predicate doPred = new Predicate("do", args);
                
                args = new ArrayList();                
                args.add(doPred);
                Predicate informPred = new Predicate("inform", args);
                System.out.println("**informPred: "+informPred.toString());
                System.out.println("**lastestMPred: "+lastestMPred.toString());
                // Strategy "1" never uses the pattern; the other strategies record a goal only
                // when the last move unifies with it.
                if (!strategy.equals("1") && Unify.getInstance().matchTerms(informPred, lastestMPred, bindings))
                {
                    
                    Object goal = bindings.get(varG.name());
                    HashMap<String, String> goals = (HashMap)myInfoState.cell("domain").get("discussedGoals");
                    if (goals==null) goals = new HashMap<String, String>();
                    // With any strategy but "4", every known goal is recorded, request goals
                    // included.
                    if (allGoals.containsKey(goal.toString()) && !strategy.equals("4")) goals.put(goal.toString(), goal.toString());
                    // Strategy "4" records known goals except those whose key starts with
                    // "request".
                    if (allGoals.containsKey(goal.toString()) && strategy.equals("4") && !goal.toString().startsWith("request")) 
                        goals.put(goal.toString(), goal.toString());
                    // In strategy "4", a "yes" goal that is not a known goal marks
                    // request_help_material as discussed.
                    if (!allGoals.containsKey(goal.toString()) && strategy.equals("4") && goal.toString().equals("yes")) goals.put("request_help_material","request_help_material");
                    // Together with the strategy-independent put above, strategy "3" records a
                    // non-request goal plus request_machine.
                    if (allGoals.containsKey(goal.toString()) && strategy.equals("3") && !goal.toString().startsWith("request"))
                    {
                        goals.put("request_machine", "request_machine");                        
                        goals.put(goal.toString(), goal.toString());
                    }
                    // In strategy "3", a "yes" goal marks both request_machine and inform_engine.
                    if (!allGoals.containsKey(goal.toString()) && strategy.equals("3") && goal.toString().equals("yes"))
                    {
                        goals.put("request_machine", "request_machine");
                        goals.put("inform_engine", "inform_engine");
                    }
                    System.out.println("solved goal:"+goal.toString());
                    // Rebuilt from scratch: each discussed goal contributes its allGoals text, in
                    // HashMap order. For example, {a, b} with a→"A. " and b→"B. " gives "A. B. "
                    // or "B. A. ".
                    this.listOfSolvedGoals = "";
                    for (String txt: goals.values()){

                    if (allGoals!=null && allGoals.containsKey(txt))
                        this.listOfSolvedGoals += allGoals.get(txt);
                    }
                    System.out.println("listOfALLSolvedGoals:"+this.listOfSolvedGoals);
                    myInfoState.cell("domain").put("discussedGoals", goals);
                    // Clears G so the same bindings object can be passed to the synthesize call
                    // below.
                    bindings.reset();
                }
                else if (strategy.equals("1")){
                    HashMap<String, String> mgoals = (HashMap <String, String>)myInfoState.cell("domain").get("mGoals");
                    HashMap<String, String> goals = (HashMap <String, String>) myInfoState.cell("domain").get("discussedGoals");
                    if (goals == null) goals = new HashMap<String, String>();
                    goals.putAll(mgoals);

                    this.listOfSolvedGoals = "";
                    for(String txt: goals.values())
                        this.listOfSolvedGoals += txt;

                    System.out.println("listOfALLSolvedGoals:" + this.listOfSolvedGoals);
                    myInfoState.cell("domain").put("discussedGoals", goals);
                }
 
            }
        }
        
        Speaker user = (Speaker) myInfoState.cell("domain").get("sysuser");
        String move = "greet";

        if (latestMoves != null && latestMoves.getLast() != null){
 
            // The logged label is the text of the last move, e.g. "ask(domore(x))", which later
            // drives the ask and ask(domore( checks.
            move = (lastestMPred != null)? lastestMPred.toString()
                                   :latestMoves.getLast().toString();
        }
       
        // One entry per system output; preparingClassifierInput and the simulator context both
        // read the tail of this list.
        sysMoveHistory.add(move);
        mdkServer.setUttInDialLog(text, user.getName(), move);
        // Replaces this.utterance with the new system utterance record.
        savingUtterancesInDB(dialogue, user, text, move);

        myInfoState.cell("is").put("latest_speaker", "sys");
        // Clears the pending system moves once the output has been handled.
        myInfoState.cell("is").put("next_moves", new LinkedList());
        
        String simcontent = "";
        
        // A simulated user gets the text plus the last six moves, e.g. history [greet, ask(g)]
        // gives "text|greet  ask(g)"; commas inside predicates also turn into spaces.
        if (mdkServer.isSimulateUser())
        {        
            int sysMvsSize = sysMoveHistory.size();
            int contextLimit = 6;
            String prevMove = sysMoveHistory.subList((sysMvsSize<=contextLimit)? 0 :sysMvsSize-contextLimit, sysMvsSize).toString().replace(",", " ").replace("[", "").replace("]", "");
            simcontent = text + "|" + prevMove;
        }
        String content = (simcontent.equals(""))? text : simcontent;
        arguments.add(content);
        boolean isSynt = myInfoState.cell("output").method("synthetize").invoke(arguments, bindings);
        // Recognition is restarted only after a successfully synthesized question. lastOffert
        // keeps the question text only for ask(domore(..)), so the next classifier input carries
        // that offer.
        if (isSynt && move.startsWith("ask"))
        {
            lastOffert = move.startsWith("ask(domore(") ? text : "";
            arguments = new LinkedList();
            arguments.add(this.dialogue.getDialogueConf().getArteId());
            bindings.reset();
            myInfoState.cell("output").method("startRecognition").invoke(arguments, bindings);
        }
        discourseLogger.logp(Level.INFO, "org.mitre.dm.qud.GenerateAgent", "moves trigger",
                "generated text, system turn " + output_turn.intValue() + " index " + (1 + output_index.intValue()), text);
    }

    /**
     * Maps a classifier label to interprMove and logs it, branching on the last system move in
     * is.latest_moves. The recognize handler reads interprMove immediately afterwards.
     */
    public void integrateMove(String move) {
        System.out.println("Integrating move: " + move.toString());

        // A quit label ends the move either as "quit" or, if the system itself just quit, leaves
        // interprMove as the previous call set it.
        if (move.equals("quit") && myInfoState != null)
        {
            LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
            System.out.println("latest moves:" + latestMoves.getLast().toString());

            if (latestMoves.getLast() != null)
            {
                if ((latestMoves.getLast() instanceof Predicate
                        && ((Predicate) latestMoves.getLast()).functor().equals("quit"))
                        || latestMoves.getLast().toString().equals("quit"))
                {
                    savingLog(move);
                    return;
                }
                interprMove = "quit";
                savingLog(move);
                return;
            }
        }

        // reqRep is turned into the Predicate reqRep(understanding).
        if (move.equals("reqRep") && myInfoState != null)
        {
            LinkedList args = new LinkedList();

            args.add("understanding");
            Predicate reqRep_und = new Predicate("reqRep", args);

            interprMove = reqRep_und;
            savingLog(move);
            return;
        }

        // After a system question, ack is treated as "yes" and falls through to the answer paths;
        // otherwise it becomes the bare move "ack".
        if (move.equals("ack") && myInfoState != null)
        {
            LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
            if (latestMoves.getLast() != null && latestMoves.getLast() instanceof Predicate)
            {
                Predicate lastestMPred = (Predicate) latestMoves.getLast();
                if (!lastestMPred.functor().equals("ask"))
                {
                    interprMove = "ack";
                    savingLog(move);
                    return;
                }
                else move = "yes";
            }
        }

        // After a question, an "other" label that context does not change becomes answer(other);
        // otherwise it continues to the general path.
        if (move.equals("other") && myInfoState != null)
        {
            LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
            if (latestMoves.getLast() != null && latestMoves.getLast() instanceof Predicate)
            {
                Predicate lastestMPred = (Predicate) latestMoves.getLast();
                if (lastestMPred.functor().equals("ask"))
                {
                    String contextMove = inContextInterpretation (move, latestMoves.getLast().toString());
                    if (contextMove.equals(move))
                    {
                        ArrayList answArgs = new ArrayList();
                        answArgs.add(move);
                        Predicate answerPred = new Predicate("answer", answArgs);
                        interprMove = answerPred;
                        savingLog(move);
                        return;
                    }
                }
            }
        }
        // General path: the label is reinterpreted in context and wrapped as an answer.
        if (myInfoState != null)
        {
            ArrayList taskArgs = new ArrayList();
            Predicate answerPred = null;

            LinkedList latestMoves = (LinkedList)myInfoState.cell("is").get("latest_moves");
       
            if (latestMoves.getLast() != null && latestMoves.getLast() instanceof Predicate)
            {
                String lastMove = latestMoves.getLast().toString();          
                System.out.println("latest moves:" + lastMove);
                Predicate lastestMPred = (Predicate)latestMoves.getLast();

                // For a question ask(Q(..)), the answer uses Q's functor. For example, after
                // ask(color(X)), the label red (if context keeps it) becomes answer(color(red)).
                if (lastestMPred.functor().equals("ask"))
                {
                    Predicate questionPred = (Predicate) lastestMPred.arguments().next();

                    String contextMove = inContextInterpretation(move, lastMove);
                    // The reinterpreted label replaces the original, so the log records what was
                    // actually answered.
                    move = contextMove;
                    taskArgs.add(contextMove);
                    Predicate taskPred = new Predicate(questionPred.functor(), taskArgs);
                    ArrayList answArgs = new ArrayList();
                    answArgs.add(taskPred);
                    answerPred = new Predicate("answer", answArgs);
                }
                else
                {
                    String contextMove = inContextInterpretation(move, lastMove);
                    move = contextMove;
                    taskArgs.add(contextMove);
                    answerPred = new Predicate("answer", taskArgs);
                }
            }
            // If the last system move is not a Predicate, answerPred is still null here, so no
            // move is published for this turn.
            interprMove = answerPred;
            savingLog(move);
        }

    }

    /**
     * Reinterprets a label using goals still pending and the generation history. Checks run in
     * order and each later match overrides the earlier result, except the "other" rule, which
     * returns at once. Reassigning move also changes which later checks match.
     */
    private String inContextInterpretation(String move, String lastMove) {
        String inContextMove = move;

        HashMap<String, HashMap<String, String>> genHistory = (HashMap<String, HashMap<String, String>>) myInfoState.cell("is").get("genHistory");
        HashMap<String, String> goals = (HashMap<String, String>) myInfoState.cell("domain").get("discussedGoals");

        Integer turn = (Integer) myInfoState.cell("is").get("turn_number");
        List<String> offeredGoals = (List<String>) myInfoState.cell("is").get("offer_moves");
        // Pending goals start as every known goal; their order follows allGoals' HashMap order
        // unless offer_moves supplies them.
        List<String> notSolvedGoals = new ArrayList<String>(allGoals.keySet());
        // A greeting in reply is taken as "yes".
        if (move.equals("greet"))
        {
            move = "yes";
            inContextMove = move;
        }
        // In strategy "3", every label other than "no" becomes "yes".
        if (!move.equals("no") && strategy.equals("3"))
        {            
            move = "yes";
            inContextMove = move;
        }

        // Goals just offered by the system take priority over the undiscussed ones, and keep the
        // offer order.
        if (offeredGoals!=null && !offeredGoals.isEmpty())
        {
            notSolvedGoals.clear();
            notSolvedGoals.addAll(offeredGoals);
        }
        else
        {
            // Without an offer, request_help_material and every discussed goal are excluded from
            // the pending list.
            if(notSolvedGoals.contains("request_help_material")) notSolvedGoals.remove("request_help_material"); 
            if (goals!=null)
            {
                Set<String> discG = goals.keySet();
                notSolvedGoals.removeAll(discG); // left with not discussed goals
            }
        }

        if (classConf.equals("all"))
        {

            // Valid labels are the goal keys plus six fixed replies.
            List<String> validMoves = new ArrayList<String>(allGoals.keySet());

            validMoves.add("yes");
            validMoves.add("no");
            validMoves.add("help");
            validMoves.add("other");
            validMoves.add("quit");
            validMoves.add("ack");

            // A label outside the known goals and fixed replies is replaced by the first pending
            // goal. The label is kept when no goal is pending.
            if (!validMoves.contains(move) && !notSolvedGoals.isEmpty())
            {
                inContextMove = notSolvedGoals.get(0);
            }
        }
        String invalid = "inform(invalid(";
       
        // After the system has reported something invalid, "other" is answered with the first
        // pending goal and no later rule applies.
        if (move.equals("other") && genHistory.keySet().toString().contains(invalid) && !notSolvedGoals.isEmpty())
        {
            inContextMove = notSolvedGoals.get(0);
            return inContextMove;
        }
        
        // && binds tighter than ||: either "yes" or "help" after an inform(do(help)), or "yes"
        // after an ask(domore(..)) offer, selects the first pending goal when one exists.
        if (((move.equals("yes")||move.equals("help")) && genHistory.containsKey("inform(do(help))")||
                (move.equals("yes") && lastMove.startsWith("ask(domore(")))
                && (!notSolvedGoals.isEmpty()))
        {
            inContextMove = notSolvedGoals.get(0);
        }
        // In strategies "2" and "4", a "yes" at turn 2 picks the first pending goal, or "help"
        // when none is left.
        if (move.equals("yes") && (turn.equals(2) && (strategy.equals("2")||strategy.equals("4"))))
        {
            if (notSolvedGoals.isEmpty()) inContextMove = "help";
            else inContextMove = notSolvedGoals.get(0);
        }

        return inContextMove;
    }

    /**
     * Logs the user's input with its interpreted move and stores that move on the current
     * utterance record.
     */
    private void savingLog(String move) {
        if(myInfoState == null) return;
        Speaker user = (Speaker) myInfoState.cell("domain").get("usruser"); 
        dialogue = (Dialogue) myInfoState.cell("domain").get("dialogue");
         
        Integer turn = (Integer)myInfoState.cell("is").get("turn_number");
        Integer output_index = (Integer)myInfoState.cell("is").get("output_index");
        // Opens the dialogue log if the user speaks before any system output has been counted.
        if (output_index.equals(1) && turn.equals(1)) {    
            mdkServer.startDialLog(dialogue);
        }
     
        // input_content is null before the first recognized input; an empty string is logged then.
        if (input_content == null) input_content = "";
        mdkServer.setUttInDialLog(input_content, user.getName(), move);

         // this.utterance was created with an empty move by preparingClassifierInput, so the
         // classified move is filled in here and persisted.
         utterance.setMove(move);
         UtteranceMgr uttMgr = new UtteranceMgr();
         uttMgr.updateUtterance(utterance);
    }

    /**
     * Creates and keeps the record, so the next savingLog updates this one.
     */
    private void savingUtterancesInDB(Dialogue dialogue, Speaker speaker, String content, String move) {       
          utterance = this.dialMgr.createUtterance(dialogue, speaker, content, move);
    }

    /**
     * Sends text to the output cell's startGenerate under the info-state lock; false only when no
     * info state is connected.
     */
    private boolean callingWozOutput(String output){
        Collection arguments = new LinkedList();
        Bindings bindings = new BindingsImpl();
 
        if (myInfoState == null) return false;
        arguments.add(output.toString());
        myInfoState.lock();  
        myInfoState.cell("output").method("startGenerate").invoke(arguments, bindings);
        myInfoState.unlock();
        return true;
    }

    public void init() {
    }

    @Override
    public void destroy() {
       
    }

    /**
     * Returns false for blank input, before taking any lock. On success it returns with the
     * info-state lock held, which the recognize handler releases.
     */
    private boolean integrateASRInput(String input, Double conf){

        Collection arguments = new LinkedList();
        Bindings bindings = new BindingsImpl();
         // Whitespace-only input counts as blank.
         if (input.length() == 0 || input.equals("") ||input.trim().length() == 0)
            return false;

        // Refreshes allGoals, which inContextInterpretation later reads.
        allGoals = (HashMap) myInfoState.cell("domain").get("allGoals");
        HashMap<String, String> intGoals = new HashMap<String, String>();
        intGoals.putAll(allGoals);
        // Strategy "4" omits request_help_material and strategy "3" omits request_machine from the
        // goal list.
        if (strategy.equals("4")) intGoals.remove("request_help_material");
        if (strategy.equals("3")) intGoals.remove("request_machine");

        IclTerm iclInput = new IclStr(input);
        IclTerm iclStrategy = new IclStr(strategy);
        IclList goalList = new IclList();

        for (String goal: intGoals.keySet())
            goalList.add(new IclStr(goal));

        arguments.add(iclInput);
        arguments.add(goalList);
        arguments.add(iclStrategy);

        System.out.println("arguments:"+arguments.toString());
        if (myInfoState == null) return false;
        // This lock stays held on return.
        myInfoState.lock();      
        input_content = input;
        // Confidence is kept as text.
        input_conf = conf.toString();
        return true;
    }

    /**
     * Writes wizard text as input with confidence 1.0 under the lock.
     */
    private boolean integrateWozInput(String input){

        if(myInfoState == null) return false;
        myInfoState.lock();
        myInfoState.cell("is").put("input", input);
        myInfoState.cell("is").put("confidence", 1.0);
        myInfoState.unlock();
        return true;
    }

    @Override
    public boolean connect(InfoState infoState) {
        this.logo.logp(Level.FINE, getClass().getName(), "connect", "connecting to infoState", infoState);
        this.myInfoState = infoState;

        // listen for changes to the output slot so we can trigger generation
        Condition movesC = new Condition();
        //it must be fired when suggestedOutput is not empty
        movesC.extend(new SuggestedOutputNotEmpty());

        // whenever the suggested output has been updated, integrate it
        ExistsRule moves = new ExistsRule(movesC)
        {
            // Runs whenever suggestedOutput changes to a non-empty value and hands its text to
            // integrateOutput.
            public boolean execute(InfoState infoState, Bindings bindings)
            {
                System.out.println("output not null!");
                Collection arguments = new LinkedList();
                Object output = infoState.cell("is").get("suggestedOutput");
                arguments.add(output);
                integrateOutput(output.toString());
                return true;
            }
        };

        boolean connected = infoState.cell("is").addInfoListener("suggestedOutput", new RuleBasedInfoListener(moves));
        this.logo.logp(Level.FINE, getClass().getName(), "connect", (connected ? "attached output listener"
                : "could not attach output listener"));

        // end the dialogue and shut down once the program is quitting
        Condition resetC = new Condition();
        resetC.extend(new ProgramStateIs("quitting"));

        ExistsRule reset = new ExistsRule(resetC)
        {
            public boolean execute(InfoState infoState, Bindings bindings)
            {
                ArrayList arguments = new ArrayList();
                // endingDialogue receives the dialogue id and the concatenated goal texts built by
                // integrateOutput.
                currentDialId = (String) myInfoState.cell("domain").get("dialogueId");
                arguments.add(currentDialId);
                arguments.add(listOfSolvedGoals);
                if (myInfoState != null)
                {
                    myInfoState.cell("output").method("endingDialogue").invoke(arguments, bindings);
                    arguments.remove(listOfSolvedGoals);
                }
                arguments = new ArrayList();
                // Shutdown is requested from is_control before the server agent is terminated.
                infoState.cell("is_control").method("shutdown").invoke(arguments, bindings);
                mdkServer.terminate();
                return true;
            }
        };

        infoState.cell("is").addInfoListener("program_state", new RuleBasedInfoListener(reset)
        {
        });

        return true;
    }

    @Override
    public void disconnect() {

    }

    /**
     * No properties are stored; this returns null for every key.
     */
    public Object getProperty(Object key) {
        return null;
    }

    public Object putProperty(Object key, Object value) {
        return null;
    }

    /**
     * Same value as getName.
     */
    public String getId() {
        return this.getName();
    }

    @Override
    public String getName() {
        return "nlpIOutAgent";
    }

    @Override
    public Set getRequiredContracts() {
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
        Set cellSet = new HashSet();

        CellHandlers inputHdr = new CellHandlers(ESContractDatabase.find("input"));
        MethodHandler putInputMethod = new MethodHandler()
        {
            @Override
            public boolean invoke(Collection arguments, Bindings bindings)
            {
                System.out.println("put invoked");
                System.out.println(arguments);
                
                // Arguments are the recognized text, then a confidence given either as a String or
                // a Double.
                Iterator it = arguments.iterator();
                Object input_string = it.next();
                Object conf = it.next();
                Double dConf = 0.0;
                if (conf instanceof String)
                    dConf = Double.parseDouble((String) conf);
                else
                    dConf = (Double) conf;
                // putting the input
                if (!integrateASRInput((String) input_string, dConf))
                {
                    // No lock was taken when integrateASRInput returns false, so none is released
                    // here.
                    return false;
                }

                try {
                // putting the preliminary moves
                Collection moves = new LinkedList();

                InterpreterAgent iagent = new InterpreterAgent();           
                currentDialId = (String) myInfoState.cell("domain").get("dialogueId");
            
                // classConf is refreshed before building input, since preparingClassifierInput and
                // inContextInterpretation both read it.
                classConf = iagent.getClassifierConf();
                String inputTmp = preparingClassifierInput();

                // The classifier gets the dialogue id and the prepared context text and returns a
                // move label.
                String move = iagent.callingClassifier(currentDialId, inputTmp, false);

                Logger.getLogger(DialogueRequestManager.class.getName()).info("recognized move: " + move);
                integrateMove(move);
                
                // A null interprMove leaves latest_moves empty for this turn.
                if (interprMove != null)
                    moves.add(interprMove);
               
                // putting the latest move
                System.out.println("interpreting ... move: " + interprMove);

                // This second lock is taken while integrateASRInput's lock is still held; the
                // unlock a few lines below pairs with this one.
                myInfoState.lock();
                myInfoState.cell("is").put("input", input_content);
                // The confidence is stored as a string here, whereas integrateWozInput stores the
                // Double 1.0.
                myInfoState.cell("is").put("confidence", conf.toString());
                myInfoState.cell("is").put("latest_moves", moves);
                myInfoState.cell("is").put("latest_speaker", "usr");
                myInfoState.cell("interpreter").put("interpreter", interprMove);
                myInfoState.unlock();
                } finally {
                    // and the lock taken in integrateASRInput
                    myInfoState.unlock();
                }
              
                return true;
            }

        };
        inputHdr.addMethodHandler("recognize", putInputMethod);
        cellSet.add(inputHdr);

        return cellSet;
    }


    /**
     * Builds the classifier text: the normalized user words, the last offer, optionally the
     * dialogue id, and the last six system moves. It also creates the user utterance record that
     * savingLog later completes.
     */
    public String preparingClassifierInput(){

        String inputTmp = UtteranceFeatures.replaceChars(input_content);

        
        int sysMvsSize = sysMoveHistory.size();
        // A non-empty offer gets a trailing space so it can be joined to the user words.
        String contextOffer = (lastOffert.equals(""))?lastOffert:lastOffert+" ";

        List<Word> words = new ArrayList<Word>();

        Speaker user = (Speaker) myInfoState.cell("domain").get("usruser");

        // Creates the user's utterance record with an empty move; its words provide the tokens,
        // lemmas and tags below.
        savingUtterancesInDB(dialogue, user, input_content, "");

        String[] tokens = new String[utterance.getWords().size()];
        String[] lemmas = new String[utterance.getWords().size()];
        String[] postags = new String[utterance.getWords().size()];
            // preparing with numbers only, unknown words, stopwords and special characters

        for (int i=0;i<utterance.getWords().size();i++){
            words.add(utterance.getWords().get(i));

            // Keeps letters, digits, blanks and the marks ! ? . ' , - only.
            tokens[i] = utterance.getWords().get(i).getContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
            lemmas[i] = utterance.getWords().get(i).getLemmaContent().replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", "");
            postags[i] = utterance.getWords().get(i).getPosTag().getName();
        }

        if (mdkServer.isSimulateUser())
        {           
            // A SYNTYPE of "--" skips unknown-word replacement and uses NUM masking and stopword
            // removal instead.
            if (!SimulateGame.SYNTYPE.equals("--")){

                Logger.getLogger(DialogueRequestManager.class.getName()).info("before solving unknown words: " + inputTmp);
                                // replacing unknown words before using the classifier          
                if (SimulateGame.ISLEMMA){
                           // ISLEMMA selects lexical disambiguation over lemmas; otherwise unknown
                           // words are replaced by synonyms.
                           inputTmp = UtteranceFeatures.lexicalDisambiguation(currentDialId, SimulateGame.SYNTYPE, words, tokens, lemmas, postags);
                }
                else{
                           inputTmp = UtteranceFeatures.replacingUnknownWordsBySynonyms (currentDialId, words, tokens, lemmas, postags, SimulateGame.SYNTYPE);
                }

                Logger.getLogger(DialogueRequestManager.class.getName()).info("after solving unknown words: " + inputTmp);
            }
            else{

                inputTmp = inputTmp.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""); 

                for (int i=0; i<postags.length; i++)
                {
                    // Every occurrence of a token tagged NUM is replaced by "NUM", e.g. "take 3
                    // keys" becomes "take NUM keys".
                    if (postags[i].equals("NUM"))
                        inputTmp = inputTmp.replace(tokens[i], "NUM");
                }                

                inputTmp = inputTmp.trim();
                inputTmp = UtteranceFeatures.removingStopWords(inputTmp);
            }
        }
        else
            inputTmp = UtteranceFeatures.removingStopWords(inputTmp);
          
        contextOffer = contextOffer.replaceAll("[^\\p{Alnum}\\p{Blank}\\p{L}\\!\\?\\.',-]", ""); 
        // A number between spaces in the offer becomes NUM, e.g. "want 2 more" gives "want NUM
        // more"; adjacent numbers share a space, so "a 1 2 b" gives "a NUM 2 b".
        contextOffer = contextOffer.replaceAll("\\s\\d+\\s", " NUM ");

        String content = inputTmp +" "+contextOffer;  

        System.out.println("input tmp:"+inputTmp+" offer : "+ contextOffer);

        // Accents are removed and text is lowercased so words match whatever the classifier was
        // trained on.
        content = UtteranceFeatures.unAccent(content).toLowerCase();

        // The dialogue id is added before the move history only when classConf is "all".
        if (!classConf.equals("all"))
        {          
          content = content.toLowerCase()+" "+sysMoveHistory.subList((sysMvsSize<=6)?0:sysMvsSize-6, sysMvsSize).toString().replace(",", " ").replace("[", "").replace("]", "");
        }
        else        
          content = content.toLowerCase()+" "+ currentDialId +" "+sysMoveHistory.subList((sysMvsSize<=6)?0:sysMvsSize-6, sysMvsSize).toString().replace(",", " ").replace("[", "").replace("]", "");   
     
        return content;
}

    @Override
    public void attachTo(DialogueSystem dialSys) {
        // Sets the logger used at the end of integrateOutput, so the agent must be attached before
        // any output is integrated.
        discourseLogger = dialSys.getLogger();
    }

    @Override
    public void init(Object obj) {
    }

    /**
     * Returns the dialogue last read from the domain cell by integrateOutput or savingLog; null
     * before either runs.
     */
    public Dialogue getCurrentDialogue()
    {
       return this.dialogue;
    }
}
