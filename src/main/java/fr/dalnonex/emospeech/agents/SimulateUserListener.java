/*
 * Callback for a system turn, given its dialogue context and system input.
 */
package fr.dalnonex.emospeech.agents;

public interface SimulateUserListener {

	void systemTurnYield(String context, String systemInput);
}
