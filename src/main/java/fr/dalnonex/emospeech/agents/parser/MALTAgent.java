/*
 * Starts an OAA agent named MALTAgent whose single solver is a Parser, and registers it with the
 * facilitator using connection arguments from GeneralConfig; the command-line arguments are not
 * used.
 */
package fr.dalnonex.emospeech.agents.parser;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

import se.gu.ling.trindikit.oaa.common.OAAAgent;

public class MALTAgent extends OAAAgent
{
	static final String name = "MALTAgent";
	static final int RUNNING = 0;

	private Parser wrapper;

	public MALTAgent(String[] args)
	{
		super(RUNNING,1);

		wrapper = new Parser();
		addSolver(RUNNING,wrapper);
		GeneralConfig conf = new GeneralConfig();
		register(name,conf.getFacilitatorConnectionArgs());
	}

	public static void main(String[] args)
	{
		new MALTAgent(args);
	}

}
