/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: a method that an agent provides on a cell.
 */
package org.mitre.midiki.state;

import java.util.Collection;

import org.mitre.midiki.logic.Bindings;

public interface MethodHandler {

	boolean invoke(Collection arguments, Bindings bindings);
}
