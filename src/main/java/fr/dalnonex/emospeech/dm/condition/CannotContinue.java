/*
 * Mirror of CanContinue that holds only when the timeout entry of the "is" cell is Boolean false.
 * Both conditions fail on a missing or non-Boolean value, so such a state satisfies neither of
 * them.
 */
package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class CannotContinue extends Condition {

  /** Constructor. */
  public CannotContinue() {
    super();
  }
  
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    Object bltimeout = infoState.cell("is")
                         .get(ISConstants.IS_TIMEOUT);
                          
    if (bltimeout == null) {
      System.out.println("timeout null!");
      return false;
    }
    if (!(bltimeout instanceof Boolean)) {
      System.out.println("Output not Boolean, output " + bltimeout.getClass());
      return false;
    }
    // The negation happens only after the type checks, so null never turns into true here.
    return !((Boolean) bltimeout);
  }
}
