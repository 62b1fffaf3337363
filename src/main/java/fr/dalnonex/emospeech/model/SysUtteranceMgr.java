/*
 * Creates system utterances for a dialogue goal and stores them word by word, each word with its
 * lexical unit, lemma and part-of-speech tag. It also keeps an in-memory map from each utterance
 * to its dependency tree. createUtterance resolves the dialogue configuration, the goal and the
 * dialogue goal, then tags a punctuation-free copy of the text. For each word of the original text
 * it reuses or saves the matching lemma, lexical unit and tag before saving a SysWord row. The
 * dependency-tree methods share only the uttdepTree map and touch no database, while exist and
 * getSysUtterances are read-only queries that open and close their own session, and main seeds the
 * database with a fixed set of utterances.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * this class is used to compute and store the system utterances with their tagging
 * and to keep the dependency trees of the utterances
 */
public class SysUtteranceMgr{

	public static final String UTTERANCESEQID = "u";
	
	/**
	 * Set only by the second constructor and read by getCurrentUtterance; it stays null after the
	 * no-argument constructor.
	 */
	private SysUtterance currentUtterance;
	// dialogue utterance sequence
	private HashMap<Long, Integer> dialUSeq ;
	// Saves the dependency tree of each utterance
	private HashMap<Utterance, DependencyTree> uttdepTree ;


	/**
	 * Leaves currentUtterance null; both maps start empty, so getDepTree creates trees on demand.
	 */
	public SysUtteranceMgr(){
		dialUSeq = new HashMap<Long, Integer>();
		uttdepTree = new HashMap<Utterance, DependencyTree>();
	}
	
       
	public SysUtteranceMgr(SysUtterance utterance){
		currentUtterance= utterance;
		dialUSeq = new HashMap<Long, Integer>();
		uttdepTree = new HashMap<Utterance, DependencyTree>();
	}
	
        
        
