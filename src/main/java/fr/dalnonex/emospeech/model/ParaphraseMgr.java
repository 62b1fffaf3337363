package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.agents.interpreter.UtteranceFeatures;
import fr.dalnonex.emospeech.agents.tagger.Tagger;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * This is the class to manage paraphrases
 *
 */
public class ParaphraseMgr {
  private Paraphrase currentParaphrase;
  /**
   * Normalized frequencies of the move processed last by computeTermFreq; each move gets its own
   * map.
   */
  private HashMap<String, Double> termFreq;
  /**
   * Filled by computeTermFreq; getParaphrasesTrainingData recomputes it on every call for the
   * given configuration.
   */
  private HashMap<String, HashMap<String, Double>> tfByMove;
  /**
   * Running count of non-empty tokens per move, the denominator of the normalized frequency. It is
   * reset at the start of each computeTermFreq call.
   */
  private HashMap<String, Integer> sumTFByMove;
  private HashMap<String, List<String>> termsbyMove;

  /**
   * Accumulates across calls to getParaphrasesTrainingData and is never cleared, so repeated calls
   * keep raising the counts.
   */
  private HashMap<String, Integer> numParByMove = new HashMap<String, Integer>();

  private String resourcesDir;
  
  //The constructors
  public ParaphraseMgr(){
    resourcesDir="";
    termFreq=new HashMap<String, Double>();
    tfByMove=new HashMap<String, HashMap<String,Double>>();
    sumTFByMove=new HashMap<String, Integer>();
    numParByMove=new HashMap<String, Integer>();
  }
  
  public ParaphraseMgr(String resDir){
    this.resourcesDir=resDir;
      termFreq=new HashMap<String, Double>();
      tfByMove=new HashMap<String, HashMap<String,Double>>();
      sumTFByMove=new HashMap<String, Integer>();
      numParByMove=new HashMap<String, Integer>();
  }
  /**
   * Create a new paraphrase for a utterance
   * @param utterance
   * @param phrase
   * @return the new stored paraphrase
   */
  public Paraphrase createParapharse(Utterance utterance, String phrase, String lang) throws ESException{
    // The transaction is opened before the entity is built, so save and commit both run inside it.
    HibernateUtil.beginTransaction();
    Paraphrase paraphrase = new Paraphrase();
    paraphrase.setUtterance(utterance);
    paraphrase.setLang(lang);
    try {
        // If the encoded form cannot be produced, the raw phrase is stored unchanged instead.
        paraphrase.setEncodingName(phrase);
    } catch (UnsupportedEncodingException ex) {
        paraphrase.setPhrase(phrase);
    }

    HibernateUtil.getSession().save(paraphrase);
    HibernateUtil.commitTransaction();
    HibernateUtil.closeSession();
    return paraphrase;
  }
  /**
   *
   * @param utterId: utterance ID
   * @return
   */
  public List<Paraphrase> getParaphraseByUtterance(Long utterId){

    List<Paraphrase> pars= new ArrayList<Paraphrase>();
    Session session = HibernateUtil.beginTransaction();

    // Ordering by id returns the paraphrases in insertion order.
    Query query1 = session.createQuery("from Paraphrase where utterid = :uId order by id");
    query1.setLong("uId", utterId);
    List retUtts = query1.list();
    Iterator iterator = retUtts.iterator();
    while (iterator.hasNext()) {
        Object uttObj = iterator.next();
        Paraphrase parap = (Paraphrase) uttObj;
        pars.add(parap);
    }
    HibernateUtil.closeSession();
    return pars;
  }
  
  /**
   * Gets all paraphrases for a range of ids
   * @param fromId
   * @param toId
   * @return 
   */
  public List<Paraphrase>  getAllParaphrases(Long fromId, Long toId){
    List<Paraphrase> pars= new ArrayList<Paraphrase>();
    Session session = HibernateUtil.beginTransaction();

    // Both bounds are inclusive: fromId 5 and toId 7 return ids 5, 6 and 7.
    SQLQuery query = session.createSQLQuery ("select p.* from paraphrase p where p.id >= :from and p.id <=:to order by p.id asc");
    query.setLong("from" , fromId);
    query.setLong("to" , toId);
    List resPars = query.addEntity("p",Paraphrase.class).list();

    for (Object parObj: resPars){
        Paraphrase parap =(Paraphrase) parObj;
        pars.add(parap);
    }

    HibernateUtil.closeSession();
    return pars;
  }

