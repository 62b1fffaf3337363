/*
 * Agent named "domain_agent" that pairs an ESDomain cell with an OutputLexicon cell. init
 * configures only the domain, and connect attaches both to the information state and always
 * reports success. The two cells' handlers are offered as provided cells, and the "domain" and
 * "lexicon" contracts are required.
 */
package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.dm.ESContractDatabase;

import java.util.HashSet;
import java.util.Set;

import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.state.InfoState;

public class ESDomainAgent implements Agent
{
  /**
   * Stored by attachTo but not read elsewhere in this class.
   */
  DialogueSystem dialogueSystem;
  protected ESDomain domainContract = new ESDomain();
  protected LexiconCell lexiconCell = new OutputLexicon();
    
  @Override
  public void attachTo(DialogueSystem system)
  {
    dialogueSystem = system;
  }
  
  @Override
  public void init(Object config)
  {
    domainContract.init(config);
  }
  
  @Override
  public void destroy(){
      
  }
  
  @Override
  public boolean connect(InfoState infoState)
  {
    domainContract.connect(infoState);
    lexiconCell.connect(infoState);
    return true;
  }
  
  @Override
  public void disconnect(){
      
  }
  
  public Object getProperty(Object key){
      
      return null;
  }
  
  public Object putProperty(Object key, Object value){
    
      return null;
  }
  
  public String getId(){
      
      return getName();
 }
  
  @Override
  public String getName()
  {
    return "domain_agent";
  }
  
  @Override
  public Set getRequiredContracts()
  {
    Set contractSet = new HashSet();
    contractSet.add(ESContractDatabase.find("domain"));
    contractSet.add(ESContractDatabase.find("lexicon"));
    return contractSet;
  }
  
  @Override
  public Set getProvidedCells()
  {
    Set cellSet = new HashSet();
    // initializeHandlers runs again on every call, producing one cell per component.
    cellSet.add(domainContract.initializeHandlers());
    cellSet.add(lexiconCell.initializeHandlers());

    return cellSet;
  }
}
