/*
 * Stand-in for TreeTagger, the French part-of-speech tagger and lemmatiser that the project's
 * Tagger wraps. TreeTagger cannot be had here; this program takes its place under the tagger home
 * (etc/emospeech.properties key treetagger), started by tagger/bin/tree-tagger, and hands the
 * tagging to LanguageTool's French tagger and disambiguator (org.languagetool:language-fr), whose
 * tags it maps onto TreeTagger's French tagset.
 *
 * Command line: tagger/bin/tree-tagger [-token] [-lemma] <parameter file>
 *   Options (words starting with "-") are accepted and ignored: the output always has three
 *   columns. The parameter file (tagger/lib/french-utf8.par) names the language, "language=fr".
 * Protocol (UTF-8 on stdin and stdout; messages go to stderr only):
 *   - input: one token a line, in the order of the sentence; an empty line ends a sentence, and so
 *     does the end of the input;
 *   - output: for each token of the sentence one line "token<TAB>tag<TAB>lemma", in the same order
 *     and as many as the input had, then one empty line; the block is flushed at once, so that one
 *     long-lived process can tag many sentences, a caller writing a sentence and reading lines up to
 *     the empty one. An empty input line with no token before it gives just the empty line.
 *   - tags: ABR ADJ ADV DET:ART DET:POS INT KON NAM NOM NUM PRO PRO:DEM PRO:IND PRO:PER PRO:POS
 *     PRO:REL PRP PRP:det PUN PUN:cit SENT SYM VER:cond VER:futu VER:impe VER:impf VER:infi
 *     VER:pper VER:ppre VER:pres VER:simp VER:subi VER:subp.
 *   - lemmas: lowercase; a word LanguageTool does not know gets "<unknown>"; numbers, punctuation
 *     and symbols are their own lemma.
 * The program ends at the end of its input.
 */
package treetagger;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.languagetool.AnalyzedSentence;
import org.languagetool.AnalyzedToken;
import org.languagetool.AnalyzedTokenReadings;
import org.languagetool.JLanguageTool;
import org.languagetool.Language;
import org.languagetool.Languages;

public class TreeTagger {

	public static final String UNKNOWN = "<unknown>";

	/** Order of preference among the readings the disambiguator leaves. */
	private static final List<String> PREFERENCE = Arrays.asList("INT", "DET:ART", "PRP:det", "DET:POS",
			"PRO:PER", "PRO:DEM", "PRO:REL", "PRP", "KON", "VER:pres", "VER:impf", "VER:futu", "VER:cond",
			"VER:simp", "VER:subp", "VER:subi", "VER:impe", "VER:infi", "VER:pper", "VER:ppre", "NOM", "ADJ",
			"ADV", "NUM", "NAM", "PRO:POS", "PRO:IND", "PRO", "ABR", "SYM", "PUN:cit", "PUN", "SENT");
	private static final Set<String> ARTICLES = words("le un ledit audit dudit");
	private static final Set<String> POSSESSIVES = words("mon ton son notre votre leur");
	private static final Set<String> POSSESSIVE_PRONOUNS = words("mien tien sien nôtre vôtre leur");
	private static final Set<String> NUMERALS = words("zéro deux trois quatre cinq six sept huit neuf dix onze"
			+ " douze treize quatorze quinze seize vingt vingts trente quarante cinquante soixante septante"
			+ " huitante octante nonante cent cents mille mil et un");
	/** Lemmas LanguageTool gives beside a more usual one for the same form ("faut": faillir, falloir). */
	private static final Set<String> RARE_LEMMAS = words("faillir");

	private final Language language;

	public TreeTagger(Language language) {
		this.language = language;
	}