  /**
   * Check whether a paraphrase already exists in the database
   * @param parId
   * @return
   */
  public Paraphrase exist(Long parId){

    Session session = HibernateUtil.beginTransaction();

    Query  query1 = session.createQuery ("from Paraphrase where id = :pId ");
    query1.setLong("pId", parId);
    List dials = query1.list();
    Iterator iterator = dials.iterator();
    if(iterator.hasNext()){
      Object uttObj = iterator.next();
      Paraphrase parap =(Paraphrase) uttObj;
      HibernateUtil.closeSession();
      return parap;
    }
    HibernateUtil.closeSession();
    return null;
  }
  /**
   * Check whether a paraphrase already exists in the database
   * @param: paraphrase called phrase
   * @param: utterId
   * @param: lang
   * @return
   */
  public Paraphrase exists(String phrase, Long uttId, String lang){

      try {
           Session session = HibernateUtil.beginTransaction();
           // An empty phrase is replaced by "--" before matching, so it only matches rows stored
           // with that placeholder.
           String notEmptyValue= phrase.length()==0? "--" : phrase;
           // Re-reads the UTF-8 bytes as ISO-8859-1 so the value has the same form as the stored
           // phrase column, for example "é" becomes the two characters "Ã©".
           byte[] valueBytes = notEmptyValue.getBytes("UTF8");
           notEmptyValue = new String(valueBytes,"8859_1");
           // The result of replace is discarded, so the value passed to the query still contains
           // its quotes; the bound parameter handles quoting.
           notEmptyValue.replace("'", "\\'");
            Query query = session.createQuery ("from Paraphrase where phrase = :phs and utterid = :uId and lang = :lang ");
            query.setString("phs", notEmptyValue);
            query.setString("lang", lang);
            query.setLong("uId", uttId);
            List dials = query.list();
            Iterator iterator = dials.iterator();
            if(iterator.hasNext()){
              Object uttObj = iterator.next();
              Paraphrase parap =(Paraphrase) uttObj;
              HibernateUtil.closeSession();
              return parap;
            }
          } catch (UnsupportedEncodingException ex) {
          }
      // Also reached when the encoding fails, so a missing charset gives null just like a phrase
      // that was not found.
      HibernateUtil.closeSession();
      return null;
  }

  /**
   * Gets the current paraphrase being processed
   * @return
   */
  public Paraphrase getCurrentUtterance() {
    return currentParaphrase;
  }
  /**
   * Gets the paraphrases of all the user utterances with the given move
   * @param move
   * @return
   */
  public List<Paraphrase> getParaphrasesByMove(String move){
      List<Paraphrase> parphs = new ArrayList<Paraphrase>();
      UtteranceMgr uttMgr = new UtteranceMgr();
      List<Utterance> utts = uttMgr.getUsrUtterancesByMove(move);

      // The id list is pasted into the SQL text, for example ids 3, 8 and 9 give "(3,8,9)". With
      // no utterances it becomes "()", which is not valid SQL for most databases.
      String cond = "(%s)";
      String ids = "";
      for(int i=0; i< utts.size();i++){
          Utterance u = utts.get(i);
          ids += u.getId().toString();
          if(i< utts.size()-1)
              ids += ",";
      }
      cond = cond.replace("%s", ids);

      Session session = HibernateUtil.beginTransaction();
      // Ids come from Long values, so only digits and commas reach the SQL text.
      SQLQuery query = session.createSQLQuery ("select p.* from paraphrase p  where p.utterid in " +cond);

      List retUtts = query.addEntity("p",Paraphrase.class).list();
      for (Object parObj: retUtts){
        Paraphrase par = (Paraphrase) parObj;
            parphs.add(par);
      }
        HibernateUtil.closeSession();
        return parphs;
    }

