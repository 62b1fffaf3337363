package fr.dalnonex.emospeech.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A part-of-speech tag of the tagger's French tagset ("NOM", "VER:pres", "PRO:PER", ...).
 */
@Entity
@Table(name = "postag")
public class PosTag implements Serializable {

	/** Tag prefixes of nouns and verbs. */
	public static final String NOM_POS = "NOM";
	public static final String VER_POS = "VER";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private String name;

	public PosTag() {
	}

	/**
	 * Saved only with a Word or ParWord that refers to it, through their PERSIST cascade.
	 */
	public PosTag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
