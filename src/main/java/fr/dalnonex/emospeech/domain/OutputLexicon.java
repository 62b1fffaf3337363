/*
 * Defines the fixed French output rules of the dialogue lexicon, each pairing an input
 * dialogue-move pattern with the text the system says for it. initializeOutputMatches builds every
 * rule the same way. It gets a fresh matcher from newOutputMatcher, gives it one input pattern (a
 * bare string, a predicate, or a predicate nested one level inside another), adds the output text,
 * and then registers it with addOutputMatch. The input-match and synonym hooks add nothing. main
 * passes command-line words to the inherited doInput.
 */
package fr.dalnonex.emospeech.domain;

import org.mitre.dm.qud.domain.AtomMatcher;
import org.mitre.midiki.logic.Variable;
import org.mitre.midiki.state.InfoState;

/**
 * Inherits newOutputMatcher, addOutputMatch and doInput from its superclass chain; only the three
 * initialization hooks are supplied here.
 */
public class OutputLexicon extends LexiconCell {

	protected void initializeInputMatches() {

	}

	protected void initializeSynonyms() {

	}

	/**
	 * The InfoState argument is never read, so every rule below is constant text.
	 */
	protected void initializeOutputMatches(InfoState is) {
		AtomMatcher atomMatcher = newOutputMatcher();
		// Matches ask(task(T)) only when T carries an UnboundConstraint.
		atomMatcher.addInputNestedPredicate("ask", "task",
				new org.mitre.midiki.logic.Variable("T",
						new org.mitre.dm.qud.domain.UnboundConstraint()));
		atomMatcher.addOutputTokens("Qu'est-ce que je peux faire pour vous?");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputNestedPredicate("ask", "topic",
				new org.mitre.midiki.logic.Variable("X"));
		atomMatcher.addOutputTokens("Qu' est-ce que vous-voulez savoir?");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		// Matches ask applied directly to a value under ListConstraint; the question is the fixed
		// opening, then the items bound to Tasklist laid out as alternatives with the "," and "ou"
		// separators given, then "?".
		atomMatcher.addInputPredicate("ask",
				new org.mitre.midiki.logic.Variable("Tasklist",
						new org.mitre.dm.qud.domain.ListConstraint()));
		atomMatcher.addOutputTokens("Est-ce que vous voulez ");
		atomMatcher.addOutputAlternatives("Tasklist", ",", "ou");
		atomMatcher.addOutputString("?");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		// The answer is built from three pieces in order: the prefix, whatever P is bound to, and
		// a period.
		atomMatcher.addInputPredicate("ack",
				new org.mitre.midiki.logic.Variable("P"));
		atomMatcher.addOutputString("c'est bon, ");
		atomMatcher.addOutputVariable("P");
		atomMatcher.addOutputString(".");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputString("greet");
		atomMatcher
				.addOutputTokens("Bonjour, je suis SAMIR le concepteur de produit.");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputNestedPredicate("ask", "domore",
				new org.mitre.midiki.logic.Variable("X"));
		atomMatcher.addOutputTokens("Est-ce que vous voulais en savoir plus?");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		// Bare "quit" string; the rule further down covers quit with one argument, with the same
		// farewell text.
		atomMatcher.addInputString("quit");
		atomMatcher.addOutputTokens("Merci de votre visit! Au Revoir!");
		addOutputMatch(atomMatcher);

		atomMatcher = newOutputMatcher();
		atomMatcher.addInputString("help");
		atomMatcher
				.addOutputTokens("Je peux vous aider a trouver les plans et vous informer sur mon metier!");
		addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    atomMatcher.addInputPredicate("quit", new org.mitre.midiki.logic.Variable("P"));
    atomMatcher.addOutputString("Merci de votre visit! Au Revoir!");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    // reqRep is keyed on its constant argument, so "understanding" and "relevance" each get their
    // own reply.
    atomMatcher.addInputPredicate("reqRep", "understanding");
    atomMatcher.addOutputTokens("Je ne comprand pas. Repetez-vous s'il vous plait.");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher();
    atomMatcher.addInputPredicate("reqRep", "relevance");
    atomMatcher.addOutputTokens("Ca veut dire?");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputString("thank"); 
    atomMatcher.addOutputTokens("Merci beaucoup");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher(); 
    // Each inform(do(...)) rule matches only its exact topic atom, so a renamed atom here must be
    // renamed wherever that move is produced.
    atomMatcher.addInputNestedPredicate("inform","do","find_plans"); 
    atomMatcher.addOutputTokens("Oui, ils sont dans l\u2019armoire, mais elle est verrouill\u00e9e par un code. " +
    		"Ah la protection des donn\u00e9es\u00a0! Un d\u00e9fi permanent... " +
    		"Je ne connais pas ce code, mais je sais que le responsable regarde souvent autour de lui avant de le taper. " +
    		"Je sais seulement qu\u2019il y a 3 chiffres.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","about_concepteur_produit");
    atomMatcher.addOutputTokens("C\u2019est moi qui con\u00e7ois et dessine les articles qu\u2019on fabrique dans cette entreprise.");
    addOutputMatch(atomMatcher);

    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","studies_concepteur_produit"); 
    atomMatcher.addOutputTokens("C\u2019est un m\u00e9tier de cr\u00e9ation." +
    		" Plusieurs formations peuvent mener \u00e0 ce m\u00e9tier:" +
    		" les arts appliqu\u00e9s, des \u00e9tudes de design industriel, de conception assist\u00e9e par ordinateur");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","type_staff_concepteur_produit"); 
    atomMatcher.addOutputTokens("mon m\u00e9tier peut plaire autant aux filles qu\u2019aux gar\u00e7ons.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","type_staff_enterprise"); 
    atomMatcher.addOutputTokens("De plus en plus\u00a0! " +
    		"La plasturgie, c\u2019est plus une question de logique que de force physique. " +
    		"Que ce soit pour imaginer les produits de demain comme ici, au bureau d\u2019\u00e9tudes, " +
    		"ou pour les cr\u00e9er, comme dans l\u2019atelier, tout le monde y trouve son compte, filles comme gar\u00e7ons\u00a0! " +
    		"Il y a tellement de m\u00e9tiers diff\u00e9rents et int\u00e9ressants.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","strudies_enterprise"); 
    atomMatcher.addOutputTokens("Il y a des m\u00e9tiers pour tout le monde\u00a0: " +
    		"du BEP \u00e0 l\u2019ing\u00e9nieur." +
    		" Mais en fait, peu importe le niveau d\u2019\u00e9tudes\u00a0: il y a toujours des possibilit\u00e9s d\u2019\u00e9volution.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","do","next_action"); 
    atomMatcher.addOutputTokens("Eh bien, il va falloir la fabriquer cette manette\u2026 Allez voir M\u00e9lissa, " +
    		"la responsable d\u2019\u00eelot de production, elle va vous aider\u2026 Elle doit \u00eatre dans l\u2019atelier de fabrication.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    // Two specific describe topics, abandon_call and none, each with its own reply.
    atomMatcher.addInputNestedPredicate("inform","describe","abandon_call");
    atomMatcher.addOutputTokens("Jes suis desole, je peux pas vous aider.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    atomMatcher.addInputNestedPredicate("inform","describe","none"); 
    atomMatcher.addOutputTokens("Vous ne avez rien dites.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    // The variable Qua matches any describe topic, including the two just above.
    atomMatcher.addInputNestedPredicate("inform","describe",new Variable("Qua")); 
    atomMatcher.addOutputTokens("Internal error -- describe topic is unrecognized.");
    addOutputMatch(atomMatcher);
    
    atomMatcher = newOutputMatcher(); 
    // The output is only the move bound to Move, so the system says that move again with no added
    // text.
    atomMatcher.addInputPredicate("repeat",new Variable("Move"));
    atomMatcher.addOutputVariable("Move");
    addOutputMatch(atomMatcher);

	}

	/**
	 * Runs the lexicon from the command line, one list element per argument.
	 */
	public static void main(String args[]) {
		OutputLexicon lex = new OutputLexicon();
		// Raw LinkedList, holding the arguments as Strings.
		java.util.LinkedList al = new java.util.LinkedList();
		for (int i = 0; i < args.length; i++)
			al.add(args[i]);
		lex.doInput(al);
	}

}
