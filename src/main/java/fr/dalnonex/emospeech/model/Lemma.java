package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * This class handles the characteristics of lemmas generated for particiular
 * words during Unknownness understanding.
 * <b> This class is mapped on lemma table in the emospeech database.
 */
@Entity
@Table(name = "lemma", uniqueConstraints = {@UniqueConstraint(columnNames = "name")})

public class Lemma  implements Cloneable, Serializable {
	
	/** Lemma's unique identifier. */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;
	/** Lemma's word writing. */
	@Column(name= "name" )
	private String name;

	/**
	 * Sets lemma's identifier.
	 * @param id Lemma's id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns lemma's identifier.
	 * @return Lemma's identifier.
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * Sets lemma's writting.
	 * @param lemma Lemma's writting.
	 */
	public void setName(String lemma) {
		// An empty lemma is stored as "--"; a null lemma throws a NullPointerException.
		String name = (lemma.length() == 0) ? "--" : lemma;
		this.name = name;
	}

	/**
	 * Encodes writting to avoid pitfalls with Java characters.
	 * @param lemma	Lemma's original writting.
	 * @throws ESException
	 */
	public void setEncodingName(String lemma) throws ESException {
		try {
			String block = ( lemma.length() == 0 ) ? "--" : lemma;
			byte[] block_b = block.getBytes("UTF8");
			// The UTF-8 bytes are kept as ISO-8859-1 chars. getEncodingName reverses this.
			block = new String(block_b, "8859_1");
			block.replace("'", "\\'");
			this.name = block;
		} catch(UnsupportedEncodingException ex){
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * Returns original block writting compatible with database encoding format.
	 * @return Original block writting compatible with database encoding format.
	 * @throws ESException
	 */
	public String getDBEncodingName() throws ESException {
		try {
			// This re-encodes the stored name again. If the name was already set through
			// setEncodingName, it is encoded twice.
			String block = ( this.name.length() == 0 ) ? "--" : this.name;
			byte[] block_b = block.getBytes("UTF8");
			block = new String(block_b, "8859_1");
			block.replace("'", "\\'");
			return block;
		} catch(UnsupportedEncodingException ex){
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * Returns lemma's writting up to the first '|'.
	 * @return Lemma's writting.
	 */
	public String getName() {
		// Text from the first '|' onward is dropped. For example, "aller|v" returns "aller".
		// toString returns the full stored name.
		if (this.name.contains("|")) {
			return this.name.substring(0, this.name.indexOf("|"));
		} else {
			return this.name;
		}
	}

	/**
	 * Returns block writting (after character encoding) up to the first '|'.
	 * @return Block writting.
	 */
	public String getEncodingName() throws ESException {
		try {
			// The '|' is cut after decoding, so a '|' byte is never split from a multibyte
			// sequence.
			byte[] retrieveName_b = this.name.getBytes("8859_1");
			String encName = new String(retrieveName_b, "UTF8");
			if (encName.contains("|")){
			    return encName.substring(0, encName.indexOf("|"));
			}
			else{
			    return encName;
			}
		} catch(UnsupportedEncodingException ex){
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	/**
	 * Returns a representation of this object as String. This contains
	 * a lemma's word.
	 * @return String representation.
	 */
	@Override
	public String toString(){
            return this.name;
	}

	/**
	 * Clones an object of this class.
	 * @return Clone object.
	 */
	@Override
	public Object clone() {
		try {
			// This is a shallow copy: the clone keeps the same id, and saving it would refer to
			// the same row.
			return  (Lemma) super.clone();
		} catch( CloneNotSupportedException e ) {
			return this;
		}
	}
	
}
