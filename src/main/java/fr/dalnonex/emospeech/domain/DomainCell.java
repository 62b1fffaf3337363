package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.dm.ESContractDatabase;
import fr.dalnonex.emospeech.dm.ISConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.mitre.dm.qud.domain.Plan;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.Contract;
import org.mitre.midiki.state.InfoState;
import org.mitre.midiki.state.MethodHandler;

/**
 * The "domain" cell: the attribute types and their values, the tasks and their plans (taskMap),
 * the questions (attribute name to type). Subclasses fill them in the hooks; connect runs them,
 * attributes first. The cell's methods, for the dialogue move engine: plan(Task, P) binds P to
 * the plan of a task, values(Attribute, V) binds V to the values of the attribute's type (the
 * answers that resolve the question).
 */
public abstract class DomainCell {

	private static Logger logger = Logger.getLogger("fr.dalnonex.emospeech.domain.DomainCell");

	/** attribute type -> its values */
	protected HashMap<String, ArrayList<String>> attributeMap = new HashMap<String, ArrayList<String>>();
	protected boolean initializedAttributes = false;
	/** task key -> its plan */
	protected HashMap<String, Plan> taskMap = new HashMap<String, Plan>();
	protected HashMap<String, String> keyMap = new HashMap<String, String>();
	protected String defaultTask;
	protected boolean initializedQuestions = false;
	protected boolean initializedTasks = false;
	/** attribute (question) -> its type, a key of attributeMap */
	protected HashMap<String, String> questionTypes = new HashMap<String, String>();
	/** task -> the tasks its plan calls */
	protected HashMap<String, Set<String>> taskDomination = new HashMap<String, Set<String>>();
	/** attribute -> the tasks whose plans find it out */
	protected HashMap<String, Set<String>> relevance = new HashMap<String, Set<String>>();

	protected abstract void initializeAttributes();

	protected abstract void initializeTasks();

	protected abstract void initializeQuestions();

	/** The configuration is read at connect, when the info state is there. */
	public void init(Object config) {
	}

	public void connect(InfoState is) {
		// The check below reads questionTypes, taskDomination and relevance. These must already be
		// filled by the hooks, or the check has nothing to report.
		initializeAttributes();
		initializeTasks();
		checkDomainConsistency();
	}

	/** The plan of a task, by its key or by the name of its task's contract. */
	protected Plan findPlan(String task) {
		// The key is matched first, then a task's contract name. If several plans share that name,
		// HashMap order decides which one is returned.
		if (taskMap.containsKey(task)) {
			return taskMap.get(task);
		}
		for (Plan plan : taskMap.values()) {
			if (plan.getTask() != null && plan.getTask().name().equals(task)) {
				return plan;
			}
		}
		return null;
	}

	/** Fills taskDomination and relevance from the plans in taskMap. */
	protected void calculateTaskDominationAndRelevance() {
		taskDomination.clear();
		relevance.clear();
		for (String task : taskMap.keySet()) {
			walk(task, taskMap.get(task));
		}
	}

	private void walk(String task, Plan plan) {
		for (Plan.Step step : plan.steps()) {
			switch (step.kind()) {
			case CALL:
				// A CALL step's first argument is the called task's Contract.
				taskDomination.computeIfAbsent(task, t -> new HashSet<String>()).add(((Contract) step.arg(0)).name());
				break;
			case FINDOUT:
				// A FINDOUT step's first argument must be a String, the attribute.
				relevance.computeIfAbsent((String) step.arg(0), a -> new HashSet<String>()).add(task);
				break;
			case IF_THEN:
			case DO_WHILE:
				// The steps of nested plans are credited to the enclosing task.
				walk(task, (Plan) step.arg(2));
				break;
			default:
			}
		}
	}

	/**
	 * Logs the tasks called without a plan and the questions whose values are unknown; false when
	 * there is one.
	 */
	protected boolean checkDomainConsistency() {
		boolean consistent = true;
		for (Set<String> called : taskDomination.values()) {
			for (String task : called) {
				if (findPlan(task) == null) {
					logger.warning("no plan for the task " + task);
					consistent = false;
				}
			}
		}
		for (String attribute : relevance.keySet()) {
			// A question with no type gives null here, is not found, and is reported.
			if (!attributeMap.containsKey(questionTypes.get(attribute))) {
				logger.warning("no values for the question " + attribute);
				consistent = false;
			}
		}
		return consistent;
	}

	/** The domain cell and its methods (plan, values). */
	public CellHandlers initializeHandlers() {
		CellHandlers handlers = new CellHandlers(ESContractDatabase.find(ISConstants.IS_DOMAIN));
		handlers.addMethodHandler("plan", new MethodHandler() {
			public boolean invoke(Collection arguments, Bindings bindings) {
				Iterator it = arguments.iterator();
				Plan plan = findPlan(it.next().toString());
				// The call needs two arguments, the second a Variable. Otherwise the cast in bind
				// throws.
				return plan != null && bind(it.next(), plan, bindings);
			}
		});
		handlers.addMethodHandler("values", new MethodHandler() {
			public boolean invoke(Collection arguments, Bindings bindings) {
				Iterator it = arguments.iterator();
				ArrayList<String> values = attributeMap.get(questionTypes.get(it.next().toString()));
				// The engine gets a copy, so it cannot change the domain's list.
				return values != null && bind(it.next(), new ArrayList<String>(values), bindings);
			}
		});
		return handlers;
	}

	/** Binds the variable to the value. */
	protected static boolean bind(Object variable, Object value, Bindings bindings) {
		// This always returns true, so a method's result depends only on whether the value was
		// found.
		bindings.put(((Variable) variable).name(), value);
		return true;
	}
}
