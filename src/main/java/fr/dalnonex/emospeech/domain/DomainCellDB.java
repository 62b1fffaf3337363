package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.DialogueMgr;
import fr.dalnonex.emospeech.model.Employee;
import fr.dalnonex.emospeech.model.Speaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.MethodHandler;

/**
 * The domain cell of a dialogue configuration in the database: the subclass loads, at connect,
 * the configuration of domain.dialogueId, its goals and speakers, and creates the dialogue
 * (domain.wizardId its wizard). The cell's method dialogue(D) binds D to that dialogue.
 */
public abstract class DomainCellDB extends DomainCell {

	protected Long wizardId;
	protected String dialogueId;
	protected DialogueConf dialConf;
	/**
	 * Goals kept as a list, unlike the three maps below, which have no order.
	 */
	protected List<DialogueGoal> orderGoals = new ArrayList<DialogueGoal>();
	/** goal arte id -> goal name */
	protected HashMap<String, String> arteGoalsMap = new HashMap<String, String>();
	/** goal name -> arte id, of the mandatory goals */
	protected HashMap<String, String> mandGoals = new HashMap<String, String>();
	/** goal name -> arte id */
	protected HashMap<String, String> allGoals = new HashMap<String, String>();
	protected Employee sysSpk;
	protected Speaker sysAsPlayer;
	protected Speaker usrSpk;
	protected DialogueMgr dialMgr;
	protected Dialogue dialogue;

	/** The domain cell and its methods (plan, values, dialogue). */
	public CellHandlers initializeHandlers() {
		// Keeps the superclass's handlers (plan, values) and adds dialogue beside them.
		CellHandlers handlers = super.initializeHandlers();
		handlers.addMethodHandler("dialogue", new MethodHandler() {
			public boolean invoke(Collection arguments, Bindings bindings) {
				// Fails without binding until connect has made the dialogue. Only the first
				// argument is read, so a call with no argument throws.
				return dialogue != null && bind(arguments.iterator().next(), dialogue, bindings);
			}
		});
		return handlers;
	}
}
