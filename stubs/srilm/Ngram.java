/*
 * Stand-in for SRILM's ngram program, which LanguageModelAPI runs to rank candidate sentences by
 * their perplexity under the dialogue corpus's language model (lm/ESCorpus.lm). SRILM cannot be had
 * here; this program does that work for the options the code passes, started by srilm/bin/ngram
 * (the script the code finds as "ngram" on the PATH).
 *
 * Command line: ngram -ppl <text file> -order <n> -lm <ARPA file> -debug <level>
 *   Each nonempty line of the text file is a sentence, its words separated by blanks (a leading
 *   "<s>" and a trailing "</s>", as DialogueMgr.generatingCorpusForLM
 *   writes them, are dropped). The model is a back-off n-gram model in the ARPA text
 *   format; -order caps the n-gram length used (default 3). A word absent from the model's unigrams
 *   is out of vocabulary (OOV): it is not scored and the context starts again after it.
 *   P(w | h) is the model's probability of h w when it holds that n-gram, else the back-off weight
 *   of h (1 when h is absent) times P(w | h less its first word); each sentence starts after <s>
 *   and its end </s> is scored too.
 * Output (stdout), for -debug 1 and above, per sentence:
 *     the sentence
 *     1 sentences, <words> words, <oovs> OOVs
 *     <zeroprobs> zeroprobs, logprob= <log10 P> ppl= <perplexity> ppl1= <perplexity without </s>>
 *     (an empty line)
 *   then, at every level, the same two summary lines for the whole file, the first one starting
 *   with "file <name>: ". ppl = 10^(-logprob / (words - oovs - zeroprobs + 1)); ppl1 leaves </s> out
 *   of the count. A word of the vocabulary whose probability is 0 (log10 -99, as <s>) counts as a
 *   zeroprob and is not summed.
 *
 * Builder of the model (not an option of the original program): srilm/bin/build-lm <text file>...
 * writes to stdout a back-off trigram model in the ARPA format of the sentences of the files
 * (read as above), with absolute discounting (D = 0.5) and back-off weights that make each
 * distribution sum to 1; lm/ESCorpus.lm was made this way (README).
 */
