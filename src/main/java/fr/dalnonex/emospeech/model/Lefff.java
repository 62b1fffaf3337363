package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.UnsupportedEncodingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * This class handles characteristics of each object belonging to a Lefff lexicon
 * corpus
 * <b> This class is mapped on lefff table in the emospeech database.
 * 
 */
@Entity 
@Table(name = "lefff", uniqueConstraints = {@UniqueConstraint(columnNames = {"word", "pos"} )})
public class Lefff {

	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id;	
	/** Lefff word */
	private String word;
	/** Part-of-speech */
	private String pos;

	/**
	 * Creates a new instance of Lefff
	 */
	public Lefff() {
	}

	/**
	 * Returns Lefff entry id.
	 * @return Lefff entry id.
	 */
	public Long getId() {
		return this.id;
	}
	
	/**
	 * Sets word associated to Lefff entry.
	 * @param w Word associated to Lefff entry.
	 */
	public void setWord(String w) {
		this.word = w;
	}

	/**
	 * Encode word associated to Lefff entry.
	 * @param word Word associated to Lefff entry.
	 * @throws ESException
	 */
	public void setEncodingWord(String word) throws ESException {
		try {
			// An empty word is stored as "--", so it never reaches the database as an empty value.
			String w = ( word.length() == 0 ) ? "--" : word;
			byte[] word_b = w.getBytes("UTF8");
			// The UTF-8 bytes are reinterpreted as ISO-8859-1, so each byte becomes one char. For
			// example, "é" (2 bytes) becomes 2 chars. getEncodingSource reverses this.
			w = new String(word_b, "8859_1");
			// The result of replace is discarded, so apostrophes are stored unchanged.
			w.replace("'", "\\'");
			this.word = w;
		} catch(UnsupportedEncodingException ex){
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * Returns word
	 * @return Word
	 */
	public String getWord() {
		return this.word;
	}

	/**
	 * Returns encoded word.
	 * @return Encoded word.
	 * @throws ESException
	 */
	public String getEncodingSource() throws ESException{
		try {
			// This reverses setEncodingWord, and is only meaningful for words stored through it. A
			// word set with setWord may not decode correctly. A null word throws a
			// NullPointerException.
			byte[] retrieveName_b = word.getBytes("8859_1");
			String encName = new String(retrieveName_b, "UTF8");
			return encName;
		} catch(UnsupportedEncodingException ex){
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * Sets word part-of-speech
	 * @param pos Part-of-speech.
	 */
	public void setPOS(String pos) {
		this.pos = pos;
	}

	/**
	 * Returns word part-of-speech.
	 * @return Part-of-speech.
	 */
	public String getPOS() {
		return this.pos;
	}
	
}
