/*
 * Stores system utterance texts word by word in the database: main passes fixed French sentences,
 * each tagged with a dialogue, a goal and a dialogue move, to createUtterances. For each call,
 * createUtterances resolves the chain DialogueConf, Goal, DialogueGoal and then the SysUtterance
 * for that move, all through HQL on the session obtained from HibernateUtil. It then walks the
 * words that Utterance yields and builds one SysWord per word. Each SysWord takes its lexical unit
 * and part-of-speech tag from an earlier SysWordTmp entry, from a matching LexicalUnit, or from
 * the "--" placeholder rows. Each SysWord is saved and committed before the next word is handled,
 * and the session is closed once a dialogue goal was found.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.LexicalUnit;
import fr.dalnonex.emospeech.model.PosTag;
import fr.dalnonex.emospeech.model.SysUtterance;
import fr.dalnonex.emospeech.model.SysWord;
import fr.dalnonex.emospeech.model.SysWordTmp;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Holds only static methods; main is the entry point and createUtterances does all database work.
 */
public class UpdOutputExport {

    /**
     * Looks up dialogueid as DialogueConf.arteid, goalid as Goal.name and move as
     * SysUtterance.move, and appends SysWord rows for strUtterance to that SysUtterance. If any
     * link in that chain is missing, nothing is written. Only a missing DialogueConf prints a
     * message; a missing goal, dialogue goal or utterance returns silently.
     */
    public static void createUtterances(String dialogueid, String goalid, String move, String strUtterance) throws ESException {

        // Reassigned to a new instance for every word at the top of the loop, so no values carry
        // over from the previous word.
        SysWord sysWord;
        HibernateUtil.beginTransaction();
        System.out.println("creating output" + dialogueid);
        DialogueConf dConf = null;
        DialogueGoal dGoal = null;
        Goal goal = null;
        SysUtterance sysUtter;
        // The words and their positions used in the loop below come from this Utterance, not from
        // a split done in this method.
        Utterance utterance = new Utterance(strUtterance);

        List<String> errors = new ArrayList<String>();

        String dialName = dialogueid;
        Query query;
        // The session returned here is the one all lookups use until it is replaced after the
        // first saved word.
        Session session = HibernateUtil.beginTransaction();

        query = session.createQuery("from DialogueConf where arteid = :dialName");
        query.setString("dialName", dialName);
        // Only the first matching configuration is used; any further rows with the same arteid are
        // ignored.
        List dials = query.list();
        if (dials.size() > 0) {
            dConf = (DialogueConf) dials.get(0);
            query = session.createQuery("from Goal where name = :goalid");
            query.setString("goalid", goalid);
            List retrievedGoals = query.list();
            if (retrievedGoals.size() > 0) {
                goal = (Goal) retrievedGoals.get(0);
                // The ids of both earlier results bind the query, so this finds the goal only as
                // attached to this particular dialogue configuration.
                query = session.createQuery("from DialogueGoal where dialconfid = :dConf and goalid = :goal");
                query.setLong("dConf", dConf.getId());
                query.setLong("goal", goal.getId());
                // The query runs again to fetch the row, and the first match is taken.
                if (query.list().size() > 0) {
                    dGoal = (DialogueGoal) query.list().get(0);
                }
            }
        } else {
            System.out.println("speaker does not exist!");
        }

        // A null dGoal means the configuration, the goal or their link was not found, and the
        // whole write phase is skipped.
        if (dGoal != null) {

            query = session.createQuery("from SysUtterance where dialgoalid = :goalid and move = :smove");
            query.setLong("goalid", dGoal.getId());
            query.setString("smove", move);

            // If the move has no SysUtterance under this dialogue goal, no words are written, but
            // the session is still closed below.
            if (query.list().size() > 0) {
                sysUtter = (SysUtterance) query.list().get(0);

                // Each word yields exactly one saved SysWord, so the stored count equals the
                // number of words in the Utterance segment.
                for (Word word : utterance.getSegment().getWords()) {
                    LexicalUnit lu = word.getLexicalUnit();
                    sysWord = new SysWord();
                    String notEmptyValue = lu.getName();
                    // An empty name is replaced by "--", the same name the placeholder LexicalUnit
                    // and PosTag rows are looked up by below.
                    if (lu.getName().length() == 0) {
                        notEmptyValue = "--";
                    }
                    // reinterpret the UTF-8 bytes as ISO-8859-1
                    try {
                        // For a name holding one accented letter such as "é", the two UTF-8 bytes
                        // become two ISO-8859-1 characters. The lookup below therefore matches
                        // only lexical units stored in that same form. If the encoding is
                        // unsupported, the error is logged and the unconverted name is used.
                        byte[] valueBytes = notEmptyValue.getBytes("UTF8");
                        notEmptyValue = new String(valueBytes, "8859_1");
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(UpdOutputExport.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    String escaped = notEmptyValue.replace("'", "\\'");
                    query = session.createQuery("from LexicalUnit where name = :lu");
                    query.setString("lu", notEmptyValue);
                    // A known lexical unit takes this branch. Unknown names fall through to the
                    // "--" placeholders in the else branch.
                    if (query.list().size() > 0) {
                        LexicalUnit retrievedLU = (LexicalUnit) query.list().get(0);
                        // Takes the first SysWordTmp already recorded for this system utterance
                        // with the same lexical unit at a position no later than the current word.
                        // For the word at position 3, an entry at position 1 or 3 qualifies, but
                        // one at position 4 does not.
                        query = session.createQuery("select w from SysWordTmp as w, LexicalUnit as lu where w.utterance=:utter and w.lexicalUnit= :lunit and position <= :position");
                        query.setEntity("utter", sysUtter);
                        query.setEntity("lunit", retrievedLU);
                        query.setInteger("position", word.getPosition());
                        if (query.list().size() > 0) {
                            SysWordTmp wtmp = (SysWordTmp) query.list().get(0);
                            // An earlier temporary entry supplies both the lexical unit and its
                            // part-of-speech tag, so a previously assigned tag is kept.
                            sysWord.setLexicalUnit(wtmp.getLexicalUnit());
                            sysWord.setPosTag(wtmp.getPosTag());
                        } else {
                            // Without such an entry, the lexical unit found by name is used and
                            // the tag falls back to the "--" PosTag. If that row is absent, the
                            // tag is left unset.
                            sysWord.setLexicalUnit(retrievedLU);
                            query = session.createQuery("from PosTag where name = '--'");
                            if (query.list().size() > 0) {
                                sysWord.setPosTag((PosTag) query.list().get(0));
                            }
                        }
                    } else {
                        // An unknown word is stored against the "--" lexical unit rather than
                        // being skipped. It keeps its position in the sentence either way.
                        query = session.createQuery("from LexicalUnit where name = '--'");
                        if (query.list().size() > 0) {
                            sysWord.setLexicalUnit((LexicalUnit) query.list().get(0));
                        }

                        query = session.createQuery("from PosTag where name = '--'");
                        if (query.list().size() > 0) {
                            sysWord.setPosTag((PosTag) query.list().get(0));
                        }
                    }
                    // The position always comes from the input word, even when the lexical unit
                    // and tag are copied from a SysWordTmp with a lower position.
                    sysWord.setPosition(word.getPosition());

                    sysWord.setSysUtterance(sysUtter);
                    // The save goes through HibernateUtil.getSession() rather than the local
                    // session variable.
                    HibernateUtil.getSession().save(sysWord);
                    // Commits after every word, so words saved before a failure are not rolled
                    // back with it.
                    HibernateUtil.commitTransaction();
                    // The loop's next queries run on the session from this new transaction, so the
                    // variable must be reassigned here.
                    session = HibernateUtil.beginTransaction();
                }
            }
            // Reached whenever a dialogue goal was found, whether or not any word was written.
            HibernateUtil.closeSession();
        }

    }

    /**
     * Runs every createUtterances call in sequence. The first ESException skips all remaining
     * calls and the success message.
     */
    public static void main(String[] args) {

        try {
            System.out.println("creating Hibernate config");
            HashMap<String, Boolean> mGoals = new HashMap<String, Boolean>();
            List<String> goals = new ArrayList<String>();
            goals.add("find_address");
            mGoals.put("find_address", Boolean.TRUE);


            // Arguments are dialogue arteid, goal name, move and text. This call writes the words
            // of the sentence under the SysUtterance with move "ask(find_address)" for goal
            // "find_address" in dialogue "00_dialogueLucas".
            createUtterances("00_dialogueLucas", "find_address", "ask(find_address)", "Il faut que tu trouves l'adresse de l'entreprise de plasturgie!");
            createUtterances("00_dialogueLucas", "find_address", "inform(do(no))", "c'est toi le meilleur pour trouver des indices. t'as qu'à fouiller, mon père a dit que c'était ici Tu t'y mets");
            // The same reply text can be stored under different dialogues and goals; each call
            // resolves its own chain and writes its own SysWord rows.
            createUtterances("00_dialogueLucas", "find_address", "inform(do(yes))", "ok, c'est parti");

            createUtterances("01_dialogueDirecteur", "first_step", "inform(do(first_step))", "Pour faire votre manette, vous devriez trouver les plans dans les bureaux.");

            createUtterances("02_dialogueSamir", "find_plans", "inform(do(help))", "Je peux vous aider à trouver les plans et vous donner des informations sur mon métier");
            createUtterances("02_dialogueSamir", "find_plans", "inform(do(find_plans))", "Oui, ils sont dans l'armoire, mais elle est verrouillée par un code. Ah la protection des données. Un défi permanent. Je ne connais pas ce code, mais je sais que le responsable regarde souvent autour de lui avant de le taper. Je sais seulement qu'il y a 3 chiffres.");
            createUtterances("02_dialogueSamir", "inform_job", "inform(do(inform_job))", "C'est moi qui conçois et dessine les articles qu'on fabrique dans cette entreprise.");
            createUtterances("02_dialogueSamir", "studies_job", "inform(do(studies_job))", "C'est un métier de création. Plusieurs formations peuvent mener à ce métier les arts appliqués, des études de design industriel, de conception assistée par ordinateur");
            createUtterances("02_dialogueSamir", "staff_job", "inform(do(staff_job))", "mon métier peut plaire autant aux filles qu'aux garçons.");
            createUtterances("02_dialogueSamir", "security_policies", "inform(do(security_policies))", "Vous savez, ici vous êtes dans un lieu stratégique. Les nouveautés, les produits de demain, c'est ici qu'ils naissent. Et il faut les protéger. C'est pour ça qu'on ne laisse pas entrer n'importe qui dans cette pièce.");

            createUtterances("02_dialogueSamir2", "next_step", "inform(do(next_step))", "Eh bien, il va falloir la fabriquer cette manette. Allez voir Mélissa, la responsable d'îlot de production, elle va vous aider. Elle doit être dans l'atelier de fabrication.");
            createUtterances("02_dialogueSamir2", "studies_enterprise", "inform(do(studies_enterprise))", "Il y a des métiers pour tout le monde\u00a0du BEP à l'ingénieur. Mais en fait, peu importe le niveau d'études\u00a0il y a toujours des possibilités d'évolution.");
            createUtterances("02_dialogueSamir2", "staff_enterprise", "inform(do(staff_enterprise))", "De plus en plus. La plasturgie, c'est plus une question de logique que de force physique. Que ce soit pour imaginer les produits de demain comme ici, au bureau d'études, ou pour les créer, comme dans l'atelier, tout le monde y trouve son compte, filles comme garçons Il y a tellement de métiers différents et intéressants.");

            createUtterances("03_dialogueMelissa000", "manufacturing_reqs", "inform(do(help))", "Je peux vous informer sur le process de fabrication");
            createUtterances("03_dialogueMelissa000", "manufacturing_reqs", "inform(do(manufacturing_reqs))", "Bien sûr. Pour fabriquer une pièce, il vous faut un moule, une machine et de la matière colorée dans la bonne teinte.");
            createUtterances("03_dialogueMelissa000", "find_mold", "inform(do(find_mold))", "les moules on les garde dans une pièce spéciale, qui leur est entièrement dédiée\u00a0 C'est qu'on en prend soin, de nos moules, ce sont les éléments les plus précieux et les plus importants de l'entreprise. Avec les clients et le personnel, bien sûr\u00a0");

            createUtterances("03_dialogueMelissa001", "inform_recycling", "inform(do(inform_recycling))", "Vous me croyez si je vous dis qu'on recycle les bouteilles d'eau en stylos ? Avec le bouchon en Polyéthylène, on peut faire le capuchon, et avec la bouteille, on fait le corps du stylo. Les bouteilles en plastique recyclées servent à faire plein de choses  de nouvelles bouteilles, des fibres textiles comme la polaire, de nouvelles pièces, et même des stylos  Justement, il y en a dans le bac de la machine, derrière moi. Servez-vous");
            createUtterances("03_dialogueMelissa002", "next_step", "inform(do(next_step))", "Maintenant cherchez la machine qui va avec et revenez me voir après Avec la fiche du moule, vous devriez pouvoir y arrive");

            createUtterances("03_dialogueMelissa003", "request_machine", "ask(request_machine)", "ça  y est, vous avez trouvé le moule et la machine ?");
            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(no))", "vous devez chercher encore!");
            // Writes under the goal inform_engine although this dialogue's ask move is stored
            // under request_machine; each call is resolved only by its own arguments.
            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(yes))", "ok, c'est parti");

            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(inform_engine))", "Ok, le monteur régleur va s'en charger. Il y en a pour 1 bonne heure. Pendant ce temps, allez préparer la matière plastique pour alimenter la machine. Il faut que tout soit prêt dans 1 heure, quand on va la mettre en route. Sinon on perdra du temps sur la production. Et le temps, c'est de l'argent");

            createUtterances("04_dialoguePreparateur000", "inform_job", "inform(do(help))", "Je peux vous donner des informations sur mon métier, l'Espace Matières et la maintenance");
            createUtterances("04_dialoguePreparateur000", "inform_job", "inform(do(inform_job))", "Mon rôle, c'est de m'assurer que les machines soient bien approvisionnées, avec les bonnes matières, dans les bonnes couleurs. Je dois faire fonctionner les étuves et tout le système d'approvisionnement.");
            createUtterances("04_dialoguePreparateur000", "inform_material_space", "inform(do(inform_material_space))", "Eh bien quand on reçoit les granulés de matière, ils sont pleins d'humidité. On ne peut pas les utiliser comme ça, sinon l'eau ferait plein de petites bulles dans le plastique et le produit final serait inutilisable. Alors on les passe dans une étuve, pour bien les sécher, et puis on peut aussi ajouter des colorants, pour donner une nouvelle couleur à la matière.");
            createUtterances("04_dialoguePreparateur000", "todo_failure", "inform(do(todo_failure))", "Si jamais il y a une panne  j'appelle le technicien de maintenance  c'est lui le pro pour tout réparer. Mais mieux vaut prévenir que guérir. Alors son job, c'est aussi de passer régulièrement pour vérifier que tout va bien et corriger si nécessaire.");
            createUtterances("04_dialoguePreparateur000", "request_help_material", "ask(request_help_material)", "J'ai une nouvelle machine à alimenter, elle doit faire des sacs plastiques, mais je ne me rappelle plus de la matière qu'il faut. Tu veux bien me donner un coup de main");
            createUtterances("04_dialoguePreparateur000", "request_help_material", "inform(do(yes))", "ok, c'est parti");
            createUtterances("04_dialoguePreparateur000", "request_help_material", "inform(do(no))", "ok, c'est bon!");

            createUtterances("05_dialogueSerge000", "quality_control", "inform(do(help))", "Je peux vous donner des informations sur le controle de qualité, sur mon métier et sur le recyclage");
            createUtterances("05_dialogueSerge000", "quality_control", "inform(do(quality_control))", "Je vais m'occuper de tous les autres tests, mais je vous laisse tester la solidité de la coque.  C'est simple il faut envoyer 10 poids sur la manette. Si elle résiste, c'est qu'elle est conforme");
            createUtterances("05_dialogueSerge000", "inform_job", "inform(do(inform_job))", "Pour résumer, c'est moi qui suis chargé de contrôler que les pièces fabriquées par nos machines soient bien conformes aux attentes des clients.");

            createUtterances("05_dialogueSerge001", "next_step", "inform(do(next_step))", "Bon allez, il est temps que je vous laisse. Il ne vous reste plus qu'à trouver les composants électroniques pour terminer cette manette. Sophia doit les avoir sur elle, je l'ai vue passer tout à l'heure.");
            createUtterances("05_dialogueSerge001", "todo_irreparable", "inform(do(todo_irreparable))", "On ramène les équipements hors-service au magasin, ils pourront les faire recycler");
            createUtterances("05_dialogueSophia000", "informer_elcomps", "inform(do(help))", "Je peux vous informer sur les composants électroniques, la finition décoration et le conditionnement du produit");
            createUtterances("05_dialogueSophia000", "informer_elcomps", "inform(do(informer_elcomps))", "Eh bien justement, je venais vous les apporter  J'ai entendu parler de votre histoire de manette et comme j'avais les composants à portée de main, je me suis dis que ça vous ferait gagner du temps si je vous les apportais Par contre, je vous laisse vous occuper de l'assemblage");
            createUtterances("05_dialogueSophia000", "informer_decoration", "inform(do(informer_decoration))", "Je m'occupe de la finition décoration. C'est un métier pour lequel il faut être polyvalent et minutieux.");
            createUtterances("05_dialogueSophia001", "informer_end_manufacturing", "inform(do(informer_end_manufacturing))", "On finis la fabrication par conditionner le produit");
            createUtterances("05_dialogueSophia001", "informer_conditioner", "inform(do(informer_conditioner))", "Conditioner le produit veut dire l'emballer soigneusement pour pouvoir l' expédier au client. Aldo, le logisticien assure qu'on ne manque pas de stock et de gérer les livraisons et les expéditions.");


            // Printed only when every call above returned without throwing. A call that found no
            // matching rows still counts as returning normally.
            System.out.println("transaction successful!!!");

        } catch (ESException ex) {
            // Logs the exception that stopped the sequence; the rows committed before it remain
            // stored.
            Logger.getLogger(UpdOutputExport.class.getName()).log(Level.SEVERE, null, ex);
        }


    }
}
