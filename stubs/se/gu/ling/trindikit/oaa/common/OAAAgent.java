/*
 * Stand-in for TrindiKit's OAA agent (se.gu.ling.trindikit.oaa.common.OAAAgent), written from its
 * subclasses here: an agent in one of nStates states, each with its solvers (addSolver). register
 * connects to the facilitator given by "-oaa_connect tcp(Host,Port)" in the arguments (without it,
 * the one in etc/midiki.properties), registers the solvables of the current state's solvers under
 * the agent's name and hands each goal it receives to the first of them whose solvable unifies with
 * it. "-oaa_listen" is not used: the agents reach each other through the facilitator.
 */
package se.gu.ling.trindikit.oaa.common;

import java.util.ArrayList;
import java.util.List;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.Unifier;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

public class OAAAgent {

	private final List<List<OAASolver>> solvers = new ArrayList<List<OAASolver>>();
	private final int state;

	public OAAAgent(int state, int nStates) {
		this.state = state;
		for (int i = 0; i < nStates; i++) {
			solvers.add(new ArrayList<OAASolver>());
		}
	}

	public void addSolver(int state, OAASolver solver) {
		solvers.get(state).add(solver);
	}

	/** Connects and registers; false when the facilitator cannot be reached. */
	public boolean register(String name, String[] args) {
		String address = new GeneralConfig(false).getFacilitatorConnectionString();
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-oaa_connect")) {
				address = args[i + 1];
			}
		}
		LibOaa oaa = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		oaa.oaaRegisterCallback("app_do_event", this::solve);
		if (!oaa.getComLib().comConnect("parent", IclTerm.fromString(true, address), new IclList())) {
			return false;
		}
		IclList solvables = new IclList();
		for (OAASolver solver : solvers.get(state)) {
			solvables.add(solver.getSolvable());
		}
		oaa.oaaRegister("parent", name, solvables, new IclList());
		return oaa.oaaReady(true);
	}

	private boolean solve(IclTerm goal, IclList params, IclList answers) {
		for (OAASolver solver : solvers.get(state)) {
			if (Unifier.getInstance().matchesApart(goal, solver.getSolvable())) {
				return solver.solve(goal, params, answers);
			}
		}
		return false;
	}
}
