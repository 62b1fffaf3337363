/*
 * Maps one word of a paraphrase: its position, its lexical unit and tag, both saved along with it
 * through persist cascades, and the paraphrase row it belongs to through paraphid. Content and
 * lemma are read through the lexical unit, so that unit must be set before those getters are
 * called.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;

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
 * A word of a paraphrase, mapped as Word but linked to its paraphrase.
 */
@Entity
@Table(name = "parword")
public class ParWord {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private Integer position;

	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name = "lexiunitid")
	private LexicalUnit lexicalUnit;

	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name = "postagid")
	private PosTag postag;

	/**
	 * Unlike the two links above, this has no cascade, so persisting the word does not persist its
	 * paraphrase.
	 */
	@ManyToOne
	@JoinColumn(name = "paraphid")
	private Paraphrase paraphrase;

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

	public void setParaphrase(Paraphrase par) {
		paraphrase = par;
	}

	public String getContent() {
		// Returns the unit's name as stored, without decoding, unlike getLemmaContent.
		return lexicalUnit.getName();
	}

	public Lemma getLemma() {
		return lexicalUnit.getLemma();
	}

	public String getLemmaContent() {
		try {
			// Falls back to the lemma's raw name when decoding throws.
			return getLemma().getEncodingName();
		} catch (ESException ex) {
			return getLemma().getName();
		}
	}
}
