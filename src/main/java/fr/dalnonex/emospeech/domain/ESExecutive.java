package fr.dalnonex.emospeech.domain;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.agents.MidikiServerAgent;
import fr.dalnonex.emospeech.dm.ESContractDatabase;
import fr.dalnonex.emospeech.dm.ISConstants;
import fr.dalnonex.emospeech.nlpServer.CallSession;
import fr.dalnonex.emospeech.util.config.ESConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.impl.mitre.PropertyTree;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.Contract;
import org.mitre.midiki.state.InfoState;
import org.mitre.midiki.state.MethodHandler;

/**
 * The dialogue system: it makes the agents that etc/midiki.properties names under "agent." (by
 * key; under "server." those that replace them when MidikiServerAgent spawns it), gives the
 * domain cell the dialogue id and the wizard id, builds the info state from the agents'
 * contracts and cells, connects them, and starts the dialogue (is.program_state "starting") when
 * a session or the server agent carries it. It connects to the OAA facilitator of the properties
 * (mediator.oaa): the output cell's methods synthetize(Text), startRecognition(ArteId),
 * endingDialogue(DialogueId, Goals) and startGenerate(Text) post those goals, with IclStr
 * arguments and without waiting, to the game; the game's recognize(Text,Conf) is handed to the
 * input cell's recognize method. The control cell's shutdown ends the system (terminate).
 */
public class ESExecutive implements DialogueSystem {

	private static Logger logger = Logger.getLogger("fr.dalnonex.emospeech.domain.ESExecutive");

	private InfoState infoState = new InfoState();
	private Map<String, Agent> agents = new LinkedHashMap<String, Agent>();
	private LibOaa oaa;
	private boolean terminated = false;

	/**
	 * The Wizard-of-Oz system of the session's dialogue (DialogueIOAgent as IO agent); with no
	 * session, the system of the configuration domain.dialogueId of the properties, not started.
	 */
	public static ESExecutive[] spawn(PropertyTree props, CallSession session) {
		ESExecutive executive = new ESExecutive();
		// With no session, the dialogue id comes from the properties and the dialogue is not
		// started. The wizard is always ESConstants.WIZARD_ID.
		executive.start(props, agentClasses(props, null),
				session == null ? props.get("domain.dialogueId") : session.getDialogueId(), ESConstants.WIZARD_ID, session != null);
		return new ESExecutive[] { executive };
	}

	/** The autonomous system of the server agent's dialogue (DialogueRequestManager as IO agent). */
	public static ESExecutive[] spawn(PropertyTree props, MidikiServerAgent server) {
		ESExecutive executive = new ESExecutive();
		executive.start(props, agentClasses(props, "server"), server.getDialogueId(), server.getWizard(), true);
		return new ESExecutive[] { executive };
	}

	/**
	 * A key under the replacing prefix overrides the same key under "agent.". The LinkedHashMap
	 * keeps the first key's place, so agent.io=A and server.io=B give io=B in io's original
	 * position.
	 */
	private static Map<String, String> agentClasses(PropertyTree props, String replacing) {
		Map<String, String> classes = new LinkedHashMap<String, String>();
		for (String key : props.child("agent").names()) {
			classes.put(key, props.child("agent").get(key));
		}
		if (replacing != null) {
			for (String key : props.child(replacing).names()) {
				classes.put(key, props.child(replacing).get(key));
			}
		}
		return classes;
	}

	private void start(PropertyTree props, Map<String, String> classes, String dialogueId, Long wizardId, boolean startDialogue) {
		// The output handlers check oaa on each call, so a failed connection only makes posting
		// return false.
		connectOaa(props);
		infoState.addCellHandlers(outputHandlers());
		CellHandlers control = new CellHandlers(ESContractDatabase.find(ESContractDatabase.IS_CONTROL));
		control.addMethodHandler("shutdown", new MethodHandler() {
			public boolean invoke(Collection arguments, Bindings bindings) {
				terminate();
				return true;
			}
		});
		infoState.addCellHandlers(control);
		// Quotes are stripped, so 'd12' becomes d12; null stays null. This must be set before the
		// agents connect, since the domain cell reads it there.
		infoState.cell(ISConstants.IS_DOMAIN).put(ISConstants.IS_DIALOGUEID, dialogueId == null ? null : dialogueId.replace("'", ""));
		infoState.cell(ISConstants.IS_DOMAIN).put(ISConstants.IS_WIZARDID, wizardId);
		for (Map.Entry<String, String> entry : classes.entrySet()) {
			Agent agent;
			try {
				// Each agent class needs a public no-argument constructor. One bad class stops the
				// whole start, and the agents made before it are never connected.
				agent = (Agent) Class.forName(entry.getValue()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("cannot make the agent " + entry.getKey() + ": " + entry.getValue(), e);
			}
			agent.init(props);
			agent.attachTo(this);
			// The returned cell is unused; the call runs for every contract before any agent
			// connects.
			for (Object contract : agent.getRequiredContracts()) {
				infoState.cell(((Contract) contract).name());
			}
			for (Object cell : agent.getProvidedCells()) {
				infoState.addCellHandlers((CellHandlers) cell);
			}
			agents.put(entry.getKey(), agent);
		}
		// Agents connect only once every cell is in place, in the properties' key order.
		for (Agent agent : agents.values()) {
			agent.connect(infoState);
		}
		Bindings bindings = new BindingsImpl();
		// The dialogue is copied into the domain cell only when the method binds D, that is, when
		// the dialogue was created.
		if (infoState.cell(ISConstants.IS_DOMAIN).method("dialogue").invoke(Arrays.asList(new Variable("D")), bindings)) {
			infoState.cell(ISConstants.IS_DOMAIN).put(ISConstants.IS_DIALOGUE, bindings.get("D"));
		}
		bindings = new BindingsImpl();
		// The plan is computed only for the log line below.
		infoState.cell(ISConstants.IS_DOMAIN).method("plan").invoke(Arrays.asList(ISConstants.TOP, new Variable("P")), bindings);
		logger.info("dialogue " + dialogueId + ": agents " + agents.keySet() + ", strategy "
				+ infoState.cell(ISConstants.IS_DOMAIN).get(ISConstants.IS_STRATEGY) + ", goals "
				+ infoState.cell(ISConstants.IS_DOMAIN).get(ISConstants.IS_ALLGOALS) + ", plan " + bindings.get("P"));
		// Set last, so the agents see a complete info state when the dialogue starts.
		if (startDialogue) {
			infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_PROGRAM_STATE, ISConstants.IS_PS_START);
		}
	}

