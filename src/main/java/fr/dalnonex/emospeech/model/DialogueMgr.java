/*
 * Stores dialogues and their utterances through Hibernate, and gives each new utterance a timeline
 * entry whose corpus id and elapsed-time string continue from the dialogue's last stored entry.
 * Creation methods open a transaction, save, commit and close the session; lookup methods query by
 * id, by configuration or by id range. The fields currentDialogue, startDial and timeline are
 * shared state: createUtterance sets currentDialogue, then computeTimeline reads all three and
 * restarts the clock. The other methods are batch jobs that read dialogue log files from fixed
 * directories and then rebuild, annotate or delete records, or write cleaned text for a
 * language-model corpus; main runs the deletion job.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * The dialogue manager.
 */
public class DialogueMgr {

	/**
	 * Prefix of every corpus id that computeTimeline builds. computeTimeline also strips this many
	 * characters from stored ids to read back their counter, so stored ids must start with a
	 * prefix of the same length.
	 */
	private String TIMEID = "d1t";

	/**
	 * Dialogue that computeTimeline attaches new entries to. It is set by both createDialogue
	 * overloads and by each createUtterance call before timing.
	 */
	private Dialogue currentDialogue;

	/**
	 * Start of the elapsed-time clock that process subtracts from the current time. It stays null
	 * until setStartDial runs, so process and getTimeString need computeTimeline or setStartDial
	 * to have run first.
	 */
	private Calendar startDial;

	/**
	 * Entries timed by this instance, mapped to their counter. computeTimeline reads only its size
	 * and whether it is empty, and the shown code only adds to it.
	 */
	private HashMap<TimeLine,Integer> timeline = new HashMap<TimeLine,Integer>();
	
	/**
	 * Create a dialogue
	 * @return the new dialogue
	 */
	public Dialogue createDialogue(DialogueConf dialConf, Long wizardId) {
		// Look up the wizard user
		UserMgr usrMgr = new UserMgr();
		// If the wizard or the configuration is missing, nothing is saved, but a new, unsaved
		// Dialogue is still returned, so callers never receive null.
		User wizUsr = usrMgr.exist(wizardId);

		currentDialogue = new Dialogue();
		if (dialConf !=null && wizUsr!=null) {
			HibernateUtil.beginTransaction();
			currentDialogue.setDialogueConf(dialConf);
			currentDialogue.setWizard(wizUsr);

			this.getDate();
			DateFormat df = DateFormat.getDateInstance();
			// The recording date is the moment of creation.
			Date date = new Date();
			currentDialogue.setRecDate(date);
			// Saves inside the transaction opened above, then commits and closes the session; the
			// saved object also stays in currentDialogue.
			HibernateUtil.getSession().save(currentDialogue);
			HibernateUtil.commitTransaction();
			HibernateUtil.closeSession();
		}
		return currentDialogue;
	}

	/**
	 * Create a dialogue
	 * @return the new dialogue
	 */
	public Dialogue createDialogue(String dialArteId, String sdate) {
		// Look up the wizard user
		UserMgr usrMgr = new UserMgr();
		// This overload always uses the user with id 1 as the wizard and finds the configuration
		// by its string id.
		User wizUsr = usrMgr.exist(new Long(1));
		DialogueConfMgrImpl dialConfMgr = new DialogueConfMgrImpl();
		DialogueConf dialConf = dialConfMgr.exist(dialArteId);
		currentDialogue = new Dialogue();
		if (dialConf !=null && wizUsr!=null) {
			HibernateUtil.beginTransaction();
			currentDialogue.setDialogueConf(dialConf);
			currentDialogue.setWizard(wizUsr);

			// The pattern matches the part of a log file name between its underscore and ".txt",
			// which is the text recoveringDials passes here.
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = null;
			 try
	         {
				date = df.parse(sdate);
	         }

	         catch (ParseException ex)
	         {
	        	// On a malformed date string, the current time is used and the error is logged, so
	        	// the dialogue is still saved.
	        	date = new Date();
	            Logger.getLogger(DialogueMgr.class.getName()).log(Level.SEVERE, null, ex);
	         }

			currentDialogue.setRecDate(date);
			HibernateUtil.getSession().save(currentDialogue);
			HibernateUtil.commitTransaction();
			HibernateUtil.closeSession();
		}
		return currentDialogue;
	}

