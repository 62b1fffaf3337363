package fr.dalnonex.emospeech.model;

/**
 * Speaker manager.
 */
public interface SpeakerMgr extends fr.dalnonex.emospeech.model.GenericManager<Speaker, Long> {
    
}
