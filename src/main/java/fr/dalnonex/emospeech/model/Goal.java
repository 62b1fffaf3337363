/*
 * Maps a goal row with a database-generated id, storing name and description re-encoded: encode
 * turns the text's UTF-8 bytes into ISO-8859-1 chars, and getName's decode turns them back.
 */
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

/**
 * A goal the player can reach in a dialogue; dialogue configurations link to it through dialgoal.
 * Name and description are stored as UTF-8 bytes read as ISO-8859-1, like Speaker's name.
 */
@Entity
@Table(name = "goal")
public class Goal implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private String name;

	private String description;

	public Long getId() {
		return id;
	}

	public void setName(String name) throws ESException {
		this.name = encode(name);
	}

	public String getName() {
		return decode(name);
	}

	public void setDescription(String description) throws ESException {
		this.description = encode(description);
	}

	static String encode(String value) throws ESException {
		try {
			// An empty value is stored as "--"; a null value throws NullPointerException here.
			String notEmptyValue = (value.length() == 0) ? "--" : value;
			// Example: "é" gives the two UTF-8 bytes C3 A9, stored as the two chars "Ã©".
			return new String(notEmptyValue.getBytes("UTF8"), "8859_1");
		} catch (UnsupportedEncodingException ex) {
			ErrorManager.setError(ex);
			throw new ESException(ex);
		}
	}

	static String decode(String value) {
		try {
			return new String(value.getBytes("8859_1"), "UTF8");
		} catch (UnsupportedEncodingException ex) {
			// When decoding throws, returns the same placeholder that encode stores for empty
			// input, without reporting the error.
			return "--";
		}
	}
}
