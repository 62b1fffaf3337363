package fr.dalnonex.emospeech.agents;

import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclVar;

import fr.dalnonex.emospeech.dm.ESContractDatabase;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.dm.qud.conditions.InputNotEmpty;
import org.mitre.midiki.agent.Agent;
import org.mitre.midiki.agent.Condition;
import org.mitre.midiki.agent.DialogueSystem;
import org.mitre.midiki.agent.ExistsRule;
import org.mitre.midiki.agent.RuleBasedInfoListener;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.InfoState;
import org.mitre.midiki.state.MethodHandler;

/**
 * Agent that stores part-of-speech tags of the input in the input cell.
 */
public class OaaTaggerAgent implements Agent {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private InfoState myInfoState;

	public OaaTaggerAgent() {
		super();
	}
    
  //not used
  public void init(Object initArg) {
      
  }
  
  //not used
  public void init() {

  }
	
	public void destroy() {

	}
	
	/**
	 * Returns false without storing anything when connect has not run yet, so tags arriving before
	 * connection are dropped.
	 */
	private boolean setTags(IclTerm pos) {
		if ( myInfoState == null) {
			return false;
		} 
		
		// The write to the input cell is done under the info state lock; if put throws, unlock is
		// skipped and the state stays locked.
		myInfoState.lock();
		myInfoState.cell("input").put("pOS",pos);
		myInfoState.unlock();
		return true;
	}
	
	
	/**
	 * Connect the agent to the InfoState. Also set up the rule which invokes
	 * the tag method of the input cell when the input is not empty.
	 * 
	 * @param is state which the agent is connected to
	 */
	public boolean connect(InfoState is) {
		logger.logp(Level.FINE, this.getClass().getName(), "connect",
				"connecting to infoState",is);
		
		myInfoState = is;
		
		// callback postags cell listeners
		Condition movesC = new Condition();		
		movesC.extend(new InputNotEmpty());		
		// When the input is not empty, the rule passes the input and the unbound variable "X" to
		// the input cell's tag method, which stores its second argument as the tags.
		ExistsRule moves = new ExistsRule(movesC) {
			public boolean execute(InfoState istate, Bindings binds) {
				System.out.println("postags not null!");
				Collection arguments = new LinkedList();
				// Reads the input from the "is" cell, although the listener is attached to the
				// "input" cell.
				IclTerm input = (IclTerm) istate.cell("is").get("input");
				arguments.add(input);
				arguments.add(new IclVar("X"));
				istate.cell("input").method("tag").invoke(arguments,binds);
				return true;
			}
		};

		// The listener is keyed "postag"; a failed attach is only logged and connect still returns
		// true.
		boolean connected = is.cell("input").addInfoListener("postag", new RuleBasedInfoListener(moves));
		logger.logp(Level.FINE, this.getClass().getName(), "connect",(connected)?"attached output listener":"could not attach output listener");
		return true;
	}
	
	public void disconnect() {

	}

	/**
	 * Properties are not supported; always returns null.
	 */
	public Object getProperty(Object key) {
		return null;
	}

	/**
	 * Properties are not supported; always returns null.
	 */
	public Object putProperty(Object key, Object value) {
		return null;
	}

	/**
	 * Returns string used to refer to this agent in the properties file.
	 */
	public String getId() {
		return getName();
	}

	/**
	 * Used in the properties file to identify this agent - required by the
	 * interface.
	 */
	public String getName() {
		// The id and name are both "io_agent", so the properties file refers to this agent by that
		// string.
		return "io_agent";
	}

	/**
	 * Contracts required to use the agent: the is, input, private,
	 * lastUtterance and output cells.
	 */
	public Set getRequiredContracts() {
		Set contractSet = new HashSet();
		contractSet.add(ESContractDatabase.find("is"));
		contractSet.add(ESContractDatabase.find("input"));
		contractSet.add(ESContractDatabase.find("private"));
		contractSet.add(ESContractDatabase.find("lastUtterance"));
		contractSet.add(ESContractDatabase.find("output"));
		return contractSet;
	}

	/**
	 * Never read or written anywhere in this class.
	 */
	private int outputStringIndex = 0;

	/**
	 * Cells provided by the agent. This is the input cell with its tag method.
	 */

	public Set getProvidedCells() {
		Set cellSet = new HashSet();

		// create the state which this agent provides
		CellHandlers inputCell = new CellHandlers(ESContractDatabase.find("input"));

		// the tag method stores its second argument as the tags of the input
		MethodHandler tagger = new MethodHandler() {
			// Expects at least two arguments, the input and then the tags; with fewer, it.next()
			// throws NoSuchElementException, and a non-IclTerm element throws ClassCastException.
			public boolean invoke(Collection arguments, Bindings binds) {
				System.out.println("oaa io invoked");
				System.out.println(arguments);
				Iterator it = arguments.iterator();
				IclTerm input = (IclTerm)it.next();
				IclTerm tag = (IclTerm)it.next();
				// The return value of setTags is ignored, so invoke reports success even when
				// nothing was stored.
				setTags(tag);
				return true;
			}
		};
		inputCell.addMethodHandler("tag", (MethodHandler) tagger);

		cellSet.add(inputCell);

		return cellSet;
	} // getProvidedCells()

	public void attachTo(DialogueSystem ds) {
	}

	
}