	/**
	 * Create system's utterance and store it with its words in database
	 * @param dialogueid
	 * @param goalid
	 * @param move
	 * @param content
	 * @return
	 */
	public SysUtterance createUtterance(String dialogueid, String goalid, String move,
			 String content)throws ESException {

                // These stay null unless each lookup succeeds; a null dGoal below skips all
                // saving.
                DialogueConf dConf=null;
                DialogueGoal dGoal=null;
                Goal goal=null;
		SysUtterance utterance = new SysUtterance(); 
		
		/**
		 * get the related dialogue config
		 */
		DialogueConfMgrImpl dialConfMgr = new DialogueConfMgrImpl();
		// The lookups run in a chain: configuration first, then goal, then the dialogue goal
		// joining the two, and a miss at any step leaves dGoal null.
		dConf = dialConfMgr.exist(dialogueid);
		/**
		 * Get the related goal
		 */
		if(dConf !=null){
			GoalMgrImpl goalMgr = new GoalMgrImpl();
			goal = goalMgr.exist(goalid);
			
			if(goal!=null){
				// We have to retrieve the related dialogue goal
				DialogueGoalMgrImpl dialGMgr = new DialogueGoalMgrImpl();
				// Looked up by the stored ids of the configuration and goal, not by the string ids
				// passed in.
				dGoal = dialGMgr.exist(dConf.getId(), goal.getId());
			}
		}
		
		// Without a dialogue goal nothing is written, and the caller gets the new, unsaved
		// SysUtterance with no goal or move set; the session is still closed below.
		if(dGoal!=null){
			Session session = HibernateUtil.beginTransaction();

			/**
			 * Save the system's utterance
			 */
			utterance.setDialGoal(dGoal);
			utterance.setMove(move);
			
			// The utterance is saved first so that every SysWord saved in the loop can refer to
			// it.
			HibernateUtil.getSession().save(utterance);
			
			//take the content and calculate the lexicon, lemma and POS tags
			Utterance tmpUtter = new Utterance(content);

			/**
			 * Tagger
			 */
			String strWords = removingPunct(content);
			// Tagging runs on the punctuation-free copy, while the loop walks the words of the
			// original text, so each original word is paired with its tagged counterpart by
			// content through isWordInUtterance.
			Utterance taggedUtt = new Utterance(strWords);
			String CRFDataPath = System.getProperty("com.sun.aas.instanceRoot");
			Tagger tagger = new Tagger();
			// The segment passed here is the one the loop later reads lemma and POS tag from,
			// through isWordInUtterance.
			tagger.computePOStags(taggedUtt.getSegment());
			
			for (Word tword: tmpUtter.getSegment().getWords()) {

				//get the tagged counterpart of the word
				Word taggedWord = isWordInUtterance(taggedUtt, tword);
				
				// When no tagged counterpart is found, the placeholder from isWordInUtterance
				// supplies a lemma named "--".
				Lemma lemma = taggedWord.getLemma();
				try {
						// An empty lemma name is searched as "--". The name is turned into UTF-8
						// bytes and read back as ISO-8859-1 characters, so each non-ASCII letter
						// becomes two or more characters in the query value, while a plain ASCII
						// name such as "adresse" is searched unchanged.
						String notEmptyValue = ((lemma.getName().length() == 0) ? "--": taggedWord.getLemma().getName());
						byte bytes[] = notEmptyValue.getBytes("UTF8");
						notEmptyValue = new String(bytes,"8859_1");
						notEmptyValue.replace("'", "\\'");
						Query  query = session.createQuery("from Lemma where name = :lemma");
					    query.setString( "lemma", notEmptyValue);
					    // On a miss the tagger's lemma itself is saved, with its encoding name
					    // copied from its plain name, and the transaction is committed and
					    // reopened. On a hit the stored lemma replaces it, so the lexical unit
					    // below links to the persisted row.
					    if(query.list().isEmpty()){
							
						    String cleanLemma = lemma.getName();
						    lemma.setEncodingName(cleanLemma);
							HibernateUtil.getSession().save(lemma);
							HibernateUtil.commitTransaction();
							// Committing before the next lookup lets a later word with the same
							// lemma match this row rather than saving another.
							session = HibernateUtil.beginTransaction();
					    }
					    else{
							lemma = (Lemma)query.list().get(0);
						 }
				} catch (UnsupportedEncodingException ex) {
				}
				// The lexical unit comes from the original word, unlike the lemma and tag, which
				// come from the tagged counterpart.
				LexicalUnit lu = tword.getLexicalUnit();
				
				try {
						// The same empty-name and re-encoding rule as for the lemma applies here.
						String notEmptyValue = ((lu.getName().length() == 0) ? "--": lu.getName());
						byte bytes[] = notEmptyValue.getBytes("UTF8");
						notEmptyValue = new String(bytes,"8859_1");
						notEmptyValue.replace("'", "\\'");
						Query  query =  session.createQuery("from LexicalUnit where name = :lu");
					    query.setString( "lu", notEmptyValue);
					    // Only a newly saved lexical unit gets the lemma attached; a stored one
					    // keeps the lemma it already has.
					    if(query.list().isEmpty()){
							lu.setLemma(lemma);
							lu.setEncodingName(lu.getName());
							HibernateUtil.getSession().save(lu);
							HibernateUtil.commitTransaction();
							session = HibernateUtil.beginTransaction();
					    }
					    else
							{
							lu = (LexicalUnit)query.list().get(0);
						 }
				} catch (UnsupportedEncodingException ex) {
				}
				PosTag pos = taggedWord.getPosTag();

				// The tag name is searched as is, without the empty-name or re-encoding handling
				// applied to lemma and lexical unit.
				Query query =  session.createQuery("from PosTag where name = :pos");
				query.setString( "pos", pos.getName());
				if(query.list().isEmpty()){
					HibernateUtil.getSession().save(pos);
					HibernateUtil.commitTransaction();
					session = HibernateUtil.beginTransaction();
				}else{	
					pos = (PosTag)query.list().get(0);
				}
				// Commits whatever the lookups left open and starts a fresh transaction before the
				// word row is written.
				HibernateUtil.commitTransaction();
				session = HibernateUtil.beginTransaction();
				
				SysWord word = new SysWord();
				word.setLexicalUnit(lu);
				// The position comes from the original word, so SysWord rows follow the word order
				// of the original content rather than of the tagged copy.
				word.setPosition(tword.getPosition());
				word.setPosTag(pos);
				word.setSysUtterance(utterance);
				// Each SysWord is committed before the next word is processed.
				HibernateUtil.getSession().save(word);
				HibernateUtil.commitTransaction();
				session = HibernateUtil.beginTransaction();
			}
			// Commits the transaction opened after the last word's row.
			HibernateUtil.commitTransaction();
		}
		// Reached on both paths, including when no dialogue goal was found.
		HibernateUtil.closeSession();
		
		return utterance;
	}

