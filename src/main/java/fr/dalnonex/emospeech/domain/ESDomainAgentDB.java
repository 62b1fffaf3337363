/*
 * Same agent shape as ESDomainAgent and under the same name "domain_agent", but built on
 * ESDomainDB and OutputLexiconDB. connect attaches both cells and always returns true, and
 * getProvidedCells returns their handler cells.
 */
package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.dm.ESContractDatabase;

import java.util.HashSet;
import java.util.Set;

import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.state.InfoState;

public class ESDomainAgentDB implements Agent {

  DialogueSystem dialogueSystem;
  protected ESDomainDB domainContract = new ESDomainDB();
  protected LexiconCell lexiconCell = new OutputLexiconDB();

  @Override
  public void attachTo(DialogueSystem system) {
    dialogueSystem = system;
  }

  @Override
  public void init(Object config) {
    // Only the domain receives the configuration; the lexicon is connected without any init call
    // here.
    domainContract.init(config);
  }

  @Override
  public void destroy() {
  }

  @Override
  public boolean connect(InfoState infoState) {
    domainContract.connect(infoState);
    lexiconCell.connect(infoState);
    return true;
  }

  @Override
  public void disconnect() {
  }

  public Object getProperty(Object key) {

    return null;
  }

  public Object putProperty(Object key, Object value) {

    return null;
  }

  public String getId() {

    return getName();
  }

  @Override
  public String getName() {
    return "domain_agent";
  }

  @Override
  public Set getRequiredContracts() {
    // Declares the same two required contracts as ESDomainAgent, looked up by name in
    // ESContractDatabase.
    Set contractSet = new HashSet();
    contractSet.add(ESContractDatabase.find("domain"));
    contractSet.add(ESContractDatabase.find("lexicon"));
    return contractSet;
  }

  @Override
  public Set getProvidedCells() {
    Set cellSet = new HashSet();

    cellSet.add(domainContract.initializeHandlers());
    cellSet.add(lexiconCell.initializeHandlers());

    return cellSet;
  }
}
