/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a cell of the info state, with its attributes, the listeners on
 * them and the methods that agents provide. See InfoState for locking and listener firing.
 */
package org.mitre.midiki.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.midiki.agent.RuleBasedInfoListener;

public class Cell implements ImmutableCell {

	private static final Logger LOGGER = Logger.getLogger(Cell.class.getName());

	private final InfoState state;
	private final String name;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, List<RuleBasedInfoListener>> listeners = new ConcurrentHashMap<String, List<RuleBasedInfoListener>>();
	final Map<String, MethodHandler> methods = new ConcurrentHashMap<String, MethodHandler>();

	Cell(InfoState state, String name) {
		this.state = state;
		this.name = name;
	}

	public String name() {
		return name;
	}

	/** Waits while another thread holds the info state's lock. */
	public Object get(String attribute) {
		state.lock();
		try {
			return values.get(attribute);
		} finally {
			state.release();
		}
	}

	/**
	 * Stores the value (waiting while another thread holds the lock). The attribute's listeners
	 * fire after the outermost unlock of the current thread, at once when it holds no lock.
	 */
	public void put(String attribute, Object value) {
		state.lock();
		try {
			values.put(attribute, value);
			state.changed(this, attribute);
		} finally {
			state.unlock();
		}
	}

	/** The listener's rule is tried each time the attribute is put. Always true. */
	public boolean addInfoListener(String attribute, RuleBasedInfoListener listener) {
		listeners.computeIfAbsent(attribute, a -> new CopyOnWriteArrayList<RuleBasedInfoListener>()).add(listener);
		return true;
	}

	/**
	 * The method of this name that an agent provided for this cell. Invoking it runs the handler
	 * and returns its result, or false when no agent provides the method.
	 */
	public MethodHandler method(String method) {
		return (arguments, bindings) -> {
			MethodHandler handler = methods.get(method);
			if (handler == null) {
				LOGGER.warning("no agent provides " + name + "." + method);
				return false;
			}
			return state.invokeHandler(handler, arguments, bindings);
		};
	}

	void fire(String attribute) {
		List<RuleBasedInfoListener> list = listeners.get(attribute);
		for (RuleBasedInfoListener listener : list == null ? List.<RuleBasedInfoListener>of() : list) {
			try {
				listener.fire(state);
			} catch (RuntimeException e) {
				LOGGER.log(Level.WARNING, "listener on " + name + "." + attribute + " failed", e);
			}
		}
	}
}
