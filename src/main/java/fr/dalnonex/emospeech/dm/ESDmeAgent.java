package fr.dalnonex.emospeech.dm;

import fr.dalnonex.emospeech.dm.condition.CanContinue;
import fr.dalnonex.emospeech.dm.condition.IONotEmpty;
import fr.dalnonex.emospeech.dm.condition.SpeakerIs;
import fr.dalnonex.emospeech.dm.rules.Store;
import fr.dalnonex.emospeech.util.config.ESConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.mitre.dm.qud.conditions.ProgramStateIs;
import org.mitre.dm.qud.domain.Plan;
import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.agent.ExistsRule;
import org.mitre.midiki.agent.RuleBasedInfoListener;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.Contract;
import org.mitre.midiki.state.InfoState;

/**
 * The dialogue move engine. When is.program_state is "starting" it starts the dialogue and
 * executes the plan of the "top" task (domain.plan): findout asks attribute(X) and waits until an
 * answer resolves it, informPredicate informs functor(value), forget, move, call, ifThen,
 * doWhile, assert and bind act on the plan's beliefs; the moves of a system turn run until a
 * question waits for the user, a quit, or the plan's end. Each move of the turn is suggested
 * alone: is.move_found (the turn's moves so far), is.turn_for_moves and the lexicon's text in
 * is.suggestedOutput; the next one follows when the IO agent has put it out (is.output, the
 * system speaking, is.timeout true). A move the lexicon has no text for is skipped. The user's
 * move (is.latest_moves, the user speaking) starts the next turn: an answer one of the question's
 * values resolves, help, ack and reqRep let the plan ask again, an answer that cannot be
 * integrated gets inform(invalid(Move)), a move not understood reqRep(understanding), and quit
 * gets quit. After the quit or the plan's end is put out, is.program_state is "quitting", and
 * later moves are ignored.
 */
public class ESDmeAgent implements Agent {

  /** A plan being executed and its next step. */
  private static class Frame {
    Plan plan;
    /**
     * next is an index into plan.steps(). When it reaches the size, runPlan pops the frame.
     */
    int next = 0;
    /** the doWhile steps whose body has run once */
    Set<Integer> looping = new HashSet<Integer>();

    Frame(Plan plan) {
      this.plan = plan;
    }
  }

  private InfoState infoState;
  private Logger discourseLogger = Logger.getLogger(getClass().getName());
  /** the plans being executed, innermost last */
  private Deque<Frame> stack = new ArrayDeque<Frame>();
  /** attribute -> value, from the answers and the plans' assert and bind steps */
  private HashMap<String, Object> beliefs = new HashMap<String, Object>();
  /** the question under discussion (the attribute a findout waits for), or null */
  private String question;
  /** the moves of the system turn not yet suggested */
  private LinkedList<Object> agenda = new LinkedList<Object>();
  /** the moves of the system turn suggested so far */
  private LinkedList<Object> turnMoves = new LinkedList<Object>();
  private int turn;
  /** a quit is on the agenda or the plan has ended: quitting once it is all put out */
  private boolean ending;
  private boolean quitting;

  public ESDmeAgent() {
  }

  public void init(Object config) {
  }

  public void destroy() {
  }

  public void attachTo(DialogueSystem system) {
    discourseLogger = system.getLogger();
  }