package srilm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Ngram {

	private static final double LOG_ZERO = -99;
	private static final double DISCOUNT = 0.5;

	/** log10 probabilities and back-off weights, by n-gram (words joined by one space) */
	private final Map<String, Double> prob = new HashMap<String, Double>();
	private final Map<String, Double> bow = new HashMap<String, Double>();
	private int order;

	public static void main(String[] args) throws IOException {
		PrintStream out = new PrintStream(System.out, false, "UTF-8");
		if (args.length > 0 && args[0].equals("-build")) {
			build(args, out);
			out.flush();
			return;
		}
		String text = null, lm = null;
		int order = 3, debug = 0;
		// Every option here is taken to have a value, and any option but these four ends the
		// program with status 1. SRILM's ngram accepts many more options, some of them flags
		// without a value, such as -unk and -tolower.
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "-ppl": text = args[i + 1]; break;
			case "-lm": lm = args[i + 1]; break;
			case "-order": order = Integer.parseInt(args[i + 1]); break;
			case "-debug": debug = Integer.parseInt(args[i + 1]); break;
			default: usage("unknown option " + args[i]);
			}
		}
		if (text == null || lm == null || args.length % 2 != 0) {
			usage("-ppl and -lm are needed");
		}
		Ngram model = new Ngram(lm, order);
		double[] total = new double[5];
		for (List<String> sentence : sentences(text)) {
			double[] s = model.score(sentence);
			if (debug >= 1) {
				out.println(String.join(" ", sentence));
				summary(out, "", 1, s);
				out.println();
			}
			for (int k = 0; k < s.length; k++) {
				total[k] += s[k];
			}
		}
		summary(out, "file " + text + ": ", (int) total[4], total);
		out.flush();
	}

	private static void usage(String message) {
		System.err.println("ngram: " + message
				+ "\nusage: ngram -ppl <text file> -order <n> -lm <ARPA file> -debug <level>");
		System.exit(1);
	}

	/** s = {words, oovs, zeroprobs, log10 probability, sentences} */
	private static void summary(PrintStream out, String prefix, int sentences, double[] s) {
		double scored = s[0] - s[1] - s[2];
		out.println(prefix + sentences + " sentences, " + (int) s[0] + " words, " + (int) s[1] + " OOVs");
		out.println((int) s[2] + " zeroprobs, logprob= " + number(s[3]) + " ppl= "
				+ number(Math.pow(10, -s[3] / (scored + sentences))) + " ppl1= "
				+ (scored > 0 ? number(Math.pow(10, -s[3] / scored)) : "undefined"));
	}

	private static String number(double x) {
		return Double.isInfinite(x) || Double.isNaN(x) ? String.valueOf(x)
				: new BigDecimal(x).round(new MathContext(6)).stripTrailingZeros().toPlainString();
	}

	/** The sentences of a UTF-8 text file, one a nonempty line, without <s> and </s>. */
	static List<List<String>> sentences(String file) throws IOException {
		List<List<String>> sentences = new ArrayList<List<String>>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim().replaceFirst("^<s>", "").replaceFirst("</s>$", "");
				List<String> words = new ArrayList<String>();
				for (String w : line.trim().split("\\s+")) {
					if (!w.isEmpty()) {
						words.add(w);
					}
				}
				if (!words.isEmpty()) {
					sentences.add(words);
				}
			}
		}
		return sentences;
	}

	/** Reads an ARPA model, keeping its n-grams up to the given order. */
	Ngram(String arpaFile, int order) throws IOException {
		this.order = order;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(arpaFile),
				StandardCharsets.UTF_8))) {
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.matches("\\\\\\d+-grams:")) {
					n = Integer.parseInt(line.substring(1, line.indexOf('-')));
				} else if (line.equals("\\end\\")) {
					break;
				} else if (n > 0 && n <= order && !line.isEmpty()) {
					String[] f = line.split("\\s+");
					String gram = String.join(" ", java.util.Arrays.asList(f).subList(1, 1 + n));
					prob.put(gram, Double.parseDouble(f[0]));
					if (f.length > n + 1) {
						bow.put(gram, Double.parseDouble(f[n + 1]));
					}
				}
			}
		}
	}

	/** {words, oovs, zeroprobs, log10 probability, 1} of one sentence, </s> included. */
	double[] score(List<String> sentence) {
		double[] s = { sentence.size(), 0, 0, 0, 1 };
		List<String> context = new ArrayList<String>();
		context.add("<s>");
		List<String> words = new ArrayList<String>(sentence);
		words.add("</s>");
		for (String w : words) {
			if (!prob.containsKey(w)) {
				s[1]++;
				context.clear();
				continue;
			}
			while (context.size() > order - 1) {
				context.remove(0);
			}
			double p = logProb(context, w);
			if (p <= LOG_ZERO) {
				s[2]++;
			} else {
				s[3] += p;
			}
			context.add(w);
		}
		return s;
	}

	private double logProb(List<String> context, String w) {
		String history = String.join(" ", context);
		Double p = prob.get(context.isEmpty() ? w : history + " " + w);
		if (p != null) {
			return p;
		}
		return bow.getOrDefault(history, 0.0) + logProb(context.subList(1, context.size()), w);
	}

	/** build-lm: counts the trigrams of the files' sentences and writes the ARPA model. */
	private static void build(String[] args, PrintStream out) throws IOException {
		List<Map<String, Integer>> counts = new ArrayList<Map<String, Integer>>();
		for (int n = 0; n < 3; n++) {
			counts.add(new TreeMap<String, Integer>());
		}
		for (int a = 1; a < args.length; a++) {
			for (List<String> sentence : sentences(args[a])) {
				List<String> words = new ArrayList<String>(sentence);
				words.add(0, "<s>");
				words.add("</s>");
				for (int i = 1; i < words.size(); i++) {
					for (int n = 1; n <= 3 && i - n + 1 >= 0; n++) {
						counts.get(n - 1).merge(String.join(" ", words.subList(i - n + 1, i + 1)), 1, Integer::sum);
					}
				}
			}
		}
		// log10 probabilities: unigrams by relative frequency, longer n-grams discounted
		List<Map<String, Double>> probs = new ArrayList<Map<String, Double>>();
		int total = 0;
		for (int c : counts.get(0).values()) {
			total += c;
		}
		Map<String, Double> uni = new TreeMap<String, Double>();
		for (Map.Entry<String, Integer> e : counts.get(0).entrySet()) {
			uni.put(e.getKey(), Math.log10((double) e.getValue() / total));
		}
		uni.put("<s>", LOG_ZERO);
		probs.add(uni);
		for (int n = 2; n <= 3; n++) {
			Map<String, Integer> histories = new HashMap<String, Integer>();
			for (Map.Entry<String, Integer> e : counts.get(n - 1).entrySet()) {
				histories.merge(e.getKey().substring(0, e.getKey().lastIndexOf(' ')), e.getValue(), Integer::sum);
			}
			Map<String, Double> p = new TreeMap<String, Double>();
			for (Map.Entry<String, Integer> e : counts.get(n - 1).entrySet()) {
				String h = e.getKey().substring(0, e.getKey().lastIndexOf(' '));
				p.put(e.getKey(), Math.log10((e.getValue() - DISCOUNT) / histories.get(h)));
			}
			probs.add(p);
		}
		// back-off weight of h: the mass left over after h, over the lower-order mass of the
		// words not seen after h
		List<Map<String, Double>> bows = new ArrayList<Map<String, Double>>();
		for (int n = 1; n <= 2; n++) {
			Map<String, double[]> mass = new HashMap<String, double[]>();
			for (Map.Entry<String, Double> e : probs.get(n).entrySet()) {
				String gram = e.getKey();
				String h = gram.substring(0, gram.lastIndexOf(' '));
				double lower = probs.get(n - 1).get(gram.substring(gram.indexOf(' ') + 1));
				double[] m = mass.computeIfAbsent(h, k -> new double[2]);
				m[0] += Math.pow(10, e.getValue());
				m[1] += Math.pow(10, lower);
			}
			Map<String, Double> b = new HashMap<String, Double>();
			for (Map.Entry<String, double[]> e : mass.entrySet()) {
				double left = 1 - e.getValue()[0], lowerLeft = 1 - e.getValue()[1];
				b.put(e.getKey(), left > 1e-12 && lowerLeft > 1e-12 ? Math.log10(left / lowerLeft) : 0.0);
			}
			bows.add(b);
		}
		out.println("\\data\\");
		for (int n = 1; n <= 3; n++) {
			out.println("ngram " + n + "=" + probs.get(n - 1).size());
		}
		for (int n = 1; n <= 3; n++) {
			out.println();
			out.println("\\" + n + "-grams:");
			for (Map.Entry<String, Double> e : probs.get(n - 1).entrySet()) {
				Double b = n < 3 ? bows.get(n - 1).get(e.getKey()) : null;
				out.println(number(e.getValue()) + "\t" + e.getKey() + (b != null ? "\t" + number(b) : ""));
			}
		}
		out.println();
		out.println("\\end\\");
	}
}
