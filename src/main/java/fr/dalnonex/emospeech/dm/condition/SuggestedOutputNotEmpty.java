package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class SuggestedOutputNotEmpty extends Condition {

  /** Constructor. */
  public SuggestedOutputNotEmpty() {
    super();
  }

  /**
   * Passes when the suggested output of the "is" cell, the text the dialogue move engine
   * proposes, is a non-empty String.
   */
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    Object output = infoState.cell("is").get(ISConstants.IS_SUGGESTED_OUT);
    // null, a non-String, or an empty string all fail.
    return output instanceof String && ((String) output).length() != 0;
  }
}
