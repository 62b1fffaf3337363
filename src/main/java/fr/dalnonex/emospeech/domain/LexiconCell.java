package fr.dalnonex.emospeech.domain;

import fr.dalnonex.emospeech.dm.ESContractDatabase;
import fr.dalnonex.emospeech.dm.ISConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.mitre.dm.qud.domain.AtomMatcher;
import org.mitre.midiki.logic.Bindings;
import org.mitre.midiki.logic.BindingsImpl;
import org.mitre.midiki.logic.Predicate;
import org.mitre.midiki.state.CellHandlers;
import org.mitre.midiki.state.InfoState;
import org.mitre.midiki.state.MethodHandler;

/**
 * The "lexicon" cell: its output rules (AtomMatcher), added in order by initializeOutputMatches
 * once the domain is connected. A move becomes text through the first rule that matches it. The
 * cell's method generate(Move, Text) binds Text to the text of the move.
 */
public abstract class LexiconCell {

	/**
	 * Order matters: generate stops at the first rule that matches.
	 */
	private List<AtomMatcher> outputMatches = new ArrayList<AtomMatcher>();
	private boolean initialized = false;

	public LexiconCell() {
	}

	protected abstract void initializeInputMatches();

	protected abstract void initializeSynonyms();

	protected abstract void initializeOutputMatches(InfoState is);

	protected AtomMatcher newOutputMatcher() {
		return new AtomMatcher();
	}

	protected void addOutputMatch(AtomMatcher atomMatcher) {
		outputMatches.add(atomMatcher);
	}

	/** Reads the rules; the domain cell must hold its values already. */
	public void connect(InfoState is) {
		// The output rules read the domain cell's values, so this must run after the domain cell
		// has connected.
		initializeInputMatches();
		initializeSynonyms();
		initializeOutputMatches(is);
		// Set only after all three steps return. If one throws, rules added before the failure
		// stay, and doInput will connect again.
		initialized = true;
	}

	/** The text of the move (a Predicate or an atom) by the first matching rule, or null. */
	public String generate(Object move) {
		for (AtomMatcher atomMatcher : outputMatches) {
			// Fresh bindings for each rule, so a rule that half-matched leaves nothing for the
			// next.
			Bindings bindings = new BindingsImpl();
			if (atomMatcher.match(move, bindings)) {
				return atomMatcher.generate(bindings);
			}
		}
		return null;
	}

	/** The lexicon cell and its method generate. */
	public CellHandlers initializeHandlers() {
		CellHandlers handlers = new CellHandlers(ESContractDatabase.find(ISConstants.IS_LEXICON));
		handlers.addMethodHandler("generate", new MethodHandler() {
			public boolean invoke(Collection arguments, Bindings bindings) {
				// Takes two arguments: the move, then what the text is bound to. A move no rule
				// matches fails without binding.
				Iterator it = arguments.iterator();
				String text = generate(it.next());
				return text != null && DomainCell.bind(it.next(), text, bindings);
			}
		});
		return handlers;
	}

	/** The info state a lexicon run on its own (doInput) connects to. */
	protected InfoState standaloneState() {
		return new InfoState();
	}

	/**
	 * Prints the text of each move given (in their text form, e.g. ask(task(X))). A lexicon not yet
	 * connected reads its rules first, from its standalone state.
	 */
	public void doInput(LinkedList input) {
		// Rules are read once; a lexicon already connected by the system is not read again.
		if (!initialized) {
			connect(standaloneState());
		}
		for (Object token : input) {
			Object move = Predicate.parse(token.toString());
			String text = generate(move);
			System.out.println(move + " -> " + (text == null ? "(no rule)" : text));
		}
	}
}
