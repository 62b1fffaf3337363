/*
 * Rule condition that holds when the "is" cell stores an IclTerm under luttPOS that is not the
 * empty list. It prints the term before giving its answer.
 */
package fr.dalnonex.emospeech.dm.condition;

import com.sri.oaa2.icl.IclTerm;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.ImmutableInfoState;

public class POSTagsNotEmpty extends Condition {

  /** Constructor. */
  public POSTagsNotEmpty() {
    super();
  }
  
  public boolean test(ImmutableInfoState infoState, Bindings bindings) {
    Object posTagValue = infoState.cell("is")
                         .get("luttPOS");                    
    if (posTagValue == null) {
      System.out.println("POS tag null!");
      return false;
    }
    
    if (!(posTagValue instanceof IclTerm)) {
      System.out.println("POS Tag not IclTerm, output " + posTagValue.getClass());
      return false;
    }
    IclTerm posTag = (IclTerm) posTagValue;
    System.out.println("LAST UTT POSTAGS :" + posTag.toString());
    // A term that is not a list is not the empty list, so it makes the condition hold too.
    return !posTag.isEmptyList();
  }
}
