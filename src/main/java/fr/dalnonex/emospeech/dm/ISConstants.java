/*
 * Holds the shared string keys and labels for the dialogue manager. The dialogue manager looks up
 * information-state cells and contracts, matches dialogue moves and names agent solvables using
 * these strings. A constant must equal, character for character, the key that other code stores or
 * looks up. ISControlAgent passes contract names from here to ESContractDatabase.find, and the
 * condition classes read cell entries under these keys.
 */
package fr.dalnonex.emospeech.dm;

/** This class contains different constants.
 * 
 */
public class ISConstants {
  
  /** Agent class names. */
  final public static String IOAGENT = "fr.dalnonex.emospeech.nlpServer.DialogueIOAgent";
  final public static String TAGGERAGENT = "fr.dalnonex.emospeech.agents.OaaTaggerAgent";
  final public static String ESDOMAINAGENT = "fr.dalnonex.emospeech.domain.ESDomainAgent";
  final public static String DMEAGENT = "fr.dalnonex.emospeech.dm.ESDmeAgent";
  final public static String ISCONTROLAGENT = "fr.dalnonex.emospeech.dm.ISControlAgent";

  /** General variables. */
  final public static String IS_WIZARDID = "wizardId";
  /**
   * Plain string keys, so a renamed value breaks every reader and writer of that entry at once.
   */
  final public static String IS_DIALOGUEID = "dialogueId";
  final public static String IS_DIALOGUE = "dialogue";
  final public static String IS_SYSNAME = "sysname";
  final public static String IS_SYSJOB = "sysjob";
  final public static String IS_SYSSPK = "sysuser";
  final public static String IS_USRSPK = "usruser";
  final public static String IS_STRATEGY = "strategy";
  final public static String IS_ORDERDBGOALS = "orderDBGoals";
  final public static String IS_ARTEGOALSMAP = "arteGTaskMap"; 
  /**
   * Besides being a variable key, IS_LASTUTT is also one of the contract names that ISControlAgent
   * both requires and provides cells for.
   */
  final public static String IS_LASTUTT = "lastUtterance";
  
  /** Contracts. */
  final public static String IS_SHARED = "commonGround";
  /**
   * ISControlAgent requires and provides cells for the contracts named by IS_IS, IS_SHARED and
   * IS_PRIVATE, and it requires IS_INTERPRETER without providing a cell for it.
   */
  final public static String IS_TOGROUND = "toGround";
  final public static String IS_PRIVATE = "private";
  /**
   * The value "is" matches the literal cell name that CanContinue, CannotContinue, IONotEmpty and
   * POSTagsNotEmpty read with cell("is").
   */
  final public static String IS_IS = "is";
  /**
   * IONotEmpty reads the "is" cell under IS_INPUT and IS_OUTPUT, and a non-empty String under
   * either key makes it hold.
   */
  final public static String IS_INPUT = "input";
  final public static String IS_DOMAIN = "domain";
  final public static String IS_LEXICON = "lexicon";
  /**
   * InterpreterNotEmpty uses the value "interpreter" twice, once as the cell name and once as the
   * key inside that cell.
   */
  final public static String IS_INTERPRETER = "interpreter";
  final public static String IS_OUTPUT = "output";
  final public static String IS_SUGGESTED_OUT = "suggestedOutput";
  
  /** Database access. */
  final public static String IS_DATABASE = "database";
  final public static String IS_REC = "rec";
  
  
  /** Private/shared information.    */
  final public static String IS_SPEAKER = "speaker";
  final public static String IS_SPKSYS = "sys";              
  final public static String IS_SPKUSR = "usr";
  
  /** IS Information state, public part. */
  final public static String IS_MOVES = "moves";
  final public static String IS_BELIEFS = "beliefs";
  final public static String IS_IUD = "issueUD";
  final public static String IS_NINTEGRATEDMOVE = "notIntegratedMoves";
  final public static String IS_PLAN = "plan";
  final public static String IS_AGENDA = "agenda";
  
  /** IS private part. */
  final public static String IS_TMP = "tmp";
  final public static String IS_CONF = "confidence";  
  /** Only POStags. */
  final public static String IS_POS = "postag";
  final public static String IS_OUTPUT_IDX = "output_index";
  final public static String IS_TURN_NUM = "turn_number";
  final public static String IS_TURN_TAKER = "turn_taker";
  final public static String IS_USER_INPUT = "user_input";  
  final public static String IS_LATEST_SPK = "latest_speaker";  
  /** FLAGS used to control dialog. */
  final public static String IS_MOVE_FOUND = "move_found";
  final public static String IS_LATEST_MOVES = "latest_moves";
  final public static String IS_OFFER_MOVES = "offer_moves";
  final public static String IS_NEXT_MOVES = "next_moves";
  final public static String IS_TURN_FOR_MOVES = "turn_for_moves";
  final public static String IS_MOVES_FOR_TURN = "moves_for_turn";
  final public static String IS_MOVES_FOR_LAST_TURN = "moves_for_last_turn";
  final public static String IS_USER_OUTPUT = "user_output";  
  
