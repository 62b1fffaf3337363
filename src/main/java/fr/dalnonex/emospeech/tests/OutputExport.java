/*
 * Loads scripted system utterances into the database. Each call resolves a dialogue configuration
 * and a goal to the dialogue-goal record that links them, and stores a system utterance tagged
 * with a dialogue move. It then runs the tagger over the text and stores one word row per token.
 * Lemmas, lexical units and part-of-speech tags are looked up by name and saved only when absent,
 * so rows already present are reused. The entry point feeds a fixed script of French lines through
 * that routine one call after another.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.Lemma;
import fr.dalnonex.emospeech.model.LexicalUnit;
import fr.dalnonex.emospeech.model.PosTag;
import fr.dalnonex.emospeech.model.SysUtterance;
import fr.dalnonex.emospeech.model.SysWord;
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
 * import data into database;
 * 
 */
public class OutputExport {

    /**
     * Needs dialogueid to match a DialogueConf arteid, goalid to match a Goal name, and a
     * DialogueGoal row joining those two ids. If any of these lookups fails, nothing is saved and
     * the method only closes the session. The local session variable is replaced after every
     * commit, so queries always run on the transaction most recently begun.
     */
    public static void createUtterances(String dialogueid, String goalid, String move, String strUtterance) throws ESException {

        Session session = HibernateUtil.beginTransaction();
        System.out.println("creating output" + dialogueid);
        DialogueConf dConf = null;
        DialogueGoal dGoal = null;
        Goal goal = null;
        List<SysUtterance> sysutterances = new ArrayList<SysUtterance>();
        // Created before the lookups but saved only once a DialogueGoal has been found.
        SysUtterance sysUtter = new SysUtterance();

        String dialName = dialogueid;
         session = HibernateUtil.beginTransaction();
         // The dialogue id is compared exactly against the arteid column; when several rows match,
         // the first one returned is used.
         Query query = session.createQuery("from DialogueConf where arteid = :dialName");
         query.setString("dialName", dialName);
         List dials = query.list();

         if (dials.size() > 0) {
         dConf = (DialogueConf) dials.get(0);
         // The goal lookup runs only when the dialogue exists, so an unknown dialogue leaves both
         // goal and dGoal null.
         query = session.createQuery("from Goal where name = :goalid");
         query.setString("goalid", goalid);
         List retrievedGoals = query.list();
         if (retrievedGoals.size() > 0) {
         goal = (Goal) retrievedGoals.get(0);
         // Binds the database ids of the two rows found above as longs, rather than the entities
         // themselves.
         query = session.createQuery("from DialogueGoal where dialconfid = :dConf and goalid = :goal");
         query.setLong("dConf", dConf.getId());
         query.setLong("goal", goal.getId());
         // An unknown goal name or a missing link row leaves dGoal null, which skips every write
         // below; only the missing-dialogue case prints a message.
         if (query.list().size() > 0) {
         dGoal = (DialogueGoal) query.list().get(0);
         }
         }
         } else {
         System.out.println("speaker does not exist!");
         }
         if (dGoal != null) {
         // The utterance is saved before its words because every SysWord created below refers back
         // to it.
         sysUtter.setDialGoal(dGoal);
         sysUtter.setMove(move);
         HibernateUtil.getSession().save(sysUtter);

         // The loop relies on computePOStags having set a lemma, lexical unit and PosTag on every
         // word of the segment. A word left without one throws NullPointerException when its name
         // is read, and nothing here catches it.
         Tagger tagger = new fr.dalnonex.emospeech.agents.tagger.Tagger();
         Utterance utterance = new Utterance(strUtterance);
        
         tagger.computePOStags(utterance.getSegment());

         // Each token produces exactly one SysWord, while lemma, lexical unit and tag rows are
         // shared by name across tokens and utterances.
         for (Word word : utterance.getSegment().getWords()) {

         Lemma lemma = word.getLemma();

         try {
         // An empty lemma name is replaced by "--" for the lookup, so all empty lemmas match the
         // same stored name.
         String notEmptyValue = word.getLemma().getName().length() == 0 ? "--" : word.getLemma().getName();
        
         // The UTF-8 bytes are re-read as ISO-8859-1, so ASCII names stay unchanged but each
         // non-ASCII character becomes two characters. For example, "é" (bytes C3 A9) turns into
         // "Ã©", and that form is what the name query compares against.
         byte[] valueBytes = notEmptyValue.getBytes("UTF8");
         notEmptyValue = new String(valueBytes, "8859_1");
        
         notEmptyValue.replace("\'", "\\'");
        
         query = session.createQuery("from Lemma where name = :lemma");
         query.setString("lemma", notEmptyValue);
         if (query.list().isEmpty()) {
         // A new lemma is saved from the tagger's own object, with encodingName set to the name as
         // the tagger produced it, not the re-encoded lookup string.
         String cleanLemma = lemma.getName();
         lemma.setEncodingName(cleanLemma);
         HibernateUtil.getSession().save(lemma);
        
         // Each insert is committed on its own and a fresh transaction begun, and the session it
         // returns serves the following queries.
         HibernateUtil.commitTransaction();
         session = HibernateUtil.beginTransaction();
         } else {
         // When the name already exists, the stored lemma replaces the tagger's object, and that
         // stored row is what a new lexical unit below gets linked to.
         lemma = (Lemma) query.list().get(0);
         }
         } catch (UnsupportedEncodingException ex) {
         // If this were thrown, lemma would still hold the tagger's unsaved object and processing
         // would go on with the lexical unit.
         Logger.getLogger(OutputExport.class.getName()).log(Level.SEVERE, null, ex);
         }
        
         // Lexical units follow the same find-or-save steps as lemmas, including the "--"
         // substitution and the Latin-1 re-reading before lookup.
         LexicalUnit lu = word.getLexicalUnit();
        
         try {
         String notEmptyValue = lu.getName().length() == 0 ? "--" : lu.getName();
        
         byte[] valueBytes = notEmptyValue.getBytes("UTF8");
         notEmptyValue = new String(valueBytes, "8859_1");
        
         notEmptyValue.replace("\'", "\\'");
        
         query = session.createQuery("from LexicalUnit where name = :lu");
         query.setString("lu", notEmptyValue);
         if (query.list().isEmpty()) {
         // Only a newly saved lexical unit is linked to the resolved lemma; an existing one keeps
         // whatever lemma it was stored with.
         lu.setLemma(lemma);
         lu.setEncodingName(lu.getName());
        
         HibernateUtil.getSession().save(lu);
         HibernateUtil.commitTransaction();
        
         session = HibernateUtil.beginTransaction();
         } else {
         // With several rows of the same name, the first one returned is reused.
         lu = (LexicalUnit) query.list().get(0);
         }
         } catch (UnsupportedEncodingException ex) {
         Logger.getLogger(OutputExport.class.getName()).log(Level.SEVERE, null, ex);
         }
        
         // Part-of-speech tags are matched on their raw name, without the empty-name substitution
         // or re-encoding applied above.
         PosTag pos = word.getPosTag();
        
         query = session.createQuery("from PosTag where name = :pos");
         query.setString("pos", pos.getName());
         if (query.list().isEmpty()) {
         // A tag with an unseen name is inserted as the tagger's object and committed like the
         // other rows.
         HibernateUtil.getSession().save(pos);
         HibernateUtil.commitTransaction();
        
         session = HibernateUtil.beginTransaction();
         } else {
         pos = (PosTag) query.list().get(0);
         }
        
         // The word row ties the resolved lexical unit and tag to this utterance, together with
         // the token's position within the tagged segment.
         SysWord sysWord = new SysWord();
         sysWord.setLexicalUnit(lu);
         sysWord.setPosition(word.getPosition());
         sysWord.setPosTag(pos);
         sysWord.setSysUtterance(sysUtter);
        
         HibernateUtil.getSession().save(sysWord);
         // Committing per word means that when a later word fails, the rows of earlier words have
         // already gone through commitTransaction.
         HibernateUtil.commitTransaction();
        
         session = HibernateUtil.beginTransaction();
         }
         }

        // Reached whether or not a DialogueGoal was found; an exception thrown above leaves the
        // method before this line.
        HibernateUtil.closeSession();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // Each call below is independent and redoes all lookups and inserts. Running the script
        // twice therefore adds a second SysUtterance, with its SysWord rows, for every line, while
        // lemma, lexical unit and tag rows are reused.
        try {
            System.out.println("creating Hibernate config");

            HashMap<String, Boolean> mGoals = new HashMap<String, Boolean>();
            List<String> goals = new ArrayList<String>();
            goals.add("find_address");
            mGoals.put("find_address", true);

            // In this script, moves take the form ask(goal) or inform(do(value)), where the value
            // is the goal name itself, help, yes or no.
            createUtterances("00_dialogueLucas", "find_address", "ask(find_address)",
                    "Il faut que tu trouves l'adresse de l'entreprise de plasturgie");

            // Several moves can share one dialogue and goal, and each produces a separate
            // utterance on the same DialogueGoal row.
            createUtterances("00_dialogueLucas", "find_address", "inform(do(no))",
                    "c'est toi le meilleur pour trouver des indices. "
                    + "t'as qu'à fouiller, mon père a dit que c'était ici " +
                    "Tu t'y mets");

            createUtterances("00_dialogueLucas", "find_address", "inform(do(yes))",
                    "ok, c'est parti");

            createUtterances("01_dialogueDirecteur", "first_step", "inform(do(first_step))",
                    "Pour faire votre manette, vous devriez trouver les plans dans les bureaux.");

            createUtterances("02_dialogueSamir", "find_plans", "inform(do(help))",
                    "Je peux vous aider à trouver les plans et vous donner des informations sur mon métier");

            createUtterances("02_dialogueSamir", "find_plans", "inform(do(find_plans))",
                    "Oui, ils sont dans l'armoire, mais elle est verrouillée par un code. Ah la protection des données. "
                    + "Un défi permanent. Je ne connais pas ce code, mais je sais que le responsable regarde souvent autour de lui "
                    + "avant de le taper. Je sais seulement qu'il y a 3 chiffres.");

            createUtterances("02_dialogueSamir", "inform_job", "inform(do(inform_job))",
                    "C'est moi qui conçois et dessine les articles qu'on fabrique dans cette entreprise.");

            createUtterances("02_dialogueSamir", "studies_job", "inform(do(studies_job))",
                    "C'est un métier de création. "
                    + "Plusieurs formations peuvent mener à ce métier les arts appliqués, des études de design industriel, de conception assistée par ordinateur");
            
            createUtterances("02_dialogueSamir", "staff_job", "inform(do(staff_job))",
                    "mon métier peut plaire autant aux filles qu'aux garçons.");

            createUtterances("02_dialogueSamir", "security_policies", "inform(do(security_policies))",
                    "Vous savez, ici vous êtes dans un lieu stratégique. Les nouveautés, les produits de demain, c'est ici qu'ils naissent. Et il faut les protéger. "
                    + "C'est pour ça qu'on ne laisse pas entrer n'importe qui dans cette pièce.");


      // Ids that differ only by a trailing number or counter are distinct dialogues, so each needs
      // its own DialogueConf row.
      createUtterances("02_dialogueSamir2", "next_step", "inform(do(next_step))",
              "Eh bien, il va falloir la fabriquer cette manette. Allez voir Mélissa, la responsable d'îlot de production, "
                    + "elle va vous aider. Elle doit être dans l'atelier de fabrication.");

      createUtterances("02_dialogueSamir2", "studies_enterprise", "inform(do(studies_enterprise))",
        "Il y a des métiers pour tout le monde\u00a0du BEP à l'ingénieur. "
                    + "Mais en fait, peu importe le niveau d'études\u00a0il y a toujours des possibilités d'évolution.");
      createUtterances("02_dialogueSamir2", "staff_enterprise", "inform(do(staff_enterprise))",
        "De plus en plus. La plasturgie, c'est plus une question de logique que de force physique. "
        + "Que ce soit pour imaginer les produits de demain comme ici, au bureau d'études, ou pour les créer, comme dans l'atelier, tout le monde y trouve son compte, filles comme garçons "
        + "Il y a tellement de métiers différents et intéressants.");


            createUtterances("03_dialogueMelissa000", "manufacturing_reqs", "inform(do(help))",
                    "Je peux vous informer sur le process de fabrication");

            createUtterances("03_dialogueMelissa000", "manufacturing_reqs", "inform(do(manufacturing_reqs))",
                    "Bien sûr. Pour fabriquer une pièce, il vous faut un moule, une machine et de la matière colorée dans la bonne teinte.");

            createUtterances("03_dialogueMelissa000", "find_mold", "inform(do(find_mold))",
                    "les moules on les garde dans une pièce spéciale, qui leur est entièrement dédiée\u00a0"
                    + " C'est qu'on en prend soin, de nos moules, ce sont les éléments les plus précieux et les plus importants de l'entreprise. "
                    + "Avec les clients et le personnel, bien sûr\u00a0");


            createUtterances("03_dialogueMelissa001", "inform_recycling", "inform(do(inform_recycling))",
                    "Vous me croyez si je vous dis qu'on recycle les bouteilles d'eau en stylos ? "
                    + "Avec le bouchon en Polyéthylène, on peut faire le capuchon, et avec la bouteille, on fait le corps du stylo. "
                    + "Les bouteilles en plastique recyclées servent à faire plein de choses  de nouvelles bouteilles, "
                    + "des fibres textiles comme la polaire, de nouvelles pièces, et même des stylos  "
                    + "Justement, il y en a dans le bac de la machine, derrière moi. Servez-vous");


            createUtterances("03_dialogueMelissa002", "next_step", "inform(do(next_step))",
                    "Maintenant cherchez la machine qui va avec et revenez me voir après "
                    + "Avec la fiche du moule, vous devriez pouvoir y arrive");

            createUtterances("03_dialogueMelissa003", "request_machine", "ask(request_machine)",
                    "ça  y est, vous avez trouvé le moule et la machine");

            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(no))",
                    "vous devez chercher encore!");

            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(yes))",
                    "ok, c'est parti");

            createUtterances("03_dialogueMelissa003", "inform_engine", "inform(do(inform_engine))",
                    "Ok, le monteur régleur va s'en charger. Il y en a pour 1 bonne heure. "
                    + "Pendant ce temps, allez préparer la matière plastique pour alimenter la machine. "
                    + "Il faut que tout soit prêt dans 1 heure, quand on va la mettre en route. "
                    + "Sinon on perdra du temps sur la production. Et le temps, c'est de l'argent");

            createUtterances("04_dialoguePreparateur000", "inform_job", "inform(do(help))",
                    "Je peux vous donner des informations sur mon métier, l'Espace Matières et la maintenance");

            createUtterances("04_dialoguePreparateur000", "inform_job", "inform(do(inform_job))",
                    "Mon rôle, c'est de m'assurer que les machines soient bien approvisionnées, avec les bonnes matières, dans les bonnes couleurs. "
                    + "Je dois faire fonctionner les étuves et tout le système d'approvisionnement.");

            createUtterances("04_dialoguePreparateur000", "inform_material_space", "inform(do(inform_material_space))",
                    "Eh bien quand on reçoit les granulés de matière, ils sont pleins d'humidité. "
                    + "On ne peut pas les utiliser comme ça, sinon l'eau ferait plein de petites bulles dans le plastique et le produit final "
                    + "serait inutilisable. Alors on les passe dans une étuve, pour bien les sécher, et puis on peut aussi ajouter des "
                    + "colorants, pour donner une nouvelle couleur à la matière.");

            createUtterances("04_dialoguePreparateur000", "todo_failure", "inform(do(todo_failure))",
                    "Si jamais il y a une panne  j'appelle le technicien de maintenance  c'est lui le pro pour tout réparer. "
                    + "Mais mieux vaut prévenir que guérir. Alors son job, c'est aussi de passer régulièrement pour vérifier que tout va bien "
                    + "et corriger si nécessaire.");


            createUtterances("04_dialoguePreparateur000", "request_help_material", "ask(request_help_material)",
                    "J'ai une nouvelle machine à alimenter, elle doit faire des sacs plastiques, "
                    + "mais je ne me rappelle plus de la matière qu'il faut. "
                    + "Tu veux bien me donner un coup de main");
    // The yes and no answer lines reuse the goal of the preceding ask move, so they hang off the
    // same DialogueGoal row.
    createUtterances("04_dialoguePreparateur000", "request_help_material", "inform(do(yes))",
                    "ok, c'est parti");

            createUtterances("04_dialoguePreparateur000", "request_help_material", "inform(do(no))",
                    "ok, c'est bon!");

            createUtterances("05_dialogueSerge000", "quality_control", "inform(do(help))",
                    "Je peux vous donner des informations sur le controle de qualité, sur mon métier et sur le recyclage");

            createUtterances("05_dialogueSerge000", "quality_control", "inform(do(quality_control))",
                    "Je vais m'occuper de tous les autres tests, mais je vous laisse tester la solidité de la coque. "
                    + " C'est simple il faut envoyer 10 poids sur la manette. Si elle résiste, c'est qu'elle est conforme");

            createUtterances("05_dialogueSerge000", "inform_job", "inform(do(inform_job))",
                    "Pour résumer, c'est moi qui suis chargé de contrôler que les pièces fabriquées par nos machines soient bien conformes aux attentes des clients.");


            createUtterances("05_dialogueSerge001", "next_step", "inform(do(next_step))",
                    "Bon allez, il est temps que je vous laisse. Il ne vous reste plus qu'à trouver les composants électroniques pour terminer cette manette. "
                    + "Sophia doit les avoir sur elle, je l'ai vue passer tout à l'heure.");


            createUtterances("05_dialogueSerge001", "todo_irreparable", "inform(do(todo_irreparable))",
                    "On ramène les équipements hors-service au magasin, ils pourront les faire recycler");

            createUtterances("05_dialogueSophia000", "informer_elcomps", "inform(do(help))",
                    "Je peux vous informer sur les composants électroniques, la finition décoration et le conditionnement du produit");

            createUtterances("05_dialogueSophia000", "informer_elcomps", "inform(do(informer_elcomps))",
                    "Eh bien justement, je venais vous les apporter "
                    + " J'ai entendu parler de votre histoire de manette et comme j'avais les composants à portée de main, je me suis dis que ça vous ferait gagner du temps si je vous les apportais"
                    + " Par contre, je vous laisse vous occuper de l'assemblage");

            createUtterances("05_dialogueSophia000", "informer_decoration", "inform(do(informer_decoration))",
                    "Je m'occupe de la finition décoration. "
                    + "C'est un métier pour lequel il faut être polyvalent et minutieux.");

            createUtterances("05_dialogueSophia001", "informer_end_manufacturing", "inform(do(informer_end_manufacturing))",
                    "On finis la fabrication par conditionner le produit");

            createUtterances("05_dialogueSophia001", "informer_conditioner", "inform(do(informer_conditioner))",
                    "Conditioner le produit veut dire l'emballer soigneusement pour pouvoir l' expédier au client."
                    + " Aldo, le logisticien assure qu'on ne manque pas de stock et de gérer les livraisons et les expéditions.");

            // Printed once every call has returned, even if some calls saved nothing because their
            // dialogue or goal was not found.
            System.out.println("transaction successful!!!");
        } catch (ESException ex) {
            // An ESException from any call stops the remaining calls, and lines handled by earlier
            // calls are not undone here.
            Logger.getLogger(OutputExport.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
