/*
 * Manager interface for DialogueConf entities keyed by Long.
 */
package fr.dalnonex.emospeech.model;

public interface DialogueConfMgr extends GenericManager<DialogueConf, Long> {
}