  final public static String IS_PROGRAM_STATE = "program_state";
  /**
   * CanContinue and CannotContinue both read this key from the "is" cell and expect a Boolean;
   * true satisfies CanContinue and false satisfies CannotContinue.
   */
  final public static String IS_TIMEOUT = "timeout";
  final public static String IS_GENHISTORY = "genHistory";
  final public static String IS_PS_START = "starting";
  final public static String IS_PS_RUN = "running";
  final public static String IS_PS_QUIT = "quitting";
  
  /** Plans. */
  final public static String TOPPLAN = "TopPlan";
  final public static String TOP = "top";
  final public static String IS_REDUCES = "reduce";

  /** Domain goals. */
  final public static String IS_MANDGOALS = "mGoals";
  final public static String IS_ALLGOALS = "allGoals";
  final public static String IS_MISSINGGOALS = "missingGoals";
  final public static String IS_DISCGOALS = "discussedGoals";
  final public static String STUDIES = "studies";
  final public static String STAFF = "staff";

  final public static String IS_THREAD = "ISEvaluator";
  // moves.

  // system accepts - system rejects
  final public static String MV_ACCEPT = "yes";
  final public static String MV_REJECT = "no";
  // system asks+ack
  final public static String MV_ASK = "ask";
  final public static String MV_ACK = "ack";
  // user request + answer
  final public static String MV_REQUEST = "request";
  final public static String MV_ANSWER = "answer";
  final public static String MV_GREET = "greet";
  final public static String MV_HELP = "help";
  final public static String MV_INFORM = "inform";
  final public static String MV_DO = "do";
  final public static String MV_QUIT = "quit";
  final public static String MV_MOVE = "move";
  
  /**
   * Move labels are plain lowercase words, except where a template below carries arguments in term
   * syntax.
   */
  final public static String MV_REQREP = "reqRep";
  final public static String MV_ANSWOTHER = "other";
  final public static String MV_HELPME = "helpme";
  final public static String MV_ASKTASK = "ask(task(X))";
  /**
   * Format template: String.format(MV_ASKPRED, "topic(X)") yields "ask(topic(X))", the same text
   * as MV_ASKTOPIC.
   */
  final public static String MV_ASKPRED = "ask(%s)";
  /**
   * Each PREF constant is the template above it cut just before the argument, so "ask(task(X))"
   * gives the prefix "ask(task(". A prefix matches any filled-in argument, such as
   * ask(task(help)).
   */
  final public static String MV_ASKTASKPREF = "ask(task(";
  final public static String MV_ASKTOPIC = "ask(topic(X))";
  final public static String MV_ASKTOPICPREF = "ask(topic(";
  final public static String MV_ASKDOMORE = "ask(domore(X))";
  final public static String MV_ASKDOMOREPREF = "ask(domore(";
  final public static String MV_INVALIDANSW = "inform(invalid(X))";
  final public static String MV_INVALIDANSWPREF = "inform(invalid(";
  final public static String MV_INFORM_HELP = "inform(do(help))";
  
  /** OAA constants. */
  
  final public static String OAASOLVRECOGN = "recognize";
  /**
   * Argument lists of one, two and three variables, written comma-separated with no spaces.
   */
  final public static String OAASOLVXARGS = "X";
  final public static String OAASOLVXYARGS = "X,Y";
  final public static String OAASOLVXYZARGS = "X,Y,Z";
  final public static String OAASOLVSTARTDIAL = "startDialogue";
  final public static String OAASOLVSETWDIAL = "setWDialogue";
  final public static String OAASOLVENDWDIAL = "endWDialogue";
  
  final public static String OAASTARTRECOGN = "startRecognition";
  final public static String OAASOLVSYNTH = "synthetize";
  final public static String OAASOLVENDDIAL = "endingDialogue";
  
  /**
   * Interpretation and generation each have a pair of solvable names sharing a stem:
   * startInterpret with interpret, and startGenerate with generate.
   */
  final public static String OAASOLVESETINTER = "startInterpret";
  final public static String OAASOLVEGETINTER = "interpret";
  final public static String OAASOLVESETGEN = "startGenerate";
  final public static String OAASOLVEGETGEN = "generate";
  final public static String OAASOLVCALLBACKSTARTDIAL = "startMessage";
  final public static String OAASOLVCALLBACKREC = "recognizeinput";
  
}
