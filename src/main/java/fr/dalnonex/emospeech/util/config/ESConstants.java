/*
 * Holds the shared constants: relative paths of config and resource files, keys looked up in the
 * properties files with the fallback values used when a key is absent, -1 markers for missing ids
 * and numbers, format templates for parser and log file names, error codes, and fixed labels for
 * dialogue strategies, interpretation files and relatedness measures. GeneralConfig reads the
 * PROP_* keys from PROPERTIES_FILE and the facilitator keys from MDKPROPERTIES_FILE, passing the
 * matching DEFAULT_* value as the fallback. Fields declared without final can be reassigned at run
 * time, and any later load then looks up the new key.
 */
package fr.dalnonex.emospeech.util.config;

/**
 * Constants used by Emospeech
 */
public class ESConstants {

	/// Default file locations
    public final static String PROPERTIES_FILE = "etc/emospeech.properties";
    /**
     * These paths are relative, so FileInputStream resolves them against the working directory;
     * GeneralConfig ignores a missing midiki file and falls back to DEFAULT_FAC_HOST and
     * DEFAULT_FAC_PORT.
     */
    public final static String MDKPROPERTIES_FILE = "etc/midiki.properties";
    public final static String XMLERRORSFILE = "etc/error/applicationErrors.xml";
    public final static String UNKNOWNERR = "unknown";
	
	/// Null values and thresholds
	public final static Integer ID_NULL = new Integer(-1);
	/**
	 * Parsing "-1.0" gives the double -1.0, the same sentinel as INT_NULL and ID_NULL, so a real
	 * value of -1 cannot be told apart from a missing one.
	 */
	public final static double dbNull = Double.parseDouble("-1.0");
	public final static int INT_NULL = -1;	
	public final static double DEF_CONF = 1.0;
	public final static int KFOLDS = 100;
	public final static int CONTEXTWIN = 6;
	public final static int DIFF_THRESHOLD = 15;

	public final static int MAXPARAPHRASESFORMAXCAT = 200;

	public final static String UTTERTYPE = "u";
	public final static String PARAPHTYPE = "p";
	public final static String SIMUSRTYPE = "s";

	public final static int MINCATFREQ_THRESHOLD = 5;

	/// Default general string elements
	public final static String CHAR_NULL = "--";
	public final static String UNDERSCORE = "_";
	/**
	 * Fixed forward slash, independent of the OS separator returned by getFileSeparator; the
	 * parser and tagger file constants below are built from it.
	 */
	public final static String PATH_SEP = "/";
	public final static String PIPE = "|";
    /**
     * The %s placeholder used by the format templates below; for example
     * String.format(PARSERINFILES, "d7") yields "/d7.conll".
     */
    public final static String CHARTOREPLACE = "%s";
    public final static String CHARREQAND = "&";
    public final static String CHARREQEQ = "=";
    public final static String COLUMNSEP = "||||";

	/// Default info directories and files
	public final static String LOG_FILENAME_TEMPLATE = "'Dial'_yyyyMMdd_HHmmss'.txt'";
	/**
	 * Both log templates are date patterns in which quoted text stays literal, so each yields
	 * "Dial_" followed by year, month and day digits and ".txt"; the filename variant also adds
	 * hours, minutes and seconds.
	 */
	public final static String LOG_DATE_TEMPLATE = "'Dial'_yyyyMMdd'.txt'";
	public final static String LOG_CLOCK_TEMPLATE = "mm:ss ";
	public final static String MIMETYPES_FILE = "etc/mime.types"; 
	public final static String RESPONSE_HTML_MIME = "text/html"; 
    public final static String USER_DIR = "user.dir";
    public final static String LOG_DIR = "logs";
    public final static int RESPONSE_GAME = 1;
    public final static int RESPONSE_WOZ = 2;
    public final static String htmlTemplateFile = "etc/MsgTemplates/template.html";
    public final static String CONTEXT_RESOURCES = "/static/resources";
    public final static String SESSION_URI_PREFIX = "/session";

	/// Default config system properties to be redefined in the configuration file
	public static String PROP_SERVER_PORT = "serverPort";
	public static String PROP_PARSERDIR = "parsingDir";
	/**
	 * A JVM system property key rather than a properties-file key; getFileSeparator reads it with
	 * System.getProperty, so the result is "/" or "\" depending on the OS.
	 */
	public static String PROP_FILE_SEP = "file.separator";
	public static String PROP_TREETAGGERDIR = "treetagger";
	public static String PROP_MALTMODEL = "svmmods";
	public static String PROP_MSGTYPE = "httpMsgType";
	public static String PROP_INTERPRDIR = "interprDir";
	public static String PROP_SIMUSERDIR = "simuserDir";
	public static String PROP_INTERCONF = "interprConf";
	public final static String PROP_IOAGENT = "oaa_io_agent";

