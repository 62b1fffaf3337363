/*
 * Bridges OAA and the request handler: the constructor adds a StartDialogue solver, given this
 * agent, under slot RUNNING, registers with the facilitator using the arguments from
 * GeneralConfig, and then keeps the handler. Start and end calls overwrite the shared dialogueId
 * and then fire the matching handler event, passing this agent as the source.
 */
package fr.dalnonex.emospeech.agents;

import fr.dalnonex.emospeech.nlpServer.DMSource;
import fr.dalnonex.emospeech.nlpServer.RequestHandler;
import fr.dalnonex.emospeech.util.config.GeneralConfig;

import se.gu.ling.trindikit.oaa.common.OAAAgent;

/**
 * This class is an agent of OAA capable to dispatch the start and end of 
 * a dialogue
 */
public class DialogueStartStop extends OAAAgent implements DMSource{

    static final String name = "DialogueStartStop";
	static final int RUNNING = 0;
    private String dialogueId;
    private String listOfGoals;
    private RequestHandler evHandler;

    public DialogueStartStop(RequestHandler handler){
        super(0, 1);
        GeneralConfig conf = new GeneralConfig();
        addSolver(RUNNING, new StartDialogue(this));
        register(name, conf.getFacilitatorConnectionArgs());
        this.evHandler =handler;
    }

    public void startDialogueId(String dialId){
        this.dialogueId = dialId;
        // The id is stored before firing, so a handler that reads getDialogueId on the source sees
        // the new id.
        this.evHandler.fireStartDialogue(this, this.dialogueId);
    }

    public void endDialogueId(String dialId){
        this.dialogueId = dialId;
        this.evHandler.fireEndDialogue(this, this.dialogueId);
    }

    public String getDialogueId() {
        return dialogueId;
    }

    public void setListOfGoals(String solvedGoals){
        this.listOfGoals = solvedGoals;
    }

    public String getListOfGoals() {
        return listOfGoals;
    }

    @Override
    public void nextResponse() {

    }

    

}
