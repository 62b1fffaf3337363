/*
 * Connects to a midiki DialogueSystem only to declare information-state contracts and supply cell
 * handlers for them. It has no dialogue behaviour of its own. attachTo stores the system and its
 * logger, connect accepts any state, and the property methods keep nothing, returning null for
 * every key.
 */
package fr.dalnonex.emospeech.dm;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.InfoState;

public class ISControlAgent implements Agent {
  
  /** The output logger. */
  private Logger discourseLogger = null;

  /** The associated dialogue system. */
  DialogueSystem dialogueSystem = null;

  // Agent interface methods

  public void attachTo(DialogueSystem system) {
    dialogueSystem = system;
    discourseLogger = system.getLogger();
  }

  public void init(Object config) { }
  
  public void destroy() { }

  public boolean connect(InfoState infoState) {
    return true;
  }

  public void disconnect() { }

  public Object getProperty(Object key) {
    return null;
  }
  
  public Object putProperty(Object key, Object value) {
    return null;
  }
  
  public String getId() {
    // The id and the name are the same fixed string, so two instances cannot be told apart by id.
    return getName();
  }

  public String getName() { 
    return "is_control_agent"; 
  }
  
  /**
   * The set is rebuilt on each call from ESContractDatabase lookups keyed by ISConstants names; a
   * HashSet holds each distinct contract object once.
   */
  public Set getRequiredContracts() {
    Set contractSet = new HashSet();
    contractSet.add(ESContractDatabase.find(ISConstants.IS_IS));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_SHARED));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_PRIVATE));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_LASTUTT));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_INTERPRETER));
    return contractSet;
  }

  /**
   * Handlers cover the same contracts as the required set except the interpreter one, which this
   * agent needs but does not supply.
   */
  public Set getProvidedCells() {
    Set cellSet = new HashSet();
    cellSet.add(new CellHandlers(ESContractDatabase.find(ISConstants.IS_IS)));
    cellSet.add(new CellHandlers(ESContractDatabase.find(ISConstants.IS_SHARED)));
    cellSet.add(new CellHandlers(ESContractDatabase.find(ISConstants.IS_PRIVATE)));
    cellSet.add(new CellHandlers(ESContractDatabase.find(ISConstants.IS_LASTUTT)));
    return cellSet;
  }
  
}
