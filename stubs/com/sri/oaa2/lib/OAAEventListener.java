/*
 * Stand-in for OAA 2's callback interface (com.sri.oaa2.lib.OAAEventListener): a goal handed to the
 * agent; the listener adds its solutions to answers and returns true when it handled the goal.
 */
package com.sri.oaa2.lib;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclTerm;

public interface OAAEventListener {

	boolean doOAAEvent(IclTerm goal, IclList params, IclList answers);
}