	public final static String ERR_MSG = "message";
	public final static String ERR_CAUSE = "cause";
	public final static String ERR_SOL = "solution";
	public final static String DEFAULT_PARSERDIR = "parser";
	public final static String DEFAULT_TREETAGGER = "tagger";
	public final static String DEFAULT_MALTMODEL = "parser/svmmods.mco";
	/**
	 * Stored as a string because it is the fallback for Properties.getProperty; loadProperties
	 * then parses it with Integer.parseInt, so a non-numeric serverPort in the file throws
	 * NumberFormatException.
	 */
	public final static String DEFAULT_SERVERPORT = "8181";
	public final static String DEFAULT_INTERDIR = "interpreter";
	public final static String DEFAULT_SIMUSRDIR = "simuser";
    public final static String DEFAULT_INTERCONF = "all";
	/**
	 * Has no matching property key: loadProperties assigns it to runtimeRes unconditionally.
	 */
	public static String DEFAULT_INTRES = "resources";

    /**
     * Parsed to 1 by loadProperties, which equals RESPONSE_GAME, so without an httpMsgType entry
     * the stored message type matches RESPONSE_GAME rather than RESPONSE_WOZ.
     */
    public static String DEFAULT_MSGTYPE = "1";
    public final static String ASSERT = "assert"; 
    public final static String INFORMATION_REQUEST = "inforequest"; 
    public final static String SYSTEM = "emospeech"; 
	public final static String RACERNIL = "NIL"; 
	
    /// Encoding
    public final static String UTF8_ENCODING = "UTF8";
    /**
     * Both are names Java accepts as charset aliases, unlike PARSERENCODING below, which uses the
     * hyphenated form UTF-8.
     */
    public final static String I88591_ENCODING = "8859_1";

	/// Info needed to work with the parsers
	public final static String PARSERWORKDIR = "maltResults";
	public final static String PARSERINFILES = PATH_SEP + "%s.conll";
	/**
	 * Output counterpart of PARSERINFILES: formatting with "d7" gives "/d7.out.conll", and the
	 * leading separator lets the result be appended directly to a directory such as PARSERWORKDIR.
	 */
	public final static String PARSEROUTFILES = PATH_SEP + "%s.out.conll";
	public final static String PARSERFILENAME = "%s";
	public final static String PARSERFILEARG = "file:///";
	public final static String PARSERENCODING = "UTF-8";
	// Only needed for RBSRL
	public final static String RBSRLOUTFILES = PATH_SEP + "%s.srl.conll";
	public final static String RBSRLWORKDIR = "results";

	/// Database and facilitator properties
	public static String PROP_DBHOST = "esDBHost";
	public static String PROP_DBPORT = "esDBPort";
	public static String PROP_DBINST = "esDBInstance";
	public static String PROP_DBUSER = "esDBUser";
	public static String PROP_DBPASS = "esDBPassword";
	public static String HIBERNATE_CONFIG_FILE = "hibernate.cfg.xml";
	public static String PROP_FAC_HOST = "mediator.oaa.host";
	public static String PROP_FAC_PORT = "mediator.oaa.port";
	public static String DEFAULT_FAC_HOST = "localhost";
	/**
	 * Used when the midiki file lacks the mediator keys; getFacilitatorConnectionString then
	 * returns tcp('localhost',3378).
	 */
	public static String DEFAULT_FAC_PORT = "3378";

	/// Interval relations
	public final static String TAGGER_REL = "postag";

	/// TreeTagger and plagger files
	public final static String TREETAGGERPAR = PATH_SEP + "lib" + PATH_SEP + "french-utf8.par";
	/**
	 * Both tagger paths start with PATH_SEP so they append directly to the tagger directory; with
	 * DEFAULT_TREETAGGER the parameter file becomes "tagger/lib/french-utf8.par".
	 */
	public final static String TREETAGGERBIN = PATH_SEP + "lib" + PATH_SEP + "french-par-linux-3.2-utf8.bin";
    
