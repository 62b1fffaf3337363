/*
 * Keeps one dialogue system per process in static fields and starts it either for a call session
 * or for a server agent. Both start-up paths load etc/midiki.properties from the working
 * directory, spawn executives and keep the first one. Each then passes that system's
 * "oaa_io_agent" to the session or to the server.
 */
package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.agents.MidikiServerAgent;
import fr.dalnonex.emospeech.nlpServer.CallSession;
import fr.dalnonex.emospeech.nlpServer.DialogueIOAgent;
import fr.dalnonex.emospeech.nlpServer.DialogueRequestManager;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.midiki.impl.mitre.PropertyTree;

public class ESDMgr {

  private static Logger logger
          = Logger.getLogger("org.mitre.dm.qud.domain.diagnosis.diagnosis_dm");
  public static ESExecutive dialogueSystem;
  public static CallSession currentSession;
  public static MidikiServerAgent mdkServer;


  public static void initialize(CallSession session) throws ESException
  {

    // A running system is stopped first, so re-initialising for a new session does not leave the
    // old one running alongside it.
    if (dialogueSystem != null) {
      dialogueSystem.terminate();
    }
    String currentPath = System.getProperty("user.dir");

    String fileSeparator = System.getProperty(ESConstants.PROP_FILE_SEP);
    PropertyTree props = PropertyTree.load(currentPath + fileSeparator
            + "etc/midiki.properties");

    // currentSession has to be set before setDialogueIOAgent runs, because that method reads it to
    // decide whether to wire the agent.
    currentSession = session;
    ESExecutive execs[] = ESExecutive.spawn(props, currentSession);

    dialogueSystem = execs[0];
    setDialogueIOAgent();

    Thread.yield();

  }

  public static void initialize(MidikiServerAgent mAgent) throws ESException
  {
    String currentPath = System.getProperty("user.dir");

    String fileSeparator = System.getProperty(ESConstants.PROP_FILE_SEP);
    PropertyTree props = PropertyTree.load(currentPath + fileSeparator
            + "etc/midiki.properties");
    // mdkServer is stored before setDialogueRequestManager runs, which checks it for null before
    // wiring.
    mdkServer = mAgent;
    ESExecutive execs[] = ESExecutive.spawn(props, mdkServer);

    dialogueSystem = execs[0];

    setDialogueRequestManager();

    Thread.yield();


  }

  public static void terminate() throws ESException
  {
    if (dialogueSystem != null) {
      dialogueSystem.terminate();
      // Clearing the field makes any later terminate call do nothing.
      dialogueSystem = null;
    }

  }

  /**
   * Requires dialogueSystem to be non-null, so it runs only after spawn. With a null session, as
   * main passes, no wiring happens.
   */
  public static void setDialogueIOAgent()
  {
    DialogueIOAgent dialAgent = (DialogueIOAgent) ESDMgr.dialogueSystem.getAgent("oaa_io_agent");
    if (dialAgent != null && currentSession != null) {
      currentSession.setDialIOAgent(dialAgent);
    }

  }

  public static void setDialogueRequestManager()
  {
    // This looks up the same agent name as setDialogueIOAgent, so the cast holds only if that
    // agent is also a DialogueRequestManager.
    DialogueRequestManager dialAgent = (DialogueRequestManager) ESDMgr.dialogueSystem.getAgent("oaa_io_agent");
    if (dialAgent != null && mdkServer != null) {
      mdkServer.setDialRequestMgr(dialAgent);
    }

  }


  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
    new ESDMgr();
    try {
      CallSession sess = null;
      ESDMgr.initialize(sess);
    } catch (ESException ex) {
      Logger.getLogger(ESDMgr.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
}