	/**
	 * Get the dialogue of the given dialogue config and wizard, or null if there is none
	 * @param dialConfigId
	 * @param wizardId
	 * @return
	 */
	public Dialogue exist(Long dialConfigId, Long wizardId){
		
		Session session = HibernateUtil.beginTransaction();

		// Retrieve the dialogue
		Query query1 =  session.createQuery("from Dialogue where dialconfId = :dConfId "
				+ " and wizardId = :wId ");

		// The query filters on both ids together; a dialogue matching only one of them is not
		// returned.
		query1.setLong( "dConfId", dialConfigId);
		query1.setLong( "wId", wizardId);
		
		List dials = query1.list();
		
		// The loop returns on its first pass, so only the first dialogue the query yields is used.
		// The session is closed before returning on either path, and null means no dialogue
		// matched.
		for (Iterator iterator1 = dials.iterator(); iterator1.hasNext();){
			Object dialObj = iterator1.next();
			
			Dialogue dial = (Dialogue)dialObj;
			
			HibernateUtil.closeSession();
		    return dial;
		}
		
		HibernateUtil.closeSession();
		
		return null;
	}

	
	/**
	 * Get the dependency tree related to a given utterance 
	 * @param utterance
	 * @return
	 */
	public DependencyTree getDepTree(Utterance utterance){
		
		// Creates and stores an empty tree on first request, so this never returns null, and later
		// calls with an equal utterance get the same tree; the lookup relies on Utterance's
		// equality.
		if(!uttdepTree.containsKey(utterance)){
			uttdepTree.put(utterance, new DependencyTree());
		}
		
		return uttdepTree.get(utterance);
	}
	
	/**
	 * Set the dependency tree related to a given utterance
	 * @param utterance
	 * @param dpTree
	 */
	public void setDepTree(Utterance utterance, DependencyTree dpTree){
		// Replaces any tree already held for the utterance, including one created earlier by
		// getDepTree.
		uttdepTree.put(utterance, dpTree);
	}
	
	/**
	 * Add a dependency relation to dependency tree 
	 * @param utterance
	 * @param dependency
	 */
	public void addDependency(Utterance utterance, Dependency dependency){
		
		// The utterance must already have a tree from getDepTree or setDepTree: get yields null
		// for an unknown key, and the next line would then throw a NullPointerException. The
		// dependency is filed under its head.
		DependencyTree dtree = uttdepTree.get(utterance); 
		dtree.addDependency(dependency.getHead(), dependency);
		
	}
	
	public SysUtterance getCurrentUtterance() {
		return currentUtterance;
	}
	
	public String removingPunct (String content) {
		// replaceAll takes a regular expression, which is why the dot and question mark are
		// escaped. Each mark becomes one space, so "Ok, c'est parti" becomes "Ok  c'est parti"
		// with two spaces, and apostrophes and hyphens are kept.
		content = content.replaceAll(",", " ");
		content = content.replaceAll("\\.", " ");
		content = content.replaceAll(":", " ");
		content = content.replaceAll("!", " ");
		content = content.replaceAll("\\?", " ");
	
		return content ;
	}
	