	/** Connects to the facilitator and registers recognize(X,Y); the system runs without it too. */
	private void connectOaa(PropertyTree props) {
		LibOaa lib = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		// For example, host h and port 3378 give tcp('h',3378).
		String address = "tcp('" + props.get(ESConstants.PROP_FAC_HOST) + "'," + props.get(ESConstants.PROP_FAC_PORT) + ")";
		if (!lib.getComLib().comConnect("parent", IclTerm.fromString(true, address), new IclList())) {
			logger.warning("no facilitator at " + address + ": nothing reaches the game");
			return;
		}
		lib.oaaRegisterCallback("app_do_event", (goal, params, answers) -> {
			// Returning false for other goals leaves them unsolved by this callback.
			if (!goal.isStruct() || !((IclStruct) goal).getFunctor().equals(ISConstants.OAASOLVRECOGN)) {
				return false;
			}
			infoState.cell(ISConstants.IS_INPUT).method(ISConstants.OAASOLVRECOGN)
					.invoke(Arrays.asList(text(goal.getTerm(0)), text(goal.getTerm(1))), new BindingsImpl());
			// The goal is answered as solved whatever the input cell's method returned.
			answers.add(goal);
			return true;
		});
		lib.oaaRegister("parent", "ESExecutive",
				IclTerm.fromString(true, "[" + ISConstants.OAASOLVRECOGN + "(" + ISConstants.OAASOLVXYARGS + ")]"), new IclList());
		lib.oaaReady(true);
		// Set only after registration and ready, so the output methods never post through a
		// half-set connection.
		oaa = lib;
	}

	private static String text(IclTerm term) {
		// IclStr arguments lose their quotes; other terms pass in their ICL text form.
		return term instanceof IclStr ? ((IclStr) term).toUnquotedString() : term.toString();
	}

	/** The output cell: each method posts its goal to the game, its arguments as IclStr. */
	private CellHandlers outputHandlers() {
		CellHandlers output = new CellHandlers(ESContractDatabase.find(ISConstants.IS_OUTPUT));
		for (String goal : new String[] { ISConstants.OAASOLVSYNTH, ISConstants.OAASTARTRECOGN,
				ISConstants.OAASOLVENDDIAL, ISConstants.OAASOLVESETGEN }) {
			output.addMethodHandler(goal, new MethodHandler() {
				public boolean invoke(Collection arguments, Bindings bindings) {
					IclStruct solve = new IclStruct(goal);
					for (Object argument : arguments) {
						// Every argument becomes a string; a null argument is posted as "null".
						solve.add(new IclStr(String.valueOf(argument)));
					}
					logger.info("posting " + solve);
					// block(false) posts without waiting for the game. The result is false when
					// there is no facilitator.
					return oaa != null && oaa.oaaInterpret(new IclStruct("oaa_Solve", solve, IclTerm.fromString(true, "[block(false)]")),
							new IclList(), new IclList());
				}
			});
		}
		return output;
	}

	/** The agent made for this key of etc/midiki.properties (e.g. oaa_io_agent), or null. */
	public Agent getAgent(String key) {
		return agents.get(key);
	}

	public InfoState getInfoState() {
		return infoState;
	}

	public Logger getLogger() {
		return logger;
	}

	/** Disconnects the agents and leaves the facilitator; once. */
	public synchronized void terminate() {
		if (terminated) {
			return;
		}
		terminated = true;
		for (Agent agent : agents.values()) {
			// Each agent is disconnected before it is destroyed, in the properties' key order.
			agent.disconnect();
			agent.destroy();
		}
		if (oaa != null) {
			oaa.oaaDisconnect(new IclList());
		}
	}
}
