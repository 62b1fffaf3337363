/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: what an agent provides for a cell (Agent.getProvidedCells): the
 * cell's contract and the method handlers by method name. InfoState.addCellHandlers installs them.
 */
package org.mitre.midiki.state;

import java.util.LinkedHashMap;
import java.util.Map;

public class CellHandlers {

	private final Contract contract;
	final Map<String, MethodHandler> handlers = new LinkedHashMap<String, MethodHandler>();

	public CellHandlers(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	public void addMethodHandler(String method, MethodHandler handler) {
		handlers.put(method, handler);
	}
}