	/**
	 * Finds the tagged word whose content equals the given word's content, or returns a
	 * placeholder whose lexical unit, lemma and POS tag are all "--".
	 */
	public Word isWordInUtterance(Utterance utterance, Word word){
                // This placeholder has "--" as its lexical unit, lemma and POS tag. It is returned
                // when the utterance has no segment or no matching word is found.
                Word defaultWord = new Word();
                PosTag pos = new PosTag("--");
                LexicalUnit lu = new LexicalUnit("--");
                Lemma lemma = new Lemma();
                lemma.setName("--");
                lu.setLemma(lemma);
                defaultWord.setLexicalUnit(lu);
                defaultWord.setPosTag(pos);
		if(utterance.getSegment()==null){
			
			return defaultWord;
		}
		
		// Scans tagged positions from 0 up to and including the word's own position, capped by the
		// segment size; for a word at position 3, only tagged words 0 to 3 are compared. The first
		// equal content wins, so a repeated word maps to its earliest occurrence in that range.
		for(int i = 0; i <=word.getPosition() && i<utterance.getSegment().getSize(); i++){
			
			if(word.getContent().equals(utterance.getSegment().getWord(i).getContent())){
				
				return utterance.getSegment().getWord(i);
			}
		}
		// Also returned when the only equal word sits after the given word's position.
		return defaultWord;
	}
	
