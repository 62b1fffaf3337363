/*
 * Rule condition that holds when the "is" cell has a non-empty String under the input key or the
 * output key. Each check prints to standard output and returns false on null or on a value that is
 * not a String.
 */
package fr.dalnonex.emospeech.dm.condition;

import fr.dalnonex.emospeech.dm.ISConstants;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class IONotEmpty extends Condition {

  /** Constructor. */
  public IONotEmpty() {
    super();
  }
  
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    // The || short-circuits, so when input has text the output entry is never read and nothing
    // about it is printed.
    if (isInputNotEmpty(infoState) || isOutputNotEmpty(infoState)) {
      return true;
    }
                          
   return false;
  }
  
  public boolean isInputNotEmpty(ImmutableInfoState infoState){
    Object input = infoState.cell("is").get(ISConstants.IS_INPUT);               
    if (input == null) {
      System.out.println("output null!");
      return false;
    }
    
    if (!(input instanceof String)) {
      System.out.println("Output not String, output " + input.getClass());
      return false;
    }
    // Only zero length counts as empty: a single space has length 1 and therefore counts as
    // content.
    return ((String) input).length() != 0;
  }
  
  public boolean isOutputNotEmpty(ImmutableInfoState infoState){
    Object output = infoState.cell("is").get(ISConstants.IS_OUTPUT);               
    if (output == null) {
      System.out.println("output null!");
      return false;
    }
    
    if (!(output instanceof String)) {
      System.out.println("Output not String, output " + output.getClass());
      return false;
    }
    return ((String) output).length() != 0;
  }
}