	/**
	 * Create an utterance within the current dialogue.
	 * @param speaker who produces the utterance
	 * @param content the sentence produced by the speaker
	 * @return utterance
	 */
	public Utterance createUtterance(Dialogue dialogue, Speaker speaker, String content, String move) {
    	UtteranceMgr utterMgr = new UtteranceMgr();
    	try {
			// Must be set before computeTimeline, which reads this dialogue's id and attaches the
			// entry to it.
			currentDialogue=dialogue;
			TimeLine start = computeTimeline();
			// The same entry is passed as both start and end, so each utterance is stamped with a
			// single point in time.
			return utterMgr.createUtterance(dialogue, speaker, start, start, content, move);
		} catch (ESException ex) {
			// Only ESException is caught; it is printed and the method returns null.
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Create an utterance within the current dialogue.
	 * @param spkName name of the speaker who produces the utterance
	 * @param content the sentence produced by the speaker
	 * @return utterance
	 */
	public Utterance createUtterance(Dialogue dialogue, String spkName, String content,String move) {
    	UtteranceMgr utterMgr = new UtteranceMgr();
    	SpeakerMgrImpl spkMgr = new SpeakerMgrImpl();
    	try {
			currentDialogue=dialogue;
			TimeLine start = computeTimeline();
			// The timeline entry is computed before the speaker is looked up, so the clock
			// restarts even if the name is unknown.
			Speaker speaker = spkMgr.exist(spkName);
			return utterMgr.createUtterance(dialogue, speaker, start, start, content, move);
		} catch (ESException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
     * Check if a dialogue exists in a dialogue configuration with a given user
     *
     * @return the dialogue, or null if none exists
     */
	public Dialogue exist(Long dialConfigId, Long wizardId)
	{
		Session session = HibernateUtil.beginTransaction();

		// When several rows match, only the first returned is used.
		Query query1 = session.createQuery("from Dialogue where dialconfId = :dConfId  and wizardId = :wId ");
		query1.setLong("dConfId", dialConfigId);
		query1.setLong("wId", wizardId);

		// The loop exits on its first element, which makes it a "first or null" lookup; the
		// session is closed on both exit paths.
		for(Iterator iterator = query1.list().iterator(); iterator.hasNext();){
			Object dialObj = (Object) iterator.next();
			Dialogue dial = (Dialogue) dialObj;
			HibernateUtil.closeSession();
			return dial;
		}

		HibernateUtil.closeSession();
		return null;
	}

	/**
     * Check if a dialogue with the given id exists
     *
     * @return the dialogue, or null if none exists
     */
	public Dialogue exist(Long dialId)
	{
		Session session = HibernateUtil.beginTransaction();

		// Looks up by primary key, so at most one row is expected.
		Query query1 = session.createQuery("from Dialogue where id = :dId ");
		query1.setLong("dId", dialId);

		for(Iterator iterator = query1.list().iterator(); iterator.hasNext();){
			Object dialObj = (Object) iterator.next();
			Dialogue dial = (Dialogue) dialObj;
			HibernateUtil.closeSession();
			return dial;
		}

		HibernateUtil.closeSession();
		return null;
	}

	/**
     * Load the dialogues.
     *
     * @return the list of dialogues
     */
	public List<Dialogue> getDialogues()
	{
		List<Dialogue> dials = new ArrayList<Dialogue>();
		Session session = HibernateUtil.beginTransaction();
		// Copies the untyped result into a typed list, ordered by id.
		Query query1 = session.createQuery("from Dialogue order by id");
		List retrieved = query1.list();
		for(Object obj : retrieved) {
			dials.add((Dialogue)obj);
		}
		HibernateUtil.closeSession();
		return dials;
	}

	/**
     * Load the dialogues of a dialogue configuration within the corpus size.
     *
     * @return the list of dialogues
     */
	public List<Dialogue> getDialogues(Long dialconfId)
	{
		List<Dialogue> dials = new ArrayList<Dialogue>();
		Session session = HibernateUtil.beginTransaction();
		// CORPUS_SIZE acts as an id cut-off, not a count: with a cut-off of 100, dialogue 101 is
		// left out even if it is the first of its configuration.
		Query query = session.createQuery("from Dialogue where dialconf = :dconf and id <=:cSize order by id");
		query.setLong("dconf", dialconfId);
		query.setLong("cSize", ESConstants.CORPUS_SIZE);
		List retrieved = query.list();
		for(Object obj : retrieved) {
			dials.add((Dialogue)obj);
		}
		HibernateUtil.closeSession();
		return dials;
	}

	/**
     * Load the dialogues whose ids lie in the given range.
     *
     * @return the list of dialogues
     */
	public List<Dialogue> getDialoguesBetweenIds(Long startId, Long endId)
	{
		List<Dialogue> dials = new ArrayList<Dialogue>();
		Session session = HibernateUtil.beginTransaction();
		// Both bounds are inclusive; for example, 151 to 168 covers up to 18 ids.
		Query query1 = session.createQuery("from Dialogue where id>= :startDial and id <= :endDial order by id");
		query1.setLong("startDial", startId);
		query1.setLong("endDial", endId);
		List retrieved = query1.list();
		for(Object obj : retrieved) {
			dials.add((Dialogue)obj);
		}
		HibernateUtil.closeSession();
		return dials;
	}

	/**
	 * Build the next timeline entry of the current dialogue.
	 * @return the new timeline entry
	 */
	private TimeLine computeTimeline() {
		String maxTL = "";
		String tlStrId = "";
		TimeLineMgr tmMgr = new TimeLineMgr();
		TimeLine time = new TimeLine();
		time.setDialogue(currentDialogue);
		String corpusid=this.TIMEID;
		// Fallback counter for a dialogue with no stored entries: the number of entries this
		// instance has already timed.
		Integer counter =timeline.size();
		List<TimeLine> tList = tmMgr.getTimeLineByDialogue(currentDialogue.getDialogueId());
		// With stored entries, the new counter is the numeric suffix of the last returned entry
		// plus one, and that entry's absolute time becomes the offset. For example, last id "d1t7"
		// gives suffix "7", counter 8 and new id "d1t8".
		if (!tList.isEmpty()) {
			counter = tList.size() - 1;
			maxTL = tList.get(counter).getAbsolute();
			tlStrId = tList.get(counter).getCorpusId();
			// If the rest of the id is not a number, parseInt throws NumberFormatException, which
			// the createUtterance callers do not catch because they catch only ESException.
			tlStrId = tlStrId.substring(corpusid.length());
			counter= Integer.parseInt(tlStrId)+1;
		}

		// The elapsed-time clock is started while the in-memory map is empty, i.e. on the
		// first utterance this manager instance handles, and restarted after each entry is
		// timed, so later calls measure from the previous entry.
		if (timeline.isEmpty()) {
			this.setStartDial();
		}
		// The time is read from the running clock, and then the clock is restarted, so the next
		// entry measures from this one.
		time.setAbsoluteTime(this.getTimeString(maxTL));
		this.setStartDial();
		if (!timeline.containsKey(time)) {
			timeline.put(time, counter);
		}

		corpusid=corpusid+counter;
		time.setCorpusId(corpusid);
		return time;
	}

	public void setStartDial() {
		this.startDial = Calendar.getInstance();
	}

	/**
	 * Each field is the floor of the whole difference in that unit, not a remainder; only the
	 * hundredths are taken modulo 100. For example, 65340 ms gives "00:01:65:34". Because process
	 * reads back only the seconds and hundredths fields, that string turns back into 65*1000 +
	 * 34*10 = 65340 ms.
	 */
	public String getTimeString(String maxTL) {
		String absolute = "";
		double diff = this.process(maxTL);
		Double hour = Math.floor(diff / (1000 * 60 * 60));
		Double min = Math.floor(diff / (1000 * 60));
		Double sec = Math.floor(diff / 1000);
		Double hundredths = Math.floor(diff / 10) % 100;
		absolute = String.format("%02.0f:%02.0f:%02.0f:%02.0f",hour, min,sec,hundredths);
		return absolute;
	}


	/**
	 * Determines the time elapsed since the clock was last started in milliseconds,
	 * offset by the given last timeline value if any.
	 *
	 * @param maxTL the last absolute timeline value, or an empty string
	 * @return double difference in ms
	 */
	public double process(String maxTL) {
		Calendar rightNow = Calendar.getInstance();
		double diff = rightNow.getTimeInMillis() - this.startDial.getTimeInMillis();
		if (maxTL.equals("")) {
			return diff;
		} else {
			// A non-empty maxTL must have at least four colon-separated numeric fields; the hour
			// and minute fields are ignored.
			String[] timeLine = maxTL.split(":");
			double estseg = Double.parseDouble(timeLine[2]);
			double hundredths = Double.parseDouble(timeLine[3]);
			// Converts seconds and hundredths to milliseconds, e.g. "00:00:05:30" gives 5*1000 +
			// 30*10 = 5300 before the elapsed time is added.
			double estimateDiff = estseg * 1000 + hundredths * 10;
			estimateDiff += diff;
			return estimateDiff;
		}
	}

	public String getDate() {
		Calendar cal = Calendar.getInstance();
		// Produces a year/month/day string with a zero-padded month and day.
		String date = String.format("%tY/%tm/%td",cal,cal,cal);
		return date;
	}

	/**
	 * Rebuilds dialogues and utterances from text files. Each file's first line names the
	 * configuration, and each later line holds one utterance with its move.
	 */
	public void recoveringDials() {
		try {
			File inDirFiles = new File("/home/esuser/development/EmoSpeech/analysis/corpus/test");
			List<String> fileList = new ArrayList<String>();
			// File.list returns null when the directory is missing; the NullPointerException that
			// follows is caught by the outer catch, so nothing is imported.
			fileList = Arrays.asList(inDirFiles.list());
			Collections.sort(fileList, new Comparator<String>() {
			    public int compare(String s1, String s2) {
			    	// Files are processed in order of the date in their name, which sets the order
			    	// of dialogue ids. Names must contain "_" and ".txt"; unparsable dates fall
			    	// back to comparing hash codes.
			    	String sdate1 = s1.substring(s1.indexOf("_")+1, s1.indexOf(".txt"));
					String sdate2 = s2.substring(s2.indexOf("_")+1, s2.indexOf(".txt"));
					DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
					try {
						Date d1 = df.parse(sdate1);
						Date d2 = df.parse(sdate2);
						return  d1.compareTo(d2);
					} catch (ParseException ex) {
						return s1.hashCode() - s2.hashCode();
					}
			    }
			});

			BufferedReader outFile;
			for (String dialFiles : fileList) {

				outFile = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(
										"/home/esuser/development/EmoSpeech/analysis/corpus/test/"+dialFiles),
										"UTF8"));

				String line;
				System.out.println("dialogue:"+dialFiles);
				String arteDialConf ="";
				String date ="";
				String spkName="";
				String content = "";
				Dialogue dial=null;
				Utterance utt=null;
				int i=0;
				while((line = outFile.readLine()) != null) {
					int idx0 = line.indexOf(":");
					if (i==0) {
						int idx1 = line.indexOf("-");
						// Header line: the configuration id is the text between the first ":" and
						// the first "-".
						arteDialConf = line.substring(idx0+1, idx1);
						arteDialConf= arteDialConf.trim();
						int idxSDate = dialFiles.indexOf("_");
						int idxEDate = dialFiles.indexOf(".txt");
						date = dialFiles.substring(idxSDate+1, idxEDate);
						// The dialogue's recording date comes from the file name, not from the
						// file's contents.
						dial = this.createDialogue(arteDialConf, date);
					} else {
						// The first character of the line is skipped before the speaker name, and
						// the name ends at the first ":".
						spkName = line.substring(1, idx0);
						spkName = spkName.trim();
						int idxLabelSep = line.indexOf("||||");
						content=line.substring(idx0+1, idxLabelSep);
						// Skipping five characters removes "||||" and the space after it, matching
						// the " |||| " separator that augmentingLogFileWithGoals writes. The trim
						// below drops the space before it.
						String move = line.substring(idxLabelSep+5);
						content = content.trim();
						System.out.println("utt:"+content);
						//create an utterance
						if (dial!=null) {
							this.createUtterance(dial, spkName, content, move);
						}
					}

					i++;

				} //end reading file of an arte's dialogue
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Copies each file, joining continuation lines onto the utterance line they belong to, so that
	 * each utterance ends up on a single line.
	 */
	public void eliminatingBreakLineInFiles() {
		try {
			File inDirFiles = new File("/home/esuser/development/EmoSpeech/analysis/corpus/all");
			OutputStreamWriter outFile;
			StringBuilder strBuilder = new StringBuilder();
			BufferedReader inFile;

			for (File dialFiles : inDirFiles.listFiles()) {
				inFile = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(dialFiles),
										"UTF8"));

				outFile = new OutputStreamWriter(new FileOutputStream("/home/esuser/development/EmoSpeech/analysis/corpus/test/"+dialFiles.getName()),
									"UTF8");
				String line;
				System.out.println("dialogue:"+dialFiles);

				int i=0;
				String utttxt = "";
				while((line = inFile.readLine()) != null) {
					// Applied to every line, including the header, so a header that uses "=" gains
					// the "-" that recoveringDials looks for.
					line = line.replaceAll("=", "-");
					int idx0 = line.indexOf(":");
					if (i==0) {
						outFile.append(line+"\n");
					}
					if (i>0) {
						// searching for speaker
						if (line.contains(">")) {
							if (!utttxt.equals("")) {
								outFile.append(utttxt+"\n");
							}
							utttxt = line;
						} else {
							utttxt+=line;
						}
					}

					i++;

				} //end reading file of an arte's dialogue
				// The last buffered utterance is written after the loop, without a trailing
				// newline.
				outFile.append(utttxt);
				outFile.flush();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void cleanningUtterances() {
		// Works on the fixed id range 151 to 168 only.
		List<Dialogue> dialogues = this.getDialoguesBetweenIds(new Long(151), new Long(168));
    	for(Dialogue dial : dialogues) {
			System.out.println("Scanning dialogue: "+dial.getDialogueId());
			// Log files are named from the recording date, so a dialogue's log is found only if
			// its stored date matches the file name to the second.
			DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
			String logFileName = dateFormat.format(dial.getRecDate());
			UtteranceMgr uttMgr = new UtteranceMgr();
			List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
			BufferedReader outFile;
			try {
				outFile = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(
										"/home/esuser/development/EmoSpeech/firstDemo/emospeech/mdkDM/logs/dialogues/"+logFileName),
										"UTF8"));

				String line;
				System.out.println("dialogue:"+logFileName);
				String spkName="";
				String content = "";
				int uttCounter=0;
				int i=0;
				while((line = outFile.readLine()) != null) {
					int idx0 = line.indexOf(":");

					if (i>0) {
						spkName = line.substring(1, idx0);
						spkName = spkName.trim();
						content=line.substring(idx0+1);
						content = content.trim();
						System.out.println("utt:"+uttCounter);
						System.out.println("utt:"+content);

						// The n-th log line after the header is paired by position with the n-th
						// stored utterance. A log with more lines than utterances throws, and the
						// per-dialogue catch prints the message and moves on to the next dialogue.
						Utterance utterance=utts.get(uttCounter);
						System.out.println("scanning utterance: "+utterance.getId());
						// Words are created only for utterances that have none yet, so a rerun
						// does not duplicate them.
						if (utterance.getWords().isEmpty()) {
							uttMgr.createWordsInUtterance(utterance, uttCounter, content);
						}
						uttCounter++;
					}

					i++;

				} //end reading file of an arte's dialogue
			}
			catch(Exception ex)
			{
				System.out.println(ex.getMessage());
			}
    	}
	}

	public void deletingQuitDials() {
		try {
			BufferedReader outFile = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(
									"/home/esuser/development/emospeech/mdkDM/test/emptyDials.txt"),
											"UTF8"));

			String line;
			UtteranceMgr uttMgr = new UtteranceMgr();
			TimeLineMgr timeMgr = new TimeLineMgr();
			int i=0;
			while((line = outFile.readLine()) != null) {
				// Each input line must be a dialogue id alone. A non-numeric line ends the whole
				// run through the outer catch.
				long dialId = Long.parseLong(line);
				System.out.println("deleting dialogue id : "+dialId);
				Dialogue dialogue = this.exist(dialId);
				if (dialogue!=null) {
					DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
					String logFileName = dateFormat.format(dialogue.getRecDate());
					File logFile = new File("/home/esuser/development/emospeech/mdkDM/logs/dialogues/"+logFileName);
					System.out.println("deleting file : "+logFile.getAbsolutePath());
					// The log is looked for first in one directory and only then in the other.
					if (logFile.exists()) {
						logFile.delete();
					} else {
						logFile = new File("/home/esuser/development/emospeech/QADM/logs/dialogues/"+logFileName);
						if (logFile.exists()) {
							logFile.delete();
						}
					}
					List<Utterance> utterances = uttMgr.getUtterancesByDialogue(dialId);
					List<Word> words = new ArrayList<Word>();
					//delete everything of a dialogue
					HibernateUtil.beginTransaction();
					for (Utterance utt : utterances) {
						words = utt.getWords();
						for (Word word : words) {
							HibernateUtil.getSession().delete(word);
						}
						HibernateUtil.getSession().delete(utt);
					}
					HibernateUtil.commitTransaction();
					List<TimeLine> times = timeMgr.getTimeLineByDialogue(dialId);
					HibernateUtil.beginTransaction();
					for (TimeLine time : times) {
						HibernateUtil.getSession().delete(time);
					}
					HibernateUtil.getSession().delete(dialogue);
					HibernateUtil.commitTransaction();
				}
				i++;

			}
			// The session is closed once, after all ids have been processed.
			HibernateUtil.closeSession();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void generatingCorpusForLM(Long init, Long fin, int idx) {
		List<Dialogue> dialogues = this.getDialoguesBetweenIds(init, fin);
		String fileSep = System.getProperty(ESConstants.PROP_FILE_SEP);
    	// The output is written to an "lm" directory relative to the working directory, one file
    	// per slot index.
    	String outFilePath = "lm"+fileSep;
    	outFilePath+="ESCorpus_slot"+idx+".txt";
    	try {
			OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(new File(outFilePath)), "UTF8");
			for(Dialogue dial : dialogues) {
				System.out.println("Scanning dialogue: "+dial.getDialogueId());
				UtteranceMgr uttMgr = new UtteranceMgr();
				List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
				for (Utterance utt : utts) {
					String content = utt.getContent();
					// Joins a capital M to the token after a spaced period, then collapses
					// whitespace and trims the start.
					content = content.replaceAll("M(\\s\\.)", "M ");
					content = content.replaceAll("[\\s]+", " ").replaceAll("^\\s+", "");
					// Strips leading punctuation, then turns punctuation plus the character after
					// it into a sentence boundary, wraps the text in tags and ends each sentence
					// with a newline. For example, "Oui. Merci" becomes
					// "<s>Oui</s>\n<s>Merci</s>\n".
					content = content.replaceAll("^[\\!\\?\\.]+", "").replaceAll("[\\!\\?\\.]+[^$]", "</s><s>").replaceAll("^", "<s>").replaceAll("$", "</s>").replaceAll("</s>", "</s>\n");
					// Rejoins spaced commas, hyphens and apostrophes, and drops punctuation that
					// follows a space.
					content = content.replaceAll(" , ", ", ")
							.replaceAll(" - ", "-").replaceAll("' ", "'")
							.replaceAll(" \\.", "").replaceAll(" :", "")
							.replaceAll(" \\?", "").replaceAll(" \\!", "");
					// Removes empty sentences and sentences made of a lone period.
					content = content.replaceAll("<s></s>\n", "").replaceAll("<s>\\.</s>", "");
					outFile.append(content);
					outFile.flush();
				}
			} //end dialogue
			outFile.close();
		}  catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Copies each log while appending each utterance's stored move after " |||| ". Log lines
	 * beyond the stored utterances are created as new utterances with an empty move and copied
	 * unchanged.
	 */
	public void augmentingLogFileWithGoals(int start, int end) {
		List<Dialogue> dialogues = this.getDialoguesBetweenIds(new Long(start), new Long(end));
    	for(Dialogue dial : dialogues) {
			System.out.println("Scanning dialogue: "+dial.getDialogueId());
			DateFormat dateFormat = new SimpleDateFormat("'Dial'_yyyyMMdd_HHmmss'.txt'");
			String logFileName = dateFormat.format(dial.getRecDate());
			UtteranceMgr uttMgr = new UtteranceMgr();
			List<Utterance> utts = uttMgr.getUtterancesByDialogue(dial.getDialogueId());
			try {
				BufferedReader inFile = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(
										"/home/esuser/development/EmoSpeech/firstDemo/emospeech/mdkDM/logs/tests/"+logFileName),
										"UTF8"));
				OutputStreamWriter outFile = new OutputStreamWriter(
						new FileOutputStream("/home/esuser/development/EmoSpeech/firstDemo/emospeech/mdkDM/logs/dialsOK/"+logFileName), "UTF8");

				String line;
				System.out.println("dialogue:"+logFileName);
				String spkName="";
				String content = "";
				int uttCounter=0;
				int t=0;
				while(true) {
					line = inFile.readLine();
					if (line == null) {
						outFile.flush();
						break;
					}
					// The header is copied verbatim.
					if (t==0) {
						outFile.append(line+"\n");
					}
					int idx0 = line.indexOf(":");
					// a line without speaker separator: copy the log aside and stop processing it
					if (idx0<0) {
						try {
							Runtime.getRuntime().exec("cp /home/esuser/development/EmoSpeech/firstDemo/emospeech/mdkDM/logs/tests/"+logFileName + " " +
									"/home/esuser/development/EmoSpeech/firstDemo/emospeech/mdkDM/logs/nobrkline/"+logFileName);
							break;
						} catch (IOException ex) {
							Logger.getLogger(DialogueMgr.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
					if (t>0) {

						spkName = line.substring(1, idx0);
						spkName = spkName.trim();
						content=line.substring(idx0+1);
						content = content.trim();
						System.out.println("utt:"+uttCounter);
						System.out.println("utt:"+content);
						// More log lines than stored utterances: the extra line becomes a new
						// utterance and is timed through computeTimeline.
						if (utts.size()<=uttCounter) {
							this.createUtterance(dial, spkName, content,"");
							line = line+"\n";
						} else {
							Utterance utterance=utts.get(uttCounter);
							System.out.println("scanning utterance: "+utterance.getId());
							line = line+ " |||| "+utterance.getMove()+"\n";
						}
						outFile.append(line);
						uttCounter++;
					}

					t++;

				} //end reading file of an arte's dialogue
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
    	}

	}

	/**
	 * Returns milliseconds from fromDial's recording date to the last timeline point of toDial:
	 * toDial's date plus the seconds and hundredths of its last entry, minus fromDial's date. Both
	 * dialogues must exist, and toDial must have at least one entry.
	 */
	public double processTimeBtwDials(Long fromDialId, Long toDialId) {
		TimeLineMgr tmMgr = new TimeLineMgr();
		Dialogue fromDial = this.exist(fromDialId);
		Long fromDate = fromDial.getRecDate().getTime();
		Dialogue toDial = this.exist(toDialId);
		Long toDate = toDial.getRecDate().getTime();
		List<TimeLine> tlines = tmMgr.getTimeLineByDialogue(toDialId);
		String timeToAbs = tlines.get(tlines.size()-1).getAbsolute();
		double diff=0;
		if (timeToAbs.equals("")) {
			return diff;
		} else {
			String[] toTimes = timeToAbs.split(":");
			System.out.println(timeToAbs);
			double estseg = Double.parseDouble(toTimes[2]);
			double hundredths = Double.parseDouble(toTimes[3]);
			// Converts seconds and hundredths to milliseconds, e.g. "00:00:05:30" gives 5000 + 300 =
			// 5300 added to the millisecond date.
			double milToTime =((estseg * 1000)+(hundredths * 10));
			// For example, dates 60000 ms apart with last entry "00:00:05:30" give 60000 + 5300 =
			// 65300.
			diff = (toDate + milToTime) - fromDate;
			return diff;
		}

	}

	public void updatingTestITemDACT() {
		List<TestItemDAct> items= new ArrayList<TestItemDAct>();
		Session session = HibernateUtil.beginTransaction();

		// Loads every item and rewrites its label in place within one transaction.
		Query query1 = session.createQuery("from TestItemDAct ");

		List retrieved = query1.list();
		for(Object obj : retrieved) {
			TestItemDAct itemDA = (TestItemDAct)obj;
			String dialAct = itemDA.getDialog_act();
			// The order of these replacements matters. For example, "answer-ready-x" becomes
			// "answer-ready-", then "answer(ready-", then "answer(ready)"; and
			// "answer-x-preferredOption" ends as "answer(x,preferred_option)".
			dialAct = dialAct.replace("allegrodemo-", "");
			dialAct = dialAct.replaceAll("Option-.*", "Option");
			dialAct = dialAct.replaceAll("ready-.*", "ready-");
			dialAct = dialAct.replaceAll("dontKnow-.*", "dontKnow");
			dialAct = dialAct.replace("answer-", "answer(");
			dialAct = dialAct.replaceAll("\\(ready-.*", "(ready)");
			dialAct = dialAct.replaceAll("\\(notReady.*", "(not-ready)");
			dialAct = dialAct.replace("-dontKnow", ",dontKnow)");
			dialAct = dialAct.replace("-possibleOption", ",posible_option)");
			dialAct = dialAct.replace("-preferredOption", ",preferred_option)");
			dialAct = dialAct.replace("preferredMeal", "preferred_meal");
			dialAct = dialAct.replace("cheeseWhere", "cheese-where");
			dialAct = dialAct.replace("tableObjects", "table-objects");
			dialAct = dialAct.replace("nettoieSol", "nettoie_sol");
			itemDA.setDialog_act(dialAct);
			session.update(itemDA);
			items.add(itemDA);
		}

		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();
	}

	/**
	 * Prints the query and expected answer of each test item with the given dialogue act.
	 */
	public void getTestItems(String dAct) {
		TestItemMgr testMgr = new TestItemMgr();
		List<TestItem> items = testMgr.getTestItemsbyDAct(dAct);
		for(TestItem ti : items) {
			System.out.println(ti.getQuery());
			System.out.println(ti.getExpected_answer());
		}

	}

	/**
	 * Runs only the deletion job.
	 */
	public static void main (String[] args) {
    	DialogueMgr dmgr = new DialogueMgr();
    	dmgr.deletingQuitDials();
    }

}