        /**
         * this function gets the first sysutterance whose content matches the given one,
         * ignoring case and repeated blanks
         * @param content
         * @return 
         */
        public List<SysUtterance> getSysUtterances(String content) {
		
		// Only the search content is trimmed here; stored content is trimmed at the comparison.
		content = content.trim();
		
		List<SysUtterance> sysUttList = new ArrayList<SysUtterance>();
		Session session = HibernateUtil.beginTransaction ();

		// Retrieve all the system utterances
		Query query1 = session.createQuery("from SysUtterance ");

		// Every stored utterance is loaded and compared in memory.
		List sysUtts = query1.list();

		for (Iterator<Object> iterator1 = sysUtts.iterator(); iterator1.hasNext();){
			
			SysUtterance utt = (SysUtterance)iterator1.next();
				
			HibernateUtil.closeSession();
			
			String sysContent = utt.toString();
			
			// transform double and more blanks to one blank
			content = content.replaceAll("\\b\\s{2,}\\b"," ");
			// Runs of two or more whitespace characters between word characters become one space,
			// so "ok   parti" becomes "ok parti". A run next to punctuation, as in "Ok,  parti",
			// is left as is, because no word boundary sits between the comma and the space.
			sysContent = sysContent.replaceAll("\\b\\s{2,}\\b"," ");
			
			// The comparison ignores case and stops at the first match, so the returned list holds
			// zero or one utterance.
			if(sysContent.trim().equalsIgnoreCase(content)){
				
				sysUttList.add(utt);
				break;
			}
		}
		
		HibernateUtil.closeSession();
		
		return sysUttList;
		
	}

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        SysUtteranceMgr sysUtt = new SysUtteranceMgr();
        try {
            // All calls share one try block, so the first ESException is logged and every
            // remaining utterance is skipped. A lookup that finds no dialogue or goal does not
            // throw here; it just yields an unsaved utterance.
            sysUtt.createUtterance("00_dialogueLucas", "find_address","ask(find_address)", "Il faut que tu trouves l'adresse de l'entreprise de plasturgie");
            sysUtt.createUtterance("00_dialogueLucas", "find_address","inform(do(no))","C'est toi le meilleur pour trouver des indices. t'as qu'à fouiller, mon père a dit que c'était ici! Tu t'y mets");
            sysUtt.createUtterance("00_dialogueLucas", "find_address","inform(do(yes))","Ok, c'est parti");
            sysUtt.createUtterance("00_dialogueLucas", "find_address","inform(do(help))","Je ne sais pas... Mon oncle a dit que c'était quelque part dans ce labo. Il faut fouiller. Regarde voir près du tableau noir là bas.");
            
            sysUtt.createUtterance("01_dialogueDirecteur", "first_step","inform(do(first_step))","Pour faire votre manette, il vous faut des plans. Allez voir dans le bureau d'études, ils devraient y être.");
            sysUtt.createUtterance("01_dialogueDirecteur", "first_step","inform(do(help))","Je peux vous donner des informations sur la première chose à faire pour fabriquer votre manette.");
            
            sysUtt.createUtterance("02_dialogueSamir", "find_plans","inform(do(help))","Je peux vous aider à trouver les plans et vous donner des informations sur les normes de sécurité et sur mon métier. Par exemple quelles sont les études nécessaires et quels types de gens peuvent faire cet métier (homme,femme).");
            sysUtt.createUtterance("02_dialogueSamir", "find_plans","inform(do(find_plans))","Oui, ils sont dans l'armoire, mais elle est verrouillée par un code. Ah la protection des données. Un défi permanent. Je ne connais pas ce code, mais je sais que le responsable regarde souvent autour de lui avant de le taper. Je sais seulement qu'il y a 3 chiffres.");
            sysUtt.createUtterance("02_dialogueSamir", "inform_job","inform(do(inform_job))","C'est moi qui conçois et dessine les articles qu'on fabrique dans cette entreprise.");
            sysUtt.createUtterance("02_dialogueSamir", "studies_job","inform(do(studies_job))","C'est un métier de création. Plusieurs formations peuvent mener à ce métier les arts appliqués, des études de design industriel, de conception assistée par ordinateur");	
            sysUtt.createUtterance("02_dialogueSamir", "staff_job","inform(do(staff_job))","mon métier peut plaire autant aux filles qu'aux garçons.");
            sysUtt.createUtterance("02_dialogueSamir", "security_policies","inform(do(security_policies))","Vous savez, ici vous êtes dans un lieu stratégique. Les nouveautés, les produits de demain, c'est ici qu'ils naissent. Et il faut les protéger. C'est pour ça qu'on ne laisse pas entrer n'importe qui dans cette pièce.");
            sysUtt.createUtterance("02_dialogueSamir2", "next_step","inform(do(next_step))","Eh bien, il va falloir la fabriquer cette manette. Allez voir Mélissa, la responsable d'îlot de production, elle va vous aider. Elle doit être dans l'atelier de fabrication.");
            sysUtt.createUtterance("02_dialogueSamir2", "studies_enterprise","inform(do(studies_enterprise))","Il y a des métiers pour tout le monde\u00a0du BEP à l'ingénieur. Mais en fait, peu importe le niveau d'études\u00a0il y a toujours des possibilités d'évolution.");	
            sysUtt.createUtterance("02_dialogueSamir2", "staff_enterprise","inform(do(staff_enterprise))","De plus en plus. La plasturgie, c'est plus une question de logique que de force physique. Que ce soit pour imaginer les produits de demain comme ici, au bureau d'études, ou pour les créer, comme dans l'atelier, tout le monde y trouve son compte, filles comme garçons Il y a tellement de métiers différents et intéressants.");
            sysUtt.createUtterance("02_dialogueSamir2", "next_step","inform(do(help))","Je peux vous indiquer la prochaine étape et vous donner des informations sur les métiers et les employés de cette entreprise. Par exemple quelles étudies nous avons fait et quels types de gens travaillent ici.");
            
            sysUtt.createUtterance("03_dialogueMelissa000", "manufacturing_reqs","inform(do(help))","Je peux vous informer sur le processus de fabrication");
            sysUtt.createUtterance("03_dialogueMelissa000", "manufacturing_reqs","inform(do(manufacturing_reqs))","Bien sûr. Pour fabriquer une pièce, il vous faut un moule, une machine et de la matière colorée dans la bonne teinte.");
            sysUtt.createUtterance("03_dialogueMelissa000", "find_mold","inform(do(find_mold))","Procédons par étapes: les moules on les garde dans une pièce spéciale, le magasin de stockage de moules, qui leur est entièrement dédiée.\u00a0 C'est qu'on en prend soin, de nos moules, ce sont les éléments les plus précieux et les plus importants de l'entreprise. Avec les clients et le personnel, bien sûr\u00a0");
            
            sysUtt.createUtterance("03_dialogueMelissa001", "inform_recycling","inform(do(inform_recycling))","Vous me croyez si je vous dis qu'on recycle les bouteilles d'eau en stylos ? avec le bouchon en Polyéthylène, on peut faire le capuchon, et avec la bouteille, on fait le corps du stylo. Les bouteilles en plastique recyclées servent à faire plein de choses  de nouvelles bouteilles, des fibres textiles comme la polaire, de nouvelles pièces, et même des stylos  Justement, il y en a dans le bac de la machine, derrière moi. Servez-vous");
            sysUtt.createUtterance("03_dialogueMelissa001", "inform_recycling","inform(do(help))","Je peux vous donner des information sur le recyclage");
            
            sysUtt.createUtterance("03_dialogueMelissa002", "next_step","inform(do(next_step))","D'abord, cherchez la machine qui convient sur laquelle monter votre moule. avec la fiche du moule et celle des machines, ça ne devrait pas être trop compliqué.");
            sysUtt.createUtterance("03_dialogueMelissa002", "next_step","inform(do(help))","Je peux vous indiquer la prochaine étape");
            
            sysUtt.createUtterance("03_dialogueMelissa003", "request_machine","ask(request_machine)","ça  y est, vous avez trouvé le moule et la machine ?");
            sysUtt.createUtterance("03_dialogueMelissa003", "inform_engine","inform(do(no))","vous devez chercher encore!");
            sysUtt.createUtterance("03_dialogueMelissa003", "inform_engine","inform(do(yes))","Ok, le monteur régleur va s'en charger. Il y en a pour 1 bonne heure. Pendant ce temps, allez préparer la matière plastique pour alimenter la machine. Il faut que tout soit prêt dans 1 heure, quand on va la mettre en route. Sinon on perdra du temps sur la production. Et le temps, c'est de l'argent!");
            sysUtt.createUtterance("03_dialogueMelissa003", "inform_engine","inform(do(inform_engine))","Ok, le monteur régleur va s'en charger. Il y en a pour 1 bonne heure. Pendant ce temps, allez préparer la matière plastique pour alimenter la machine. Il faut que tout soit prêt dans 1 heure, quand on va la mettre en route. Sinon on perdra du temps sur la production. Et le temps, c'est de l'argent");	
           
            sysUtt.createUtterance("04_dialoguePreparateur000", "inform_job","inform(do(help))","Je peux vous donner des informations sur mon métier, l'Espace Matières et la maintenance");
            sysUtt.createUtterance("04_dialoguePreparateur000", "inform_job","inform(do(inform_job))","Mon rôle, c'est de m'assurer que les machines soient bien approvisionnées, avec les bonnes matières, dans les bonnes couleurs. Je dois faire fonctionner les étuves et tout le système d'approvisionnement.");
            sysUtt.createUtterance("04_dialoguePreparateur000", "inform_material_space","inform(do(inform_material_space))","Eh bien quand on reçoit les granulés de matière, ils sont pleins d'humidité. On ne peut pas les utiliser comme ça, sinon l'eau ferait plein de petites bulles dans le plastique et le produit final serait inutilisable. Alors on les passe dans une étuve, pour bien les sécher, et puis on peut aussi ajouter des colorants, pour donner une nouvelle couleur à la matière.");
            sysUtt.createUtterance("04_dialoguePreparateur000", "todo_failure","inform(do(todo_failure))","Si jamais il y a une panne  j'appelle le technicien de maintenance  c'est lui le pro pour tout réparer. Mais mieux vaut prévenir que guérir. Alors son job, c'est aussi de passer régulièrement pour vérifier que tout va bien et corriger si nécessaire.");
            sysUtt.createUtterance("04_dialoguePreparateur000", "request_help_material","ask(request_help_material)","Attendez ne partez pas si vite! J'ai une nouvelle machine à alimenter, elle doit faire des sacs plastiques, mais je ne me rappelle plus de la matière qu'il faut. Tu veux bien me donner un coup de main ?");
            sysUtt.createUtterance("04_dialoguePreparateur000", "request_help_material","inform(do(yes))","ok, c'est parti");
            sysUtt.createUtterance("04_dialoguePreparateur000", "request_help_material","inform(do(no))","ok, c'est bon!");
                   
            sysUtt.createUtterance("05_dialogueSerge000", "quality_control","inform(do(help))","Je peux vous donner des informations sur comment tester la qualité d'un produit et sur mon métier.");
            sysUtt.createUtterance("05_dialogueSerge000", "quality_control","inform(do(quality_control))","Je vais m'occuper de tous les autres tests, mais je vous laisse tester la solidité de la coque.  C'est simple il faut envoyer 10 poids sur la manette. Si elle résiste, c'est qu'elle est conforme");
            sysUtt.createUtterance("05_dialogueSerge000", "inform_job","inform(do(inform_job))","Pour résumer, c'est moi qui suis chargé de contrôler que les pièces fabriquées par nos machines soient bien conformes aux attentes des clients.");
            
            sysUtt.createUtterance("05_dialogueSerge001", "next_step","inform(do(next_step))","Il ne vous reste plus qu'à trouver les composants électroniques pour terminer cette manette. Sophia doit les avoir sur elle, je l'ai vue passer tout à l'heure.");
            sysUtt.createUtterance("05_dialogueSerge001", "next_step","inform(do(help))","Je peux vous indiquer la prochaine étape et vous donner des informations sur les équipements irréparables.");
            sysUtt.createUtterance("05_dialogueSerge001", "todo_irreparable","inform(do(todo_irreparable))","Tout à fait, on ramène les équipements hors-service au magasin, ils pourront les faire recycler");	
            
            sysUtt.createUtterance("05_dialogueSophia000", "informer_elcomps","inform(do(help))","Je peux vous donner des informations sur les composants électroniques et mon métier");
            sysUtt.createUtterance("05_dialogueSophia000", "informer_elcomps","inform(do(informer_elcomps))","Eh bien justement, je venais vous les apporter.  J'ai entendu parler de votre histoire de manette et comme j'avais les composants à portée de main, je me suis dis que ça vous ferait gagner du temps si je vous les apportais. Par contre, je vous laisse vous occuper de l'assemblage");
            sysUtt.createUtterance("05_dialogueSophia000", "informer_decoration","inform(do(informer_decoration))","Je m'occupe de la finition décoration. C'est un métier pour lequel il faut être polyvalent et minutieux.");
 
            sysUtt.createUtterance("05_dialogueSophia001", "informer_end_manufacturing","inform(do(help))","Je peux vous indiquer comment finir la fabrication.");
            sysUtt.createUtterance("05_dialogueSophia001", "informer_end_manufacturing","inform(do(informer_end_manufacturing))","On finit la fabrication par conditionner le produit");
            sysUtt.createUtterance("05_dialogueSophia001", "informer_conditioner","inform(do(informer_conditioner))","Conditioner le produit veut dire l'emballer soigneusement pour pouvoir l' expédier au client. Aldo, le logisticien assure qu'on ne manque pas de stock et de gérer les livraisons et les expéditions.");	
	
            // Printed once every call has returned without an ESException, even if some utterances
            // were not saved.
            System.out.println("transaction successful!!!");
        } catch (ESException ex) {
            Logger.getLogger(SysUtterance.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
