/*
 * Manager interface for DialogueGoal entities keyed by Long; DialogueGoalMgrImpl implements it.
 */
package fr.dalnonex.emospeech.model;

public interface DialogueGoalMgr extends GenericManager<DialogueGoal, Long> {
}
