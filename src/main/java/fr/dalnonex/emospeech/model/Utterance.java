package fr.dalnonex.emospeech.model;

import java.text.Normalizer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * An utterance of a dialogue, said by a speaker between two time points, with its move. A stored
 * utterance's text is its words; new Utterance(text) splits the text into positioned words for
 * the tagger (see getSegment).
 */
@Entity
@Table(name = "utterance")
public class Utterance implements Cloneable, Serializable {

	/**
	 * French tokens, one for the tagger each: an elided article or pronoun with its apostrophe
	 * ("j'", "l'", "qu'"), a word (hyphens and inner apostrophes kept: "peut-être", "aujourd'hui"),
	 * "..." or any other single sign.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"(?i)(?<![\\p{L}\\p{N}])(?:[cdjlmnst]|qu|jusqu|lorsqu|puisqu|quoiqu)['\u2019](?=\\p{L})"
			+ "|[\\p{L}\\p{N}]+(?:['\u2019-][\\p{L}\\p{N}]+)*|\\.\\.\\.|\\S");

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	@Column(name = "corpusid")
	private String corpusId;

	private String move;

	@ManyToOne
	@JoinColumn(name = "dialoid")
	private Dialogue dialogue;

	@ManyToOne
	@JoinColumn(name = "speakerid")
	private Speaker speaker;

	@ManyToOne
	@JoinColumn(name = "startid")
	private TimeLine start;

	@ManyToOne
	@JoinColumn(name = "endid")
	private TimeLine end;

	// Eager, as in SysUtterance: the words are read from utterances whose session is closed.
	@OneToMany(mappedBy = "utterance", targetEntity = Word.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@OrderBy("position")
	private List<Word> words = new ArrayList<Word>();

	@Transient
	private String content;

	@Transient
	private Segment segment;

	public Utterance() {
	}

	/**
	 * Splits the text into words at positions 0, 1, ...; each word holds its token as lexical unit.
	 */
	public Utterance(String content) {
		this.content = content;
		// The elision alternative comes first, needs no letter before it and a letter after it.
		// "J'ai vu l'arbre..." thus gives J', ai, vu, l', arbre, ... while "aujourd'hui" stays
		// whole.
		Matcher tokens = TOKEN.matcher(content);
		while (tokens.find()) {
			Word word = new Word();
			word.setLexicalUnit(new LexicalUnit(tokens.group()));
			// Positions are the token indexes, from 0.
			word.setPosition(words.size());
			words.add(word);
		}
		// The segment shares this list, so later changes to the words show in it.
		segment = new Segment(words);
	}

	public Long getId() {
		return id;
	}

	public void setCorpusId(String corpusId) {
		this.corpusId = corpusId;
	}

	public String getCorpusId() {
		return corpusId;
	}

	public void setMove(String move) {
		this.move = move;
	}

	public String getMove() {
		return move;
	}

	public void setDialogue(Dialogue dialogue) {
		this.dialogue = dialogue;
	}

	public Dialogue getDialogue() {
		return dialogue;
	}

	public void setSpeaker(Speaker speaker) {
		this.speaker = speaker;
	}

	public Speaker getSpeaker() {
		return speaker;
	}

	public void setTime(TimeLine start, TimeLine end) {
		this.start = start;
		this.end = end;
	}

	public List<Word> getWords() {
		return words;
	}

	/**
	 * The word sequence, or null for an utterance without words.
	 */
	public Segment getSegment() {
		// A constructed utterance already has its segment, which is empty when the text has no
		// tokens. Only a loaded utterance without words gives null.
		if (segment == null && words != null && !words.isEmpty()) {
			segment = new Segment(words);
		}
		return segment;
	}

	/**
	 * The text given to the constructor, or else the decoded words joined by spaces.
	 */
	public String getContent() {
		// The text as given: "J'ai vu" stays as it is, where joining the tokens would give "J' ai
		// vu".
		if (content != null) {
			return content;
		}
		StringBuilder text = new StringBuilder();
		for (Word word : words) {
			// Loaded words come in position order (@OrderBy).
			text.append(text.length() == 0 ? "" : " ").append(word.toString());
		}
		return text.toString();
	}

	public String getLemmaContent() {
		StringBuilder text = new StringBuilder();
		for (Word word : words) {
			text.append(text.length() == 0 ? "" : " ").append(word.getLemmaContent());
		}
		return text.toString();
	}

	public String unAccentContent() {
		return unAccent(getContent());
	}

	public String unAccentLemmas() {
		return unAccent(getLemmaContent());
	}

	private static String unAccent(String s) {
		// NFD splits "é" into "e" plus an accent mark, and the marks are dropped: "événement"
		// becomes "evenement".
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * A copy with copies of the words (decoded content and position only), ready to be tagged
	 * again without touching the stored words.
	 */
	@Override
	public Object clone() {
		try {
			Utterance copy = (Utterance) super.clone();
			// The copy shares id, dialogue, speaker and times with the original; only the words
			// and segment are new.
			copy.content = getContent();
			copy.words = new ArrayList<Word>();
			for (Word word : words) {
				Word wordCopy = new Word();
				// Built from decoded text, so the new unit holds plain text with its own-name
				// lemma, no tag and no id.
				wordCopy.setLexicalUnit(new LexicalUnit(word.toString()));
				wordCopy.setPosition(word.getPosition());
				copy.words.add(wordCopy);
			}
			copy.segment = new Segment(copy.words);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Not reached, since the class implements Cloneable; the original would be returned.
			return this;
		}
	}

	@Override
	public String toString() {
		return getContent();
	}
}
