package fr.dalnonex.emospeech.dm;

import java.util.HashMap;
import java.util.Map;

import org.mitre.midiki.impl.mitre.AttributeImpl;
import org.mitre.midiki.impl.mitre.ContractImpl;
import org.mitre.midiki.state.Contract;

/**
 * The contracts of the info-state cells the agents require and provide, by cell name, with the
 * attributes ISConstants names. The output, input, domain, lexicon and control cells also carry
 * the methods their providers add (CellHandlers).
 */
public class ESContractDatabase {

  /** The name of the control cell, whose "shutdown" method ends the dialogue system. */
  final public static String IS_CONTROL = "is_control";

  /**
   * The map is filled once, in the static block, and only read afterwards.
   */
  private static final Map<String, Contract> contracts = new HashMap<String, Contract>();

  static {
    // The "is" cell holds the turn state shared between agents.
    add(ISConstants.IS_IS, ISConstants.IS_INPUT, ISConstants.IS_CONF, ISConstants.IS_OUTPUT,
        ISConstants.IS_SUGGESTED_OUT, ISConstants.IS_OUTPUT_IDX, ISConstants.IS_TURN_NUM,
        ISConstants.IS_TURN_FOR_MOVES, ISConstants.IS_MOVE_FOUND, ISConstants.IS_LATEST_MOVES,
        ISConstants.IS_LATEST_SPK, ISConstants.IS_NEXT_MOVES, ISConstants.IS_OFFER_MOVES,
        ISConstants.IS_PROGRAM_STATE, ISConstants.IS_TIMEOUT, ISConstants.IS_GENHISTORY);
    add(ISConstants.IS_SHARED, ISConstants.IS_MOVES, ISConstants.IS_BELIEFS, ISConstants.IS_IUD,
        ISConstants.IS_NINTEGRATEDMOVE);
    add(ISConstants.IS_PRIVATE, ISConstants.IS_PLAN, ISConstants.IS_AGENDA, ISConstants.IS_TMP);
    add(ISConstants.IS_LASTUTT, ISConstants.IS_SPEAKER, ISConstants.IS_MOVES);
    // The interpreter cell has a single attribute with the same name as the cell.
    add(ISConstants.IS_INTERPRETER, ISConstants.IS_INTERPRETER);
    add(ISConstants.IS_INPUT, ISConstants.IS_POS);
    add(ISConstants.IS_OUTPUT, ISConstants.IS_USER_OUTPUT);
    add(ISConstants.IS_DOMAIN, ISConstants.IS_WIZARDID, ISConstants.IS_DIALOGUEID,
        ISConstants.IS_DIALOGUE, ISConstants.IS_STRATEGY, ISConstants.IS_SYSNAME,
        ISConstants.IS_SYSJOB, ISConstants.IS_SYSSPK, ISConstants.IS_USRSPK,
        ISConstants.IS_ORDERDBGOALS, ISConstants.IS_ARTEGOALSMAP, ISConstants.IS_MANDGOALS,
        ISConstants.IS_ALLGOALS, ISConstants.IS_DISCGOALS);
    // The lexicon and control cells have no attributes, only the methods their providers add.
    add(ISConstants.IS_LEXICON);
    add(IS_CONTROL);
  }

  private static void add(String name, String... attributes) {
    ContractImpl contract = new ContractImpl(name);
    for (String attribute : attributes) {
      contract.addAttribute(new AttributeImpl(attribute, null, null));
    }
    // Adding a name a second time replaces its earlier contract.
    contracts.put(name, contract);
  }

  /** The contract of the cell of this name, or null when there is none. */
  public static Contract find(String name) {
    // An unknown name gives null, which callers such as getRequiredContracts put in their sets as
    // is.
    return contracts.get(name);
  }
}
