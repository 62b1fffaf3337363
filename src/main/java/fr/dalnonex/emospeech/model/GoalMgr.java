/*
 * Binds the generic manager contract to Goal entities keyed by Long.
 */
package fr.dalnonex.emospeech.model;

public interface GoalMgr extends GenericManager<Goal,Long> {}
