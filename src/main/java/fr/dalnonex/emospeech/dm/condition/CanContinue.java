/*
 * Rule condition that holds only when the "is" cell stores Boolean true under the timeout key. A
 * missing value or a value of another type prints a message to standard output and counts as not
 * holding.
 */
package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class CanContinue extends Condition {

  /** Constructor. */
  public CanContinue() {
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
    // The instanceof check above makes this cast succeed, and the unboxed value is the result as
    // it stands.
    return (Boolean) bltimeout;
  }
}
