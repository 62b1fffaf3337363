/*
 * Stand-in for MITRE's Midiki toolkit (org.mitre.midiki), which no registry serves, written from
 * the way this project calls it: the read-only view of the info state that conditions test.
 */
package org.mitre.midiki.state;

public interface ImmutableInfoState {

	ImmutableCell cell(String name);
}