  public boolean connect(InfoState is) {
    infoState = is;
    is.cell(ISConstants.IS_IS).addInfoListener(ISConstants.IS_PROGRAM_STATE, new RuleBasedInfoListener(
        new ExistsRule(new ProgramStateIs(ISConstants.IS_PS_START)) {
          public boolean execute(InfoState is, Bindings bindings) {
            start();
            return true;
          }
        }));
    // the system's output put out: stored in the generation history, then the turn goes on
    Condition said = new SpeakerIs(ISConstants.IS_SPKSYS);
    said.extend(new IONotEmpty());
    Store store = new Store(said) {
      public boolean execute(InfoState is, Bindings bindings) {
        storeOutput();
        return true;
      }
    };
    store.setLogger(discourseLogger);
    is.cell(ISConstants.IS_IS).addInfoListener(ISConstants.IS_OUTPUT, new RuleBasedInfoListener(store));
    Condition goOn = new SpeakerIs(ISConstants.IS_SPKSYS);
    goOn.extend(new CanContinue());
    is.cell(ISConstants.IS_IS).addInfoListener(ISConstants.IS_OUTPUT, new RuleBasedInfoListener(
        new ExistsRule(goOn) {
          public boolean execute(InfoState is, Bindings bindings) {
            suggestNext();
            return true;
          }
        }));
    is.cell(ISConstants.IS_IS).addInfoListener(ISConstants.IS_LATEST_MOVES, new RuleBasedInfoListener(
        new ExistsRule(new SpeakerIs(ISConstants.IS_SPKUSR)) {
          public boolean execute(InfoState is, Bindings bindings) {
            integrate((Collection) is.cell(ISConstants.IS_IS).get(ISConstants.IS_LATEST_MOVES));
            return true;
          }
        }));
    return true;
  }