	public static void main(String[] args) throws IOException {
		String parFile = null;
		for (String arg : args) {
			if (!arg.startsWith("-") && parFile == null) {
				parFile = arg;
			}
		}
		if (parFile == null) {
			System.err.println("usage: tree-tagger [-token] [-lemma] <parameter file>");
			System.exit(2);
		}
		// TreeTagger's own parameter files are binary models. Here the file is read as properties
		// text, and only its language key is used, with French when the key is absent.
		Properties par = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(parFile), StandardCharsets.UTF_8)) {
			par.load(r);
		} catch (IOException e) {
			System.err.println("tree-tagger: cannot read the parameter file " + parFile + ": " + e.getMessage());
			System.exit(1);
		}
		// stdout carries the tagged blocks only; whatever the libraries print goes to stderr
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), false, StandardCharsets.UTF_8);
		System.setOut(System.err);
		TreeTagger tagger = new TreeTagger(Languages.getLanguageForShortCode(par.getProperty("language", "fr")));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		List<String> sentence = new ArrayList<>();
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				tagger.write(sentence, out);
				sentence.clear();
			} else {
				sentence.add(line.trim());
			}
		}
		if (!sentence.isEmpty()) {
			tagger.write(sentence, out);
		}
	}

	private void write(List<String> tokens, PrintStream out) throws IOException {
		for (String[] t : tag(tokens)) {
			out.print(t[0] + "\t" + t[1] + "\t" + t[2] + "\n");
		}
		out.print("\n");
		out.flush();
	}

	/** Tags the tokens of one sentence together: {token, tag, lemma} for each, in order. */
	public List<String[]> tag(List<String> tokens) throws IOException {
		List<String[]> result = new ArrayList<>();
		if (tokens.isEmpty()) {
			return result;
		}
		// LanguageTool's own token list: a space between tokens, none after an elided word (l', qu')
		List<String> ltTokens = new ArrayList<>();
		int[] index = new int[tokens.size()];
		for (int i = 0; i < tokens.size(); i++) {
			if (i > 0 && !isElided(tokens.get(i - 1))) {
				ltTokens.add(" ");
			}
			ltTokens.add(tokens.get(i));
			index[i] = ltTokens.size(); // its place in the sentence, after the sentence start
		}
		List<AnalyzedTokenReadings> tagged = language.getTagger().tag(ltTokens);
		AnalyzedTokenReadings[] array = new AnalyzedTokenReadings[tagged.size() + 1];
		array[0] = new AnalyzedTokenReadings(new AnalyzedToken[] {
				new AnalyzedToken("", JLanguageTool.SENTENCE_START_TAGNAME, null) }, 0);
		int pos = 0;
		for (int k = 0; k < tagged.size(); k++) {
			AnalyzedTokenReadings r = tagged.get(k);
			r.setStartPos(pos);
			if (k > 0) {
				r.setWhitespaceBefore(tagged.get(k - 1).getToken());
			}
			pos += r.getToken().length();
			array[k + 1] = r;
		}
		array[array.length - 1].setSentEnd();
		AnalyzedSentence sentence = language.getDisambiguator().disambiguate(new AnalyzedSentence(array));

		String prevTag = null;
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			String[] best = choose(token, sentence.getTokens()[index[i]].getReadings(), prevTag);
			if (isElided(token) && token.toLowerCase(Locale.ROOT).startsWith("s") && i + 1 < tokens.size()
					&& tokens.get(i + 1).toLowerCase(Locale.ROOT).matches("ils?")) {
				best = new String[] { "KON", "si" }; // s'il: "si", not "se"
			}
			if (best == null && token.indexOf('-') > 0) {
				// a word with a clitic joined to it (dit-il, est-ce): tagged as its first part
				String head = token.substring(0, token.indexOf('-'));
				best = choose(token, language.getTagger().tag(Arrays.asList(head)).get(0).getReadings(), prevTag);
			}
			if (best == null) {
				best = guess(token);
			}
			result.add(new String[] { token, best[0], best[1] });
			prevTag = best[0];
		}
		return result;
	}

	/** The reading that fits best, as {tag, lemma}, or null if LanguageTool has none for the token. */
	private String[] choose(String token, List<AnalyzedToken> readings, String prevTag) {
		List<String[]> candidates = new ArrayList<>();
		for (AnalyzedToken reading : readings) {
			String tag = mapTag(reading.getPOSTag(), reading.getLemma(), token);
			if (tag != null) {
				candidates.add(new String[] { tag, lemma(reading, tag, token) });
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		// a noun after a determiner; an adjective after a noun, a verb or an adverb
		boolean afterDeterminer = prevTag != null && (prevTag.startsWith("DET") || prevTag.equals("PRP:det")
				|| prevTag.equals("PRO:DEM") || prevTag.equals("PRO:IND") || prevTag.equals("NUM"));
		boolean afterHead = prevTag != null && (prevTag.equals("NOM") || prevTag.equals("NAM")
				|| prevTag.equals("ADJ") || prevTag.equals("ADV") || prevTag.startsWith("VER"));
		String[] best = null;
		int bestRank = Integer.MAX_VALUE;
		for (String[] c : candidates) {
			int rank = PREFERENCE.indexOf(c[0]) * 2 + (RARE_LEMMAS.contains(c[1]) ? 1 : 0);
			if (afterDeterminer && c[0].equals("NOM") || afterHead && c[0].equals("ADJ") && has(candidates, "NOM")) {
				rank = -1;
			} else if (best != null && rank == bestRank && accents(c[1]) > accents(best[1])) {
				// "connaître" beside the reformed spelling "connaitre"
				rank--;
			}
			if (rank < bestRank) {
				best = c;
				bestRank = rank;
			}
		}
		return best;
	}

	/** LanguageTool's French tag (N m s, V ind pres 1 s, R pers suj 1 s, ...) in TreeTagger's tagset. */
	private static String mapTag(String lt, String lemma, String token) {
		if (lt == null || lt.isEmpty() || lt.startsWith("_") || lt.startsWith("SENT_") || lt.startsWith("PARA_")) {
			return null;
		}
		List<String> f = new ArrayList<>(Arrays.asList(lt.trim().split("\\s+")));
		String lem = lemma == null ? "" : lemma.toLowerCase(Locale.ROOT);
		switch (f.get(0)) {
		case "V":
			f.remove("avoir");
			f.remove("etre");
			String form = f.size() > 1 ? f.get(1) : "";
			String tense = f.size() > 2 ? f.get(2) : "";
			switch (form) {
			case "inf": return "VER:infi";
			case "ppa": return "VER:pper";
			case "ppr": return "VER:ppre";
			case "con": return "VER:cond";
			case "imp": return "VER:impe";
			case "sub": return tense.equals("impa") ? "VER:subi" : "VER:subp";
			default:
				switch (tense) {
				case "impa": return "VER:impf";
				case "psim": return "VER:simp";
				case "futu": return "VER:futu";
				default: return "VER:pres";
				}
			}
		case "N":
			return POSSESSIVE_PRONOUNS.contains(lem) ? "PRO:POS" : "NOM";
		case "J":
			return POSSESSIVE_PRONOUNS.contains(lem) ? "PRO:POS" : "ADJ";
		case "A":
			return "ADV";
		case "C":
			return "KON";
		case "I":
		case "O":
			return "INT";
		case "Y":
		case "K":
			return "NUM";
		case "S":
			return "ABR";
		case "T":
			return lem.equals(lemma) ? "NOM" : "ABR";
		case "Z":
			return "NAM";
		case "P":
			return "PRP";
		case "P+D":
			return "PRP:det";
		case "P+R":
			return "PRO:REL";
		case "D":
			if (ARTICLES.contains(lem)) {
				return "DET:ART";
			} else if (POSSESSIVES.contains(lem)) {
				return "DET:POS";
			} else if (lem.equals("ce") || lem.equals("icelui")) {
				return "PRO:DEM";
			} else if (lem.equals("de")) {
				return "PRP";
			} else if (lem.equals("lequel") || lem.equals("quel")) {
				return "PRO:REL";
			} else if (NUMERALS.containsAll(Arrays.asList(lem.split("-")))) {
				return "NUM";
			}
			return "PRO:IND";
		case "R":
			String kind = f.size() > 1 ? f.get(1) : "";
			switch (kind) {
			case "pers": return "PRO:PER";
			case "rel":
			case "inte": return "PRO:REL";
			case "dem": return "PRO:DEM";
			default: return POSSESSIVE_PRONOUNS.contains(lem) ? "PRO:POS" : "PRO:IND";
			}
		case "M":
			if (isQuote(token)) {
				return "PUN:cit";
			}
			return f.size() > 1 && f.get(1).equals("fin") ? "SENT" : "PUN";
		default:
			return null;
		}
	}

	private static String lemma(AnalyzedToken reading, String tag, String token) {
		String lemma = reading.getLemma();
		if (tag.equals("PRP:det")) {
			// "de+le" (du, des), "à+le" (au, aux)
			return lemma != null && lemma.startsWith("à") ? "au" : lemma != null && lemma.startsWith("de") ? "du"
					: token.toLowerCase(Locale.ROOT);
		}
		if (lemma == null || lemma.isEmpty() || tag.equals("NUM") && Character.isDigit(token.charAt(0))
				|| tag.equals("SENT") || tag.startsWith("PUN")) {
			return token;
		}
		return lemma.toLowerCase(Locale.ROOT);
	}

	/** TreeTagger's guess for a token LanguageTool does not know: {tag, lemma}. */
	private static String[] guess(String token) {
		if (token.matches("[.!?]+")) {
			return new String[] { "SENT", token };
		} else if (isQuote(token)) {
			return new String[] { "PUN:cit", token };
		} else if (token.matches("[+-]?\\d+([.,\\u00a0 ]\\d+)*")) {
			return new String[] { "NUM", token };
		} else if (token.matches("[\\p{S}%‰]+")) {
			return new String[] { "SYM", token };
		} else if (token.matches("[\\p{P}\\p{S}]+")) {
			return new String[] { "PUN", token };
		} else if (Character.isUpperCase(token.charAt(0))) {
			return new String[] { "NAM", UNKNOWN };
		}
		return new String[] { "NOM", UNKNOWN };
	}

	private static boolean isElided(String token) {
		return token.length() > 1 && (token.endsWith("'") || token.endsWith("\u2019"));
	}

	private static boolean isQuote(String token) {
		return token.matches("[\"«»“”„‹›]+");
	}

	private static boolean has(List<String[]> candidates, String tag) {
		for (String[] c : candidates) {
			if (c[0].equals(tag)) {
				return true;
			}
		}
		return false;
	}

	private static int accents(String s) {
		int n = 0;
		for (char c : s.toCharArray()) {
			n += c > 127 ? 1 : 0;
		}
		return n;
	}

	private static Set<String> words(String list) {
		return new HashSet<>(Arrays.asList(list.split(" ")));
	}
}
