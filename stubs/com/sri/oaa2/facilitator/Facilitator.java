/*
 * Stand-in for the OAA 2 facilitator, the server at which this project's agents meet. It listens on
 * mediator.oaa.host/mediator.oaa.port of etc/midiki.properties (localhost:3378 by default), keeps
 * the solvables each agent registers, hands each posted goal to the other agents that have a
 * solvable unifying with it, and gives their answers back to the poster when it waits for them
 * (an empty list when no agent answers).
 *
 * One line a message over TCP, terms in ICL text:
 *   agent to facilitator: "register Name [Solvable,...]" (replaces the agent's solvables; "registered"
 *     comes back),
 *     "post Id wait|nowait Goal", "solved Id [Answer,...]" (to a "solve Id Goal" it was handed);
 *   facilitator to agent: "solve Id Goal", "answers Id [Answer,...]" (to "post Id wait Goal", once
 *     every agent handed the goal has replied or left).
 */
package com.sri.oaa2.facilitator;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.Unifier;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

public class Facilitator implements Closeable {

	private final ServerSocket server;
	private final List<Agent> agents = new CopyOnWriteArrayList<Agent>();
	private final AtomicInteger solveIds = new AtomicInteger();

	/** Listens on host:port (0: a free port) and serves agents on threads of its own. */
	public Facilitator(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		new Thread(() -> {
			try {
				while (true) {
					Agent agent = new Agent(server.accept());
					agents.add(agent);
					new Thread(agent::read, "facilitator-agent").start();
				}
			} catch (IOException e) {
				// closed
			}
		}, "facilitator").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Agent agent : agents) {
			agent.socket.close();
		}
	}

	private void post(Agent poster, String id, boolean wait, IclTerm goal) {
		List<Agent> solvers = new ArrayList<Agent>();
		for (Agent agent : agents) {
			for (IclTerm solvable : agent.solvables) {
				if (agent != poster && Unifier.getInstance().matchesApart(goal, solvable)) {
					solvers.add(agent);
					break;
				}
			}
		}
		log(poster.name + " posts " + goal + (wait ? "" : " (no wait)") + " to " + solvers);
		Request request = new Request(poster, id, wait, goal, solvers.size());
		if (solvers.isEmpty()) {
			request.reply(null);
		}
		for (Agent solver : solvers) {
			solver.hand(request);
		}
	}

	private static void log(String line) {
		System.out.println(line);
	}

	private final class Request {
		private final Agent poster;
		private final String id;
		private final boolean wait;
		private final IclTerm goal;
		private int pending;
		private final IclList answers = new IclList();

		Request(Agent poster, String id, boolean wait, IclTerm goal, int pending) {
			this.poster = poster;
			this.id = id;
			this.wait = wait;
			this.goal = goal;
			this.pending = pending;
		}

		/** one solver's answers (null: none); the last one sends them all */
		synchronized void reply(IclList found) {
			for (int i = 0; found != null && i < found.getNumChildren(); i++) {
				answers.add(found.getTerm(i));
			}
			if (--pending <= 0) {
				log(goal + " answered " + answers);
				if (wait) {
					poster.send("answers " + id + " " + answers);
				}
			}
		}
	}

	private final class Agent {
		private final Socket socket;
		private final PrintWriter out;
		private String name = "?";
		private volatile List<IclTerm> solvables = new ArrayList<IclTerm>();
		private final Map<String, Request> handed = new ConcurrentHashMap<String, Request>();
		private boolean gone;

		Agent(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		void read() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					handle(line);
				}
			} catch (IOException e) {
				// the agent left
			}
			agents.remove(this);
			log(name + " left");
			synchronized (this) {
				gone = true;
			}
			for (Request request : handed.values()) {
				request.reply(null);
			}
		}

		private void handle(String line) {
			String[] part = line.split(" ", 3);
			try {
				if (part[0].equals("register")) {
					IclTerm list = IclTerm.fromString(part[2]);
					List<IclTerm> registered = new ArrayList<IclTerm>();
					for (int i = 0; i < list.getNumChildren(); i++) {
						registered.add(list.getTerm(i));
					}
					name = part[1];
					solvables = registered;
					log(name + " registers " + list);
					send("registered");
				} else if (part[0].equals("post")) {
					String[] rest = part[2].split(" ", 2);
					post(this, part[1], rest[0].equals("wait"), IclTerm.fromString(rest[1]));
				} else if (part[0].equals("solved")) {
					Request request = handed.remove(part[1]);
					if (request != null) {
						request.reply((IclList) IclTerm.fromString(part[2]));
					}
				} else {
					log("unknown line from " + name + ": " + line);
				}
			} catch (RuntimeException e) {
				log("bad line from " + name + ": " + line + " (" + e + ")");
			}
		}

		void hand(Request request) {
			String id = String.valueOf(solveIds.incrementAndGet());
			synchronized (this) {
				if (!gone) {
					handed.put(id, request);
					send("solve " + id + " " + request.goal);
					return;
				}
			}
			request.reply(null);
		}

		synchronized void send(String line) {
			out.println(line);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static void main(String[] args) throws IOException {
		GeneralConfig conf = new GeneralConfig(false);
		new Facilitator(conf.getFacHost(), Integer.parseInt(conf.getFacPort()));
		log("Facilitator listening on " + conf.getFacHost() + ":" + conf.getFacPort());
	}
}
