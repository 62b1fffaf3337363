// Loads the shipped corpus into the database (README): the dialogue logs that the README copies
// into DialogueMgr's corpus folder, with their tagged words; the test set of the player
// utterances; the paraphrases of paraphrases.txt ("utterance TAB language TAB paraphrase"), each
// given to every player utterance with that text, and their tagged words.
import fr.dalnonex.emospeech.model.*;
new DialogueMgr().recoveringDials();
new TestSetMgr().createTestSetFromCorpus(1L, fr.dalnonex.emospeech.util.config.ESConstants.CORPUS_SIZE);
var paraphraseMgr = new ParaphraseMgr();
var utterances = new java.util.ArrayList<Utterance>();
for (var dialConf : new DialogueConfMgrImpl().getAll()) utterances.addAll(new UtteranceMgr().getUsrUtterances(dialConf.getId()));
for (var line : java.nio.file.Files.readAllLines(java.nio.file.Path.of("interpreter/corpus/paraphrases.txt"))) {
    var fields = line.split("\t");
    for (var utterance : utterances)
        if (utterance.getContent().replaceAll("\\s", "").equals(fields[0].replaceAll("\\s", "")))
            paraphraseMgr.createParapharse(utterance, fields[2], fields[1]);
}
paraphraseMgr.taggingParaphrases(1L, Long.MAX_VALUE);
/exit
