/*
 * Rule condition that holds when the interpreter cell has a Predicate or a String under the
 * interpreter key, and prints that value. A null value or any other type prints a message and
 * fails.
 */
package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.state.ImmutableInfoState;

public class InterpreterNotEmpty extends Condition {

  /** Constructor. */
  public InterpreterNotEmpty() {
    super();
  }
  
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    Object interpreter = infoState.cell("interpreter")
                      .get(ISConstants.IS_INTERPRETER);                      
    if (interpreter == null) {
      System.out.println("interpreter tag null!");
      return false;
    }
    
    // Only the type is checked, so an empty String passes as interpreter output.
    if (!(interpreter instanceof Predicate) && !(interpreter instanceof String)) {
      System.out.println("Interpreter result must be a predicate, output " + 
                         interpreter.getClass());
      return false;
    }
    System.out.println("INTERPRETER:" + interpreter.toString());
    return true;
  }
}