  /** Starts the dialogue with the plan of the top task. */
  private synchronized void start() {
    // Every piece of dialogue state is reset, so a new "starting" begins a fresh dialogue.
    Bindings bindings = new BindingsImpl();
    boolean found = infoState.cell(ISConstants.IS_DOMAIN).method("plan")
        .invoke(Arrays.asList(ISConstants.TOP, new Variable("P")), bindings);
    stack.clear();
    beliefs.clear();
    agenda.clear();
    turnMoves.clear();
    question = null;
    ending = false;
    quitting = false;
    turn = 1;
    // Under the lock, the other agents see the reset cells together.
    infoState.lock();
    infoState.cell(ISConstants.IS_SHARED).put(ISConstants.IS_BELIEFS, beliefs);
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_TURN_NUM, turn);
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_OUTPUT_IDX, 0);
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_GENHISTORY, new HashMap<String, HashMap<String, String>>());
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_OFFER_MOVES, new ArrayList<String>());
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_TIMEOUT, Boolean.TRUE);
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_PROGRAM_STATE, ISConstants.IS_PS_RUN);
    infoState.unlock();
    // Without a plan the stack stays empty. runPlan then ends the dialogue, and suggestNext,
    // finding no moves, sets "quitting".
    if (found) {
      stack.add(new Frame((Plan) bindings.get("P")));
    } else {
      discourseLogger.warning("the domain has no plan for the task " + ISConstants.TOP);
    }
    runPlan();
    suggestNext();
  }

  /**
   * Executes the plan's steps, putting their moves on the agenda, until a question waits for its
   * answer, a quit, or the plan's end.
   */
  private void runPlan() {
    while (!ending) {
      Frame frame = stack.peekLast();
      if (frame == null) {
        ending = true;
        return;
      }
      // Callers advance next before pushing, so popping a finished plan resumes its caller after
      // the call step.
      if (frame.next >= frame.plan.steps().size()) {
        stack.removeLast();
        continue;
      }
      Plan.Step step = frame.plan.steps().get(frame.next);
      String attribute = step.arg(0).toString();
      switch (step.kind()) {
      case FINDOUT:
        // next is not advanced here. After the answer, the same step runs again and passes once
        // the belief exists.
        if (!beliefs.containsKey(attribute)) {
          question = attribute;
          agenda.add(predicate(ISConstants.MV_ASK, predicate(attribute, new Variable("X"))));
          return;
        }
        frame.next++;
        break;
      case INFORM:
        // functor(value of the attribute); an attribute without a value stands for itself, as in
        // informPredicate("do","no")
        Object value = beliefs.get(step.arg(1).toString());
        agenda.add(predicate(ISConstants.MV_INFORM, predicate(step.arg(0).toString(), value == null ? step.arg(1) : value)));
        frame.next++;
        break;
      case FORGET:
        beliefs.remove(attribute);
        frame.next++;
        break;
      case MOVE:
        Object move = Predicate.parse(attribute);
        agenda.add(move);
        frame.next++;
        // Steps after a quit move are not run.
        ending = isQuit(move);
        break;
      case CALL:
        frame.next++;
        push(((Contract) step.arg(0)).name());
        break;
      case IF_THEN:
        frame.next++;
        if (step.arg(1).equals(beliefs.get(attribute))) {
          stack.add(new Frame((Plan) step.arg(2)));
        }
        break;
      case DO_WHILE:
        // add returns true on the first visit, so the body always runs once. It then repeats while
        // the attribute equals arg(1). On exit the index is removed, so a later visit runs the
        // body again.
        if (frame.looping.add(frame.next) || step.arg(1).equals(beliefs.get(attribute))) {
          stack.add(new Frame((Plan) step.arg(2)));
        } else {
          frame.looping.remove(frame.next++);
        }
        break;
      case ASSERT:
      case BIND:
        // assert and bind both just set the belief.
        beliefs.put(attribute, step.arg(1));
        frame.next++;
        break;
      default:
        // exec: the task of the plan is done
        frame.next++;
      }
    }
  }

  private void push(String task) {
    Bindings bindings = new BindingsImpl();
    if (infoState.cell(ISConstants.IS_DOMAIN).method("plan").invoke(Arrays.asList(task, new Variable("P")), bindings)) {
      stack.add(new Frame((Plan) bindings.get("P")));
    } else {
      discourseLogger.warning("the domain has no plan for the task " + task);
    }
  }

  /**
   * Suggests the next move of the agenda that the lexicon has a text for; with none left after a
   * quit or the plan's end, the program is quitting.
   */
  private synchronized void suggestNext() {
    // Each call suggests at most one move. The rest wait until this one has been put out.
    while (!agenda.isEmpty()) {
      Object move = agenda.removeFirst();
      Bindings bindings = new BindingsImpl();
      if (!infoState.cell(ISConstants.IS_LEXICON).method("generate")
          .invoke(Arrays.asList(move, new Variable("Text")), bindings)) {
        discourseLogger.info("no text for the move " + move + ", skipped");
        continue;
      }
      turnMoves.add(move);
      infoState.lock();
      // the turn goes on after this output unless it is the question the user answers
      boolean goOn = !agenda.isEmpty() || question == null || ending;
      infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_TIMEOUT, goOn);
      // The offered goals are refreshed only for a question.
      if (move.toString().startsWith(ISConstants.MV_ASK)) {
        infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_OFFER_MOVES, offeredGoals());
      }
      infoState.cell(ISConstants.IS_SHARED).put(ISConstants.IS_IUD, question);
      // A copy is put, so later changes to turnMoves do not alter the value in the cell.
      infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_MOVE_FOUND, new LinkedList<Object>(turnMoves));
      infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_TURN_FOR_MOVES, turn);
      infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_SUGGESTED_OUT, bindings.get("Text"));
      infoState.unlock();
      return;
    }
    // quitting guards against the program state being set to "quitting" twice.
    if (ending && !quitting) {
      quitting = true;
      infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_PROGRAM_STATE, ISConstants.IS_PS_QUIT);
    }
  }

  /** The goals among the values of the question asked that are not discussed yet. */
  private List<String> offeredGoals() {
    List<String> offered = new ArrayList<String>();
    Bindings bindings = new BindingsImpl();
    Map goals = (Map) infoState.cell(ISConstants.IS_DOMAIN).get(ISConstants.IS_ALLGOALS);
    Map discussed = (Map) infoState.cell(ISConstants.IS_DOMAIN).get(ISConstants.IS_DISCGOALS);
    if (goals != null && infoState.cell(ISConstants.IS_DOMAIN).method("values")
        .invoke(Arrays.asList(question, new Variable("V")), bindings)) {
      for (Object value : (List) bindings.get("V")) {
        // the goal the system asks for itself (strategy 4) is not one the user is offered
        if (goals.containsKey(value) && (discussed == null || !discussed.containsKey(value))
            && !value.toString().equals(ESConstants.STR4ACCEPTEDGOAL)) {
          offered.add(value.toString());
        }
      }
    }
    return offered;
  }

  /** Keeps the text put out under its move and turn in is.genHistory. */
  private void storeOutput() {
    Collection moves = (Collection) infoState.cell(ISConstants.IS_IS).get(ISConstants.IS_LATEST_MOVES);
    HashMap<String, HashMap<String, String>> history = (HashMap<String, HashMap<String, String>>)
        infoState.cell(ISConstants.IS_IS).get(ISConstants.IS_GENHISTORY);
    if (history != null && moves != null && !moves.isEmpty()) {
      // The latest moves must be a LinkedList; its last element is the move just put out.
      Object move = ((LinkedList) moves).getLast();
      // The history maps move text, then turn number as text, to the output.
      history.computeIfAbsent(move.toString(), m -> new HashMap<String, String>())
          .put(String.valueOf(turn), (String) infoState.cell(ISConstants.IS_IS).get(ISConstants.IS_OUTPUT));
    }
  }

  /** Integrates the user's move and starts the system's next turn. */
  private synchronized void integrate(Collection moves) {
    // Once a quit is pending or done, user moves are ignored and the turn is not counted.
    if (ending || quitting) {
      return;
    }
    turn++;
    agenda.clear();
    turnMoves.clear();
    infoState.lock();
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_TURN_NUM, turn);
    infoState.cell(ISConstants.IS_IS).put(ISConstants.IS_OUTPUT_IDX, 0);
    infoState.unlock();
    // Only the first move is used. With none, the functor is "null", which gets
    // reqRep(understanding).
    Object move = moves == null || moves.isEmpty() ? null : moves.iterator().next();
    String functor = move instanceof Predicate ? ((Predicate) move).functor() : String.valueOf(move);
    discourseLogger.info("integrating the user's move " + move);
    if (functor.equals(ISConstants.MV_QUIT)) {
      agenda.add(ISConstants.MV_QUIT);
      ending = true;
    } else if (functor.equals(ISConstants.MV_ANSWER) && move instanceof Predicate) {
      Object value = move;
      // Unary predicates are unwrapped down to their innermost argument. For example, answer(x(v))
      // gives v.
      while (value instanceof Predicate && ((Predicate) value).arity() == 1) {
        value = ((Predicate) value).argument(0);
      }
      Bindings bindings = new BindingsImpl();
      if (question != null && infoState.cell(ISConstants.IS_DOMAIN).method("values")
          .invoke(Arrays.asList(question, new Variable("V")), bindings)
          && ((List) bindings.get("V")).contains(value.toString())) {
        beliefs.put(question, value.toString());
        // Clearing the question lets the waiting findout step pass in runPlan.
        question = null;
      } else if (value.toString().equals(ISConstants.MV_HELP)) {
        agenda.add(ISConstants.MV_HELP);
      } else {
        // The question stays open, so runPlan adds its ask again after this inform.
        agenda.add(predicate(ISConstants.MV_INFORM, predicate("invalid", move)));
      }
    } else if (functor.equals(ISConstants.MV_HELP)) {
      agenda.add(ISConstants.MV_HELP);
    } else if (!functor.equals(ISConstants.MV_REQREP) && !functor.equals(ISConstants.MV_ACK)) {
      // not understood; after a reqRep or an ack the question is simply asked again
      agenda.add(predicate(ISConstants.MV_REQREP, "understanding"));
    }
    runPlan();
    suggestNext();
  }

  private static boolean isQuit(Object move) {
    return move.toString().equals(ISConstants.MV_QUIT)
        || (move instanceof Predicate && ((Predicate) move).functor().equals(ISConstants.MV_QUIT));
  }

  private static Predicate predicate(String functor, Object argument) {
    return new Predicate(functor, Arrays.asList(argument));
  }

  public void disconnect() {
  }

  public Object getProperty(Object key) {
    return null;
  }

  public Object putProperty(Object key, Object value) {
    return null;
  }

  public String getId() {
    return getName();
  }

  public String getName() {
    return "dme_agent";
  }

  public Set getRequiredContracts() {
    Set contractSet = new HashSet();
    // find gives null for a name with no contract.
    contractSet.add(ESContractDatabase.find(ISConstants.IS_IS));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_SHARED));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_DOMAIN));
    contractSet.add(ESContractDatabase.find(ISConstants.IS_LEXICON));
    return contractSet;
  }

  /** The engine provides no cell methods. */
  public Set getProvidedCells() {
    return new HashSet();
  }
}
