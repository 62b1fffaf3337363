/*
 * Defines a rule that applies through its condition, which newInstance sets to a check that the
 * speaker is "sys". execute leaves the information state and bindings untouched and always returns
 * true.
 */
package fr.dalnonex.emospeech.dm.rules;

import fr.dalnonex.emospeech.dm.condition.SpeakerIs;

import java.util.logging.Logger;

import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.agent.ExistsRule;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.InfoState;

public class Store extends ExistsRule
{
  
  private Logger discourseLogger = null;
  
  public void setLogger(Logger theLogger)
  {
    this.discourseLogger = theLogger;
  }
  
  public static Store newInstance()
  {
    Condition storeC = new SpeakerIs("sys");
    return new Store(storeC);
  }
  
  public Store()
  {
    super();
  }
  
  /**
   * The condition is handed to ExistsRule unchanged. The no-argument constructor leaves the
   * condition to the superclass.
   */
  public Store(Condition c)
  {
    super(c);
  }
  
  public boolean execute(InfoState infoState, Bindings bindings)
  {
    return true;
  }
}