	/// Info in error prolog messages
	public final static String ERRORFUNCTOR = "error";
    /**
     * Error codes 1 to 7 are distinct, so each identifies one error case; a new code needs an
     * unused number.
     */
    public final static int MSG_XMLPARSEEXCEPTION = 1;
    public final static int MSG_NOTINTINSEG = 2;
    public final static int MSG_NOTVALIDMPMODEL = 3;
    public final static int MSG_TREETAGGERERR = 4;
    public final static int MSG_OPENINGPORTERROR = 5;
    public final static int MSG_PARNFEXCEPTION = 6;
    public final static int MSG_FACILITATOROFF = 7;
        
    /// Project related Keywords
    public final static String EX_JAXB = "fr.dalnonex.emospeech.util.exception.jaxb";

	/// Dependency relations
	public final static String ROOT_REL = "root";

	/// Parameters related to DialStrat classification 
    public final static String DIALSTRAT1 = "1";
    public final static String DIALSTRAT2 = "2";
    public final static String DIALSTRAT3 = "3";
    public final static String DIALSTRAT4 = "4";
    public final static String STR4ACCEPTEDGOAL = "request_help_material";
    public final static String STR3ACCEPTEDGOAL1 = "request_machine";
    public final static String STR3ACCEPTEDGOAL2 = "inform_engine";
    public final static String STR1ACCEPTEDGOAL1 = "find_address";
	public final static Long USR_SPK_DIALSTRAT1 = new Long(1);
	/**
	 * Boxed Long objects created with new Long, so they must be compared with equals; == against
	 * another Long holding 1 or 2 compares object identity and is false.
	 */
	public final static Long SYS_SPK_DIALSTRAT1 = new Long(2);
	
    /// OAA special predicates
    public final static String OAA_DOEVENT = "app_do_event";
    public final static String OAA_SOLVE = "oaa_Solve";
    public final static String OAA_PARENT = "parent";

    /// Interpretation Module related Keywords
    public final static String INTER_LABELEDUTTS = "playerUttsLabeled";
    public final static String INTER_GOALS = "goals";
    public final static String INTER_ACCEPT = "accept";
    public final static String INTER_GRAL = "moves";
    public final static String INTER_LABFEATSUTT = "playerUttsLabeledFV";		
    public final static String INTER_UNLABELEDUTTS = "playerUttsUnlabeled";
    public final static String INTER_CLASSUTTS = "playerUttsClassified";		
    public final static String INTER_FILES_EXT = ".txt";
    public final static String INTER_STOPWORDS = "stopwordsFrench";
    public final static String INTER_MODEL = "trainingIstanceList";
    public final static String INTER_CLASS = "trainedClassifier";
	public final static String INTER_MODEL_EXT = ".mallet";
    public final static String INTER_TESTDIR = "testdata";
    public final static String INTER_KFOLDCROSSVAL = "kfoldAllDials";
    public final static String INTER_BATCHEVAL = "batchEvalAllDials";
    public final static String LM_DIR = "lm";

    /**
     * Same values as USR_SPK_DIALSTRAT1 and SYS_SPK_DIALSTRAT1 but separate objects, so compare
     * with equals or longValue.
     */
    public final static Long WIZARD_ID = new Long(1);
    public final static Long SYSTEM_ID = new Long(2);
    public final static Long QASYSTEM_ID = new Long(6);
    public final static Long CORPUS_SIZE = new Long(1591);
    public final static Long CORPUSLU_SIZE = new Long(3331);
    
    /// Relatedness Measures
    public final static String SYN_EWN = "ewn";
    public final static String SYN_DIC = "dic";
    public final static String SYN_RI = "ri";
    public final static String SYN_ALL = "all";
    
    /// Semantic Space (RI)
    public final static String RI_SSPACE_DIR = "/home/jdoe/development/emospeech/analysis/RI/";
    /**
     * RI_SSPACE_DIR already ends with a slash, so plain concatenation of the directory, this name
     * and SSPACE_EXT gives a path ending in "RIsspace.sspace".
     */
    public final static String RI_SSPACE_FILE = "RIsspace";
    public final static String SSPACE_EXT = ".sspace";
    
    // XES Constants
    public final static String GAMES = "games";
    public final static String MCNEMAR = "mcnemar";
    public final static String SYS_H = "H";
    public final static String SYS_Q = "Q";
    public final static String TXT_NODE = "_text";
    public final static String ATTR_NODE = "_attr";
    public final static String EMPTY_ELEMENT = "empty";

    // POS 
    public final static String POS_NUM = "NUM";
}
