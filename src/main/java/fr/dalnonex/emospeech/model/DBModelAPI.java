/*
 * Loads the dialogue configurations returned by getAll, the dialogues of each configuration and
 * the utterances of each dialogue, keying them by id in three maps. It then writes each map to its
 * own file under etc with Java object serialization. All loading finishes before any file is
 * written.
 */
package fr.dalnonex.emospeech.model;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBModelAPI {

    private List<Dialogue> dials = new ArrayList<Dialogue>();
    private HashMap<Long, List<Dialogue>> dialsperType = new HashMap<Long, List<Dialogue>>();
    private HashMap<Long, List<Utterance>> uttsperDial = new HashMap<Long, List<Utterance>>();
    private HashMap<Long, DialogueConf> dialconfs = new HashMap<Long, DialogueConf>();

    public void serializedDialUtts() {
        DialogueConfMgrImpl dconfMgr = new DialogueConfMgrImpl();
        List<DialogueConf> dconfs = dconfMgr.getAll();
        DialogueMgr dMgr = new DialogueMgr();
        for (DialogueConf dconf : dconfs) {
            // dials is reassigned for each configuration, so after the loop it holds only the last
            // list, while dialsperType keeps every one.
            dials = dMgr.getDialogues(dconf.getId());
            dialconfs.put(dconf.getId(), dconf);
            dialsperType.put(dconf.getId(), dials);

            for (Dialogue dial : dials) {
                UtteranceMgr uttMgr = new UtteranceMgr();
                List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
                // Keyed by dialogue id, so a dialogue id that repeats overwrites the earlier
                // entry.
                uttsperDial.put(dial.getDialogueId(), new ArrayList<Utterance>(utts));
            }
        }

        try {
            // Paths are relative to the working directory, and an existing file is truncated.
            FileOutputStream dialsCOut = new FileOutputStream("etc/dialconfs.ser");
            FileOutputStream dialsOut = new FileOutputStream("etc/dialspertype.ser");
            FileOutputStream uttsOut = new FileOutputStream("etc/uttsperdial.ser");
            ObjectOutputStream out = new ObjectOutputStream(dialsCOut);
            out.writeObject(dialconfs);
            out.close();
            dialsCOut.close();

            out = new ObjectOutputStream(dialsOut);
            out.writeObject(dialsperType);
            out.close();
            dialsOut.close();

            out = new ObjectOutputStream(uttsOut);
            out.writeObject(uttsperDial);
            out.close();
            uttsOut.close();

        } catch (Exception ex) {
            // Any failure, such as a missing etc directory, is only printed, and files written
            // before it remain.
            ex.printStackTrace();
        }
    }

    public static void main(String args[]) {
        DBModelAPI dApi = new DBModelAPI();
        dApi.serializedDialUtts();
    }
}