  /**
   * Gets all the paraphrases of one dialogue configuration
   * @param dConfId
   * @return
   */
  public List<Paraphrase> getParaphrasesByDialConf(Long dConfId){
      List<Paraphrase> parphs = new ArrayList<Paraphrase>();
      UtteranceMgr uttMgr = new UtteranceMgr();
      // Uses all user utterances of the configuration; the move filter is applied only in the
      // overload that takes a move.
      List<Utterance> utts = uttMgr.getUsrUtterances(dConfId);

      String cond = "(%s)";
      String ids = "";
      for(int i=0; i< utts.size();i++){
          Utterance u = utts.get(i);
          ids += u.getId().toString();
          if(i< utts.size()-1)
              ids += ",";
      }
      cond = cond.replace("%s", ids);

      Session session = HibernateUtil.beginTransaction();
      SQLQuery query = session.createSQLQuery ("select p.* from paraphrase p  where p.utterid in " +cond);

      List retUtts = query.addEntity("p",Paraphrase.class).list();
      for (Object parObj: retUtts){
        Paraphrase par = (Paraphrase) parObj;
            parphs.add(par);
      }
        HibernateUtil.closeSession();
        return parphs;
    }

  
  /**
   * Gets only the paraphrases of one dialogue
   * @param dConfId
   * @param move
   * @return
   */
  public List<Paraphrase> getParaphrasesByMove(Long dConfId, String move){

      List<Paraphrase> parphs = new ArrayList<Paraphrase>();
      UtteranceMgr uttMgr = new UtteranceMgr();
      List<Utterance> utts = uttMgr.getUsrUtterances(dConfId);

      String cond = "(%s)";
      String ids = "";
      for(int i=0; i< utts.size();i++){
          Utterance u = utts.get(i);
          ids += u.getId().toString();
          if(i< utts.size()-1)
              ids += ",";
      }
      cond = cond.replace("%s", ids);

      Session session = HibernateUtil.beginTransaction();
      // The join with utterance restricts the result to the given move. The IN list still limits
      // it to this configuration's user utterances.
      SQLQuery query = session.createSQLQuery ("select p.* from paraphrase p, utterance u  where p.utterid =  u.id and u.move=:move and p.utterid in " +cond);
      query.setString("move", move);
      List retUtts = query.addEntity("p",Paraphrase.class).list();
      for (Object parObj: retUtts){
        Paraphrase par = (Paraphrase) parObj;
        parphs.add(par);
      }
      HibernateUtil.closeSession();
     return parphs;
  }
  /**
   * Gets all words in a paraphrase, ordered by position
   * @param parId
   * @return
   */
  public List<ParWord> getWordsInParaphrase(Long parId){

    List<ParWord> words = new ArrayList<ParWord>();
    Session session = HibernateUtil.beginTransaction();

    SQLQuery query = session.createSQLQuery("select w.* from parword w where w.paraphid = :pId order by w.position asc");
    query.setLong("pId", parId);

    List resWords = query.addEntity("w",ParWord.class).list();
    for(Object wObj: resWords){
       ParWord word = (ParWord) wObj;
       words.add(word);
    }
    HibernateUtil.closeSession();

    return words;
  }

  /**
   * Gets the lemmas of a paraphrase as string
   * @param parId
   * @return 
   */
  public String getLemmas(Long parId){
      String lemmas="";
      List<ParWord> words =getWordsInParaphrase(parId);
      for(ParWord w: words){
          try {
              // Falls back to the plain lemma name when the encoded form throws. Words are joined
              // with single spaces and the leading space is trimmed.
              lemmas+=" " + w.getLemma().getEncodingName();
          } catch (Exception ex) {
              lemmas+=" " +w.getLemma().getName();
          }
      }
      return lemmas.trim();
  }
  
