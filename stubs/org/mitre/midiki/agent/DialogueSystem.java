/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the dialogue system that agents are attached to.
 */
package org.mitre.midiki.agent;

import java.util.logging.Logger;

public interface DialogueSystem {

	/** The logger that agents write the discourse to. */
	Logger getLogger();
}
