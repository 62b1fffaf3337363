/*
 * Starts an OAA agent that registers itself under the fixed name TaggerAgent with the command-line
 * arguments; building the object is enough to perform that registration.
 */
package fr.dalnonex.emospeech.agents.tagger;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

import se.gu.ling.trindikit.oaa.common.OAAAgent;

public class TaggerAgent extends OAAAgent {
  private GeneralConfig config = new GeneralConfig();
  static final String name = "TaggerAgent";
  static final int RUNNING = 0;
  private Tagger wrapper = new Tagger();

  public TaggerAgent(final String[] args) {
    // The superclass must be set up before register runs, so register is the constructor's second
    // step.
    super(RUNNING,1);
    register(name, args);
  }
  
  public static void main(final String[] args) {
    new TaggerAgent(args);
  }

}
