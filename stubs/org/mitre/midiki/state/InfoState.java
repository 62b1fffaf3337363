/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the info state, cells by name (made on first use), each holding
 * attributes, the listeners on them and the methods agents provide (addCellHandlers).
 *
 * Locking: lock() and unlock() are counting and reentrant, held by one thread at a time; get and
 * put of other threads wait while a thread holds the lock, so the puts made under it are seen
 * together. Listeners: a put notes its attribute; at the outermost unlock of the putting thread
 * (at once for a put outside any lock) the attributes noted, each once, in the order first put,
 * are queued, and the queue is run on that thread: each listener of the attribute tests its rule's
 * condition on the state as it is then and executes the rule when it holds. Puts made by a rule
 * are queued behind and run by the same loop, never recursively; while one thread runs the queue,
 * another thread's changes join it and are run by that thread.
 */
package org.mitre.midiki.state;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.BindingsImpl;

public class InfoState implements ImmutableInfoState {

	private static final Logger LOGGER = Logger.getLogger(InfoState.class.getName());

	private record Change(Cell cell, String attribute) {
	}

	private final ReentrantLock lock = new ReentrantLock();
	private final Map<String, Cell> cells = new ConcurrentHashMap<String, Cell>();
	/** Changes made under the lock, not yet queued; guarded by lock. */
	private final Set<Change> pending = new LinkedHashSet<Change>();
	/** Changes waiting for their listeners; guarded by itself. */
	private final Deque<Change> queue = new ArrayDeque<Change>();
	private boolean running;

	public InfoState() {
	}

	public Cell cell(String name) {
		return cells.computeIfAbsent(name, n -> new Cell(this, n));
	}

	/** Installs an agent's method handlers on the cell its contract names. */
	public void addCellHandlers(CellHandlers handlers) {
		if (handlers.getContract() == null) {
			LOGGER.warning("cell handlers without a contract are ignored");
			return;
		}
		cell(handlers.getContract().name()).methods.putAll(handlers.handlers);
	}

	public void lock() {
		lock.lock();
	}

	/** Gives back one lock; after the outermost one, the listeners of the changes made run. */
	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			release();
			runListeners();
		}
	}

	void release() {
		if (lock.getHoldCount() == 1 && !pending.isEmpty()) {
			synchronized (queue) {
				queue.addAll(pending);
			}
			pending.clear();
		}
		lock.unlock();
	}

	/** Called under the lock. */
	void changed(Cell cell, String attribute) {
		pending.add(new Change(cell, attribute));
	}

	boolean invokeHandler(MethodHandler handler, Collection arguments, Bindings bindings) {
		try {
			return handler.invoke(arguments, bindings == null ? new BindingsImpl() : bindings);
		} finally {
			runListeners();
		}
	}

	private void runListeners() {
		if (lock.isHeldByCurrentThread()) {
			return;
		}
		synchronized (queue) {
			if (running) {
				return;
			}
			running = true;
		}
		while (true) {
			Change change;
			synchronized (queue) {
				change = queue.poll();
				if (change == null) {
					running = false;
					return;
				}
			}
			try {
				change.cell().fire(change.attribute());
			} catch (Error e) {
				synchronized (queue) {
					running = false;
				}
				throw e;
			}
		}
	}
}
