/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: an agent of the dialogue system, with the members its
 * implementors have. The dialogue system makes it (no-arg constructor), init, attachTo, asks it for
 * the contracts it requires and the cells it provides (CellHandlers), connects it to the info state.
 */
package org.mitre.midiki.agent;

import java.util.Set;

import org.mitre.midiki.state.InfoState;

public interface Agent {

	void init(Object config);

	void destroy();

	boolean connect(InfoState infoState);

	void disconnect();

	String getName();

	String getId();

	Object getProperty(Object key);

	Object putProperty(Object key, Object value);

	/** Contracts (org.mitre.midiki.state.Contract) of the cells the agent uses. */
	Set getRequiredContracts();

	/** CellHandlers of the cells and methods the agent provides. */
	Set getProvidedCells();

	void attachTo(DialogueSystem system);
}
