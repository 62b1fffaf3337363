package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class SpeakerIs extends Condition {

  private String speaker;

  /** @param speaker "sys" or "usr" (ISConstants.IS_SPKSYS, IS_SPKUSR) */
  public SpeakerIs(String speaker) {
    super();
    this.speaker = speaker;
  }

  /** Passes when the latest speaker of the "is" cell is the given one. */
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    // A missing latest speaker simply fails the test.
    return speaker.equals(infoState.cell("is").get(ISConstants.IS_LATEST_SPK));
  }
}
