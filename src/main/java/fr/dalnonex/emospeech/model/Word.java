package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A word of a player's utterance at its position (from 0). Content and lemma come from the
 * lexical unit, which the tagger fills with the lemma; the tagger also sets the tag and position.
 */
@Entity
@Table(name = "word")
public class Word implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private Integer position;

	/**
	 * The lexical unit is saved along with the word through the cascade.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name = "lexiunitid")
	private LexicalUnit lexicalUnit;

	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name = "postagid")
	private PosTag postag;

	/**
	 * This side owns utterid (Utterance's list is mappedBy), so the link is saved only through
	 * setUtterance.
	 */
	@ManyToOne
	@JoinColumn(name = "utterid")
	private Utterance utterance;

	public Long getId() {
		return id;
	}

	public void setLexicalUnit(LexicalUnit lu) {
		lexicalUnit = lu;
	}

	public LexicalUnit getLexicalUnit() {
		return lexicalUnit;
	}

	public void setPosTag(PosTag pos) {
		postag = pos;
	}

	public PosTag getPosTag() {
		return postag;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getPosition() {
		return position;
	}

	public void setUtterance(Utterance utter) {
		utterance = utter;
	}

	/**
	 * The lexical unit's name as it stands (encoded once the unit is stored).
	 */
	public String getContent() {
		// Throws NullPointerException when no lexical unit is set; toString gives the decoded form
		// instead.
		return lexicalUnit.getName();
	}

	public Lemma getLemma() {
		return lexicalUnit.getLemma();
	}

	/**
	 * The decoded lemma, or the lemma as it stands when it cannot be decoded.
	 */
	public String getLemmaContent() {
		try {
			// When decoding fails, the stored lemma name is returned.
			return getLemma().getEncodingName();
		} catch (ESException ex) {
			return getLemma().getName();
		}
	}

	@Override
	public String toString() {
		try {
			// Decodes the stored name, so a stored "Ã©" shows as "é"; when decoding fails, it
			// falls back to the name as it stands.
			return lexicalUnit.getEncodingName();
		} catch (ESException ex) {
			return lexicalUnit.toString();
		}
	}
}
