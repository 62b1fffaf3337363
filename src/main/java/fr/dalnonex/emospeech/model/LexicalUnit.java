package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A word form with its lemma. As for Lemma, the stored name holds the UTF-8 bytes as ISO-8859-1
 * chars (setEncodingName); getEncodingName decodes it, getName returns it as stored.
 */
@Entity
@Table(name = "lexiunit")
public class LexicalUnit implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private String name;

	@ManyToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name = "lemmaid")
	private Lemma lemma;

	public LexicalUnit() {
	}

	/**
	 * A word form that is its own lemma until the tagger gives it one ("--" for a word not found).
	 */
	public LexicalUnit(String name) {
		// Stored as given, not encoded as setEncodingName would store it.
		this.name = name;
		this.lemma = new Lemma();
		// The new lemma is saved along with the unit through the PERSIST cascade.
		this.lemma.setName(name);
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setLemma(Lemma lemma) {
		this.lemma = lemma;
	}

	public Lemma getLemma() {
		return lemma;
	}

	public void setEncodingName(String lexicalUnit) throws ESException {
		try {
			// Empty becomes "--"; null throws NullPointerException.
			String block = (lexicalUnit.length() == 0) ? "--" : lexicalUnit;
			this.name = new String(block.getBytes("UTF8"), "8859_1");
		} catch (UnsupportedEncodingException ex) {
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	public String getEncodingName() throws ESException {
		try {
			return new String(this.name.getBytes("8859_1"), "UTF8");
		} catch (UnsupportedEncodingException ex) {
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * The decoded name in lower case, without the punctuation around it.
	 */
	public String getCleanLexicalUnit() {
		String clean;
		try {
			clean = getEncodingName();
		} catch (ESException ex) {
			// When decoding fails, the stored name is cleaned instead.
			clean = name;
		}
		// Only the ends are stripped: "«Bonjour!»" gives "bonjour", "aujourd'hui" keeps its
		// apostrophe, and "..." gives "".
		return clean.toLowerCase().replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
	}

	@Override
	public String toString() {
		return name;
	}
}