   /**
   * Compute the normalized frequency for every word in the paraphrases
   * @param dConfId: dialogue configuration ID
   */
  private void computeTermFreq(Long dConfId,HashMap<String, Integer> labelCountMap){
      // Only moves present as keys in labelCountMap are counted; the Integer values are ignored
      // here.
      List<String> moves = new ArrayList<String>(labelCountMap.keySet());
      tfByMove.clear();
      sumTFByMove.clear();
      
      double countTerms = 0.0;
      HashMap<String, Double> unormTF = new HashMap<String, Double>();
      HashMap<String, HashMap<String, Double>> unormtfByMove=new HashMap<String, HashMap<String, Double>>();
      for(String move: moves){
          //Get the paraphrases in each move
          List<Paraphrase> parByMove = getParaphrasesByMove(dConfId,move);
          for(Paraphrase par : parByMove){
              try {
                  int sumTermsInMove=0;
                  if(unormtfByMove.containsKey(move))
                      unormTF=new HashMap<String, Double>(unormtfByMove.get(move));
                  else
                      unormTF=new HashMap<String, Double>();
                  //Tokenize the sentence
                  String str = UtteranceFeatures.replaceChars(par.getEncodingPhrase());
                  // An empty resourcesDir makes it use the default stop-word list instead of the
                  // one under that directory.
                  if(!this.resourcesDir.equals(""))
                      str=UtteranceFeatures.removingStopWords(resourcesDir,str);
                  else
                      str=UtteranceFeatures.removingStopWords(str);
                  // Splits on single whitespace characters, so runs of spaces produce empty
                  // tokens; these are skipped below.
                  String tokens[] = str.split("[\\s]");
                  List<String> aux = Arrays.asList(tokens);
                  //For each term(word)
                  for(String key: aux){
                      //that is not empty
                      if(key.equals("")) continue;
                         //update count if the word exists
                      if(unormTF.containsKey(key))
                             countTerms = new Double(unormTF.get(key)+1);
                          else countTerms=1;
                      // Example: "ok ok yes" in one move gives ok=2 and yes=1, and adds 3 to the
                      // move total.
                      unormTF.put(key, countTerms);
                     //Count total terms in the move (we can compute frequencies after all)
                      if(sumTFByMove.containsKey(move))
                          sumTermsInMove=new Integer(sumTFByMove.get(move)+1);
                      else sumTermsInMove=1;
                      sumTFByMove.put(move,sumTermsInMove);
                  }
                  unormtfByMove.put(move,unormTF);
              } catch (Exception ex) {
                  Logger.getLogger(ParaphraseMgr.class.getName()).log(Level.SEVERE, null, ex);
              }
          }
        }

      for(String move: unormtfByMove.keySet()){
          HashMap<String, Double> tfMap= unormtfByMove.get(move);
          Integer total= sumTFByMove.get(move);
          termFreq=new HashMap<String, Double>();
          for(String term: tfMap.keySet()){
              Double unormtf= tfMap.get(term);
              //Normalized term frequency
              Double tf = unormtf/total;
              termFreq.put(term, tf);
          }
          // Each move points to its own termFreq map, holding only the terms of that move.
          tfByMove.put(move, termFreq);
      }
  }
    /**
     * Gets the paraphrases grouped by moves and uttetrances
     * @param dConfId: dialogue configuration ID
     * @param labelCountMap: number of examples needed
     * @param isLemma: whether to use lemmas or content
     * @return key(move) -- <Paraphrase, normalized string>
     */
    public HashMap<String, HashMap<Paraphrase,String>> getParaphrasesTrainingData(Long dConfId, HashMap<String, Integer> labelCountMap, boolean isLemma){
        // Frequencies are recomputed on every call for the given dConfId and labelCountMap.
        computeTermFreq(dConfId,labelCountMap);

        HashMap<String, HashMap<Paraphrase,String>> parsbyMove = new HashMap<String, HashMap<Paraphrase,String>>();
        int count = 0;
        for(String move : labelCountMap.keySet()){
            HashMap<Paraphrase,String> uttParMap = new HashMap<Paraphrase, String>();

            if(parsbyMove.containsKey(move))
                uttParMap = new HashMap<Paraphrase, String>(parsbyMove.get(move));
            //Gets all paraphrases with the same move in the dialogue
            List<Paraphrase> allPars = getParaphrasesByMove(dConfId, move);
            //suffle collection of paraphrases (to avoid the same features in batch mode)
                 Collections.shuffle(allPars);

            //iterate over paraphrases
            for(Paraphrase phr : allPars){
                try {
                    //Check if the move contains some terms
                    HashMap<String, Double> tfMap = tfByMove.get(move);
                    // A move with no counted terms contributes an empty map for that move.
                    if(tfMap==null) continue;

                    //Tokenize the paraphrase
                     String str = UtteranceFeatures.replaceChars(phr.getEncodingPhrase());
                     if(!this.resourcesDir.equals(""))
                         str=UtteranceFeatures.removingStopWords(resourcesDir,str);
                     else
                        str=UtteranceFeatures.removingStopWords(str);

                     //Get the words as list
                     List<ParWord> words =getWordsInParaphrase(phr.getId());
                     String newPar = "";
                     //For each term
                    for(ParWord key: words){
                        //We use lemmas
                        if(isLemma){
                            //Check if the term's probability is larger than 0.001
                            String lemma = key.getLemma().getEncodingName();
                            // Only terms with a normalized frequency above 0.001 are kept. Lemmas
                            // and surface forms are looked up in the same table, so a term missing
                            // from it is dropped.
                            if(tfMap.containsKey(lemma) && tfMap.get(lemma) > 0.001)
                                newPar += lemma + " ";
                        }
                        else{
                             //Check if the term's probability is larger than 0.001
                             if(tfMap.containsKey(key.getContent()) && tfMap.get(key.getContent()) > 0.001)
                                 newPar += key.getContent() + " ";
                        }
                    }
                    // Paraphrases whose words are all filtered out are left out and not counted.
                    if (!newPar.isEmpty()){
                        uttParMap.put(phr, newPar.trim());

                        //calculating number of paraphrases
                        if(numParByMove.containsKey(move))
                            count = new Integer(numParByMove.get(move)+1);
                        else count = 1;
                        numParByMove.put(move, count);
                    }
                } catch (ESException ex) {
                    Logger.getLogger(ParaphraseMgr.class.getName()).log(Level.SEVERE, null, ex);
                }
              }//iter paraphrases
          parsbyMove.put(move, uttParMap);
        }//iter moves
        return parsbyMove;
    }

