/*
 * Stand-in for OAA 2's agent library (com.sri.oaa2.lib.LibOaa), written from how this project calls
 * it. An agent registers its solvables with the facilitator (oaaRegister, which waits until the
 * facilitator has them; called again, it replaces them); oaaDeclare adds solvable(Pattern,[callback(Id)],_) whose goals go to the callback Id instead
 * of "app_do_event". The facilitator hands the agent the goals that unify with its solvables; each
 * goes, in order, on one thread apart from the connection's reader, to the callback registered under
 * its id (oaaRegisterCallback), whose answers go back. oaaInterpret(oaa_Solve(Goal,Params),...)
 * posts a goal: with block(false) among the params it returns at once, else it waits for the answers
 * of the agents that solve it, so a callback may itself post and wait.
 */
package com.sri.oaa2.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.Unifier;

public class LibOaa {

	private static final String DEFAULT_CALLBACK = "app_do_event";

	private final LibCom com;
	private String name = "agent";
	private IclTerm registered = new IclList();
	/** declared solvables: {pattern, callback id} */
	private final List<Object[]> declared = new CopyOnWriteArrayList<Object[]>();
	private final Map<String, OAAEventListener> callbacks = new ConcurrentHashMap<String, OAAEventListener>();
	private final Map<String, CompletableFuture<IclList>> waiting = new ConcurrentHashMap<String, CompletableFuture<IclList>>();
	private final AtomicInteger postIds = new AtomicInteger();
	private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "oaa-goals");
		thread.setDaemon(true);
		return thread;
	});

	public LibOaa(LibCom com) {
		this.com = com;
		com.setReceiver(this::receive);
	}

	public LibCom getComLib() {
		return com;
	}

	public boolean oaaRegister(String connectionId, String agentName, IclTerm solvables, IclList params) {
		name = agentName;
		registered = solvables;
		return sendSolvables();
	}

	public boolean oaaReady(boolean ready) {
		// the facilitator hands goals to an agent from its registration on
		return com.comConnected("parent");
	}

	public boolean oaaDeclare(IclTerm solvables, IclTerm params, IclTerm x, IclTerm y) {
		for (IclTerm solvable : elements(solvables)) {
			String callback = DEFAULT_CALLBACK;
			for (IclTerm param : solvable.getNumChildren() > 1 ? elements(solvable.getTerm(1)) : List.<IclTerm>of()) {
				if (param.isStruct() && ((IclStruct) param).getFunctor().equals("callback")) {
					callback = text(param.getTerm(0));
				}
			}
			declared.add(new Object[] {solvable.getTerm(0), callback});
		}
		return sendSolvables();
	}

	public void oaaRegisterCallback(String id, OAAEventListener listener) {
		callbacks.put(id, listener);
	}

	/** Posts oaa_Solve(Goal,Params) (or a bare goal); unless block(false), waits and adds the answers. */
	public boolean oaaInterpret(IclTerm request, IclList params, IclList answers) {
		boolean solve = request.isStruct() && ((IclStruct) request).getFunctor().equals("oaa_Solve");
		IclTerm goal = solve ? request.getTerm(0) : request;
		boolean block = !blockFalse(params) && !(solve && request.getNumChildren() > 1 && blockFalse(request.getTerm(1)));
		String id = String.valueOf(postIds.incrementAndGet());
		if (!block) {
			return com.send("post " + id + " nowait " + goal);
		}
		IclList found = request(id, "post " + id + " wait " + goal);
		for (int i = 0; found != null && i < found.getNumChildren(); i++) {
			answers.add(found.getTerm(i));
		}
		return answers.getNumChildren() > 0;
	}

	public boolean oaaDisconnect(IclList params) {
		dispatcher.shutdown();
		return com.comDisconnect("parent");
	}

	private boolean sendSolvables() {
		IclList all = new IclList();
		for (IclTerm solvable : elements(registered)) {
			all.add(solvable);
		}
		for (Object[] solvable : declared) {
			all.add((IclTerm) solvable[0]);
		}
		return request("register", "register " + name + " " + all) != null;
	}

	/** Sends the line and waits for the facilitator's reply to id; null when the connection ends. */
	private IclList request(String id, String line) {
		CompletableFuture<IclList> reply = new CompletableFuture<IclList>();
		waiting.put(id, reply);
		if (!com.send(line)) {
			waiting.remove(id);
			return null;
		}
		return reply.join();
	}

	private void receive(String line) {
		if (line == null) {
			for (CompletableFuture<IclList> reply : waiting.values()) {
				reply.complete(null);
			}
			return;
		}
		String[] part = line.split(" ", 3);
		try {
			if (part[0].equals("registered")) {
				waiting.remove("register").complete(new IclList());
			} else if (part[0].equals("answers")) {
				CompletableFuture<IclList> reply = waiting.remove(part[1]);
				if (reply != null) {
					reply.complete((IclList) IclTerm.fromString(part[2]));
				}
			} else if (part[0].equals("solve")) {
				IclTerm goal = IclTerm.fromString(part[2]);
				dispatcher.execute(() -> com.send("solved " + part[1] + " " + solve(goal)));
			}
		} catch (RuntimeException e) {
			System.err.println("Bad line from the facilitator: " + line + " (" + e + ")");
		}
	}

	private IclList solve(IclTerm goal) {
		String callback = DEFAULT_CALLBACK;
		for (Object[] solvable : declared) {
			if (Unifier.getInstance().matchesApart(goal, (IclTerm) solvable[0])) {
				callback = (String) solvable[1];
				break;
			}
		}
		OAAEventListener listener = callbacks.get(callback);
		IclList answers = new IclList();
		try {
			if (listener != null && listener.doOAAEvent(goal, new IclList(), answers)) {
				return answers;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return new IclList();
	}

	private static List<IclTerm> elements(IclTerm term) {
		List<IclTerm> list = new java.util.ArrayList<IclTerm>();
		if (term instanceof IclList) {
			for (int i = 0; i < term.getNumChildren(); i++) {
				list.add(term.getTerm(i));
			}
		} else {
			list.add(term);
		}
		return list;
	}

	private static boolean blockFalse(IclTerm params) {
		for (IclTerm param : elements(params)) {
			if (param.isStruct() && ((IclStruct) param).getFunctor().equals("block") && text(param.getTerm(0)).equals("false")) {
				return true;
			}
		}
		return false;
	}

	private static String text(IclTerm term) {
		return term instanceof IclStr ? ((IclStr) term).toUnquotedString() : term.toString();
	}
}