     /**
      * Gets the number of paraphrases obtained
      * @return 
      */
     public HashMap<String,Integer> getCurrentCountMap(){
         // Returns the live internal map, not a copy.
         return this.numParByMove;
    }

    /**
     * Gets the number of paraphrases by move
     * @param dConfId
     * @return
     */
    public HashMap<String,Integer> getMoveCountMap(Long dConfId){
        HashMap<String,Integer> moveCountMap= new HashMap<String, Integer>();
          Session session = HibernateUtil.beginTransaction();
          // Counts paraphrases per move for one configuration through the chain paraphrase →
          // utterance → dialogue.
          SQLQuery query = session.createSQLQuery ("select u.move as move,count(p.id) as num from paraphrase p, utterance u, dialogue d " +
              "where d.id = u.dialoid and d.dialconfid=:dConf and p.utterid=u.id group by d.dialconfid,u.move");

          query.setLong("dConf", dConfId);
          List results=query.list();
          for(Object res: results){
                Object[] obj = ((Object[] )res);
                // The count column is parsed through its string form, so any numeric type the
                // driver returns works.
                moveCountMap.put(obj[0].toString(), new Integer(obj[1].toString()));
            }

          HibernateUtil.closeSession();
         return moveCountMap;
    }
    //RI files, that allows the use of lemmas + dialogue config
    /**
  * Creating RI documents for each experiment. It Uses all the utterances with label (Dialconfig)
  * @param dialConfId: dialogue configuration ID
  */
  public void creatingRIDocuments(String dialConfId, boolean isLemma){
        OutputStreamWriter outFile= null;
     
        try {
            // The output path is hard-coded; the "_Lemmas" suffix keeps lemma and content files
            // separate.
            String outFilePath="/home/user/development/emospeech/analysis/RI/"+dialConfId;
            if(isLemma)
                outFilePath+="_Lemmas";
            // Create file
            outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)),"UTF8");

            //Get the utterances from all the dialogues
            UtteranceMgr uttMgr = new UtteranceMgr();
            // Loads the data that getTotalByMove and getDataGroupedByMove read afterwards, so it
            // has to run before them.
            uttMgr.getAllUSrUtterances(dialConfId);
            HashMap<String, Integer> labelCountMap=new HashMap<String, Integer>(uttMgr.getTotalByMove());

            //Get the paraphrases
            DialogueConfMgrImpl dcImpl = new DialogueConfMgrImpl();
            DialogueConf dc = dcImpl.exist(dialConfId);
            // The frequency tables are recomputed for this configuration before filtering.
            HashMap<String, HashMap<Paraphrase,String>> parbyMove = this.getParaphrasesTrainingData(dc.getId(), labelCountMap,isLemma);
            HashMap<String, HashMap<Long,Utterance>> uttsbyMove = uttMgr.getDataGroupedByMove();
            String line="";

            for(String move : parbyMove.keySet()){
                line="";
                // Each move's block holds its original utterances, lowercased and without accents,
                // then the filtered paraphrases, one per line.
                for(Long uid: uttsbyMove.get(move).keySet()){
                  if(isLemma)
                    line+=uttsbyMove.get(move).get(uid).unAccentLemmas().toLowerCase()+"\n";
                  else
                    line+=uttsbyMove.get(move).get(uid).unAccentContent().toLowerCase()+"\n";
                }
                for(Paraphrase p: parbyMove.get(move).keySet()){
                  line+=parbyMove.get(move).get(p)+"\n";
                }
                outFile.append(line);
          }
          System.out.println();
         outFile.flush();
          }catch(Exception ex){
              ex.printStackTrace();
         }
    
    }

      /**
   * Creating RI documents for each dialogue. It uses all the uterances in the dialogue
   */
  public void creatingALLRIDocs(boolean isLemma){
     DialogueConfMgrImpl dcImpl =new DialogueConfMgrImpl();
     List<DialogueConf> dconfs = dcImpl.getAll();
     for(DialogueConf dc: dconfs){
         try{
         System.out.println("Dialogue:" + dc.getArteId());
        
         creatingRIDocuments(dc.getArteId(),isLemma);
           
         }catch(Exception ex){
             Logger.getLogger(ParaphraseMgr.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
  
  }

  /**
   * Check if a word exists for a paraphrase and a position
   * @param position
   * @param paraphId
   * @return 
   */
  public boolean wordExists(Integer position, Long paraphId) {
		Session session = HibernateUtil.beginTransaction();
		SQLQuery query = session.createSQLQuery("select w.* from parword "
				+ "w where paraphid=:parId and position=:pos");
		query.setLong("parId", paraphId);
		query.setLong("pos", position);
		List result = query.addEntity("w", ParWord.class).list();
		Iterator iterator = result.iterator();
		// On a match this returns before closeSession, so the session stays open.
		if (iterator.hasNext()) {
			iterator.next();
                        return true;
		};
		HibernateUtil.closeSession();
		return false;
	}

    /**
     * This performs tagging over paraphrases, so we can create heuristics
     * @param fromId
     * @param toId
     */
    public void taggingParaphrases(Long fromId, Long toId) throws ESException{
       List<Paraphrase> pars = getAllParaphrases(fromId, toId);
       for (Paraphrase par : pars){
           System.out.println("processing paraphrase: " + par.getId());
           //tagger info
           String content = par.toString();
           Utterance taggedUtt = new Utterance(content);
           Tagger tagger = new Tagger();
           tagger.computePOStags(taggedUtt.getSegment());
           Logger.getLogger(ParaphraseMgr.class.getName()).info("after the treetagger");
           int i = 0;
           for (Word tword : taggedUtt.getSegment().getWords()) {
        	 Session session = HibernateUtil.beginTransaction();
                 //Getting lemma
        	 Lemma lemma = tword.getLemma();
        	 Query query;
        	 query = session.createQuery("from Lemma where name = :lemma");
        	 // A lemma is looked up by its DB-encoded name and saved only when missing, so lemmas
        	 // are shared across words.
        	 query.setString("lemma",lemma.getDBEncodingName());

        	 if (query.list().isEmpty()) {
        		 String cleanLemma = lemma.getName();
        		 lemma.setEncodingName(cleanLemma);

        		 HibernateUtil.getSession().save(lemma);
        		 HibernateUtil.commitTransaction();
        		 // Each save is committed at once and a new transaction opened, so later lookups
        		 // in this loop see rows saved earlier.
        		 session = HibernateUtil.beginTransaction();
        	 } else {
        		 lemma = (Lemma) query.list().get(0);
        	 }
                 //Getting lexical unit
        	 LexicalUnit lu = tword.getLexicalUnit();

        	 try{
        		 Query query2;
        		 query2 = session.createQuery("from LexicalUnit where name = :lu");
        		 query2.setString("lu",lu.getName());
        		 if (query2.list().isEmpty()) {
        			 lu.setLemma(lemma);
        			 HibernateUtil.getSession().save(lu);
        			 HibernateUtil.commitTransaction();
        			 session = HibernateUtil.beginTransaction();
        		 } else {
        			 lu = (LexicalUnit) query2.list().get(0);
        		 }
        	 }catch(Exception ex) {
        	 }
                //getting POSTag
        	 PosTag pos = tword.getPosTag();
        	 Query query3;
        	 query3 = session.createQuery("from PosTag where name = :pos");
        	 query3.setString("pos",pos.getName());
        	 
        	 if (query3.list().isEmpty()) {
        		 HibernateUtil.getSession().save(pos);
        		 HibernateUtil.commitTransaction();
        		 session = HibernateUtil.beginTransaction();
        	 } else {
        		 pos = (PosTag) query3.list().get(0);
        	 }

        	 // Skips positions that already have a ParWord, so tagging the same range again does
        	 // not add duplicate words.
        	 if(wordExists(tword.getPosition(), par.getId()))
        		 continue;

        	 session = HibernateUtil.beginTransaction();
                // Setting the word info
        	 ParWord word = new ParWord();
        	 word.setLexicalUnit(lu);
        	 word.setPosition(tword.getPosition());
        	 word.setPosTag(pos);
        	 word.setParaphrase(par);

                 HibernateUtil.getSession().save(word);
                 HibernateUtil.commitTransaction();
                 HibernateUtil.closeSession();

                 i++;

             }
           tagger.destroy();
      }
    }
    public Word isWordInParaphraseIgnoreCase(Paraphrase paraphrase, Word word){
        //search for word in tagged segment
        Word defaultWord = new Word();
        PosTag pos = new PosTag("--");

        LexicalUnit lu = new LexicalUnit("--");
        defaultWord.setLexicalUnit(lu);
        defaultWord.setPosTag(pos);

        // An empty phrase returns the placeholder word with "--" tag and unit. A null phrase would
        // throw here, unlike the lemma variant, which checks for null.
        if (paraphrase.getPhrase().isEmpty()) return defaultWord;
        List<ParWord> words =getWordsInParaphrase(paraphrase.getId());
            for (int i = 0; i < words.size(); i++) {
            	// Accents are removed only from the stored word, so the caller's word must already
            	// be unaccented to match.
            	String processedWord = UtteranceFeatures.unAccent(words.get(i).getContent());
                if (word.getContent().equalsIgnoreCase(processedWord)) {

                    Word w = new Word();
                    w.setLexicalUnit(words.get(i).getLexicalUnit());
                    w.setPosTag(words.get(i).getPosTag());
                    w.setPosition(words.get(i).getPosition());
                    // Returns the first match in position order.
                    return w;
                }
            }
            return defaultWord;
        }
     public Word isLemmaInParaphraseIgnoreCase(Paraphrase paraphrase, Word word) {
        Word defaultWord = new Word();
        PosTag pos = new PosTag("--");

        LexicalUnit lu = new LexicalUnit("--");
        defaultWord.setLexicalUnit(lu);
        defaultWord.setPosTag(pos);
        String processedWord;
        if (paraphrase.getPhrase()==null) { 
            return defaultWord;
        }
        List<ParWord> words =getWordsInParaphrase(paraphrase.getId());
            for (int i = 0; i < words.size(); i++) {
               try {
                   // An ESException on one word is logged and the search moves on to the next
                   // word.
                   processedWord =UtteranceFeatures.unAccent(words.get(i).getLemma().getEncodingName());
                   if (word.getContent().equalsIgnoreCase(processedWord)) {
                       Word w = new Word();
                       w.setLexicalUnit(words.get(i).getLexicalUnit());
                       w.setPosTag(words.get(i).getPosTag());
                       w.setPosition(words.get(i).getPosition());
                       return w;
                   }
               } catch (ESException ex) {
                   Logger.getLogger(UtteranceMgr.class.getName()).log(Level.SEVERE, null, ex);
               }
            }
           return defaultWord;
     }   
  
  //Testing creation of RI
  public static void main(String[] args) {
      String dialId="01_dialogueDirecteur";
      ParaphraseMgr prMgr= new ParaphraseMgr();
      prMgr.creatingALLRIDocs(false);
      prMgr.creatingALLRIDocs(true);
  }
}
