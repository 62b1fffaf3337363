package fr.dalnonex.emospeech.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * This class handles the characteristics of the relationship
 * dialogue goal to keyword (lexical unit).
 * 
 */
@Entity
@Table(name = "keywdgoal", uniqueConstraints = { @UniqueConstraint(columnNames = {"dialgoalid", "lexiunitid"})})
public class KeywordsByDialGoal {

	// The database generates the id, and it is excluded from inserts and updates.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false,
			insertable = false, updatable = false)
	private Long id;

	// Each row must have a goal; the unique constraint allows one row per pair of goal and lexical
	// unit.
	@ManyToOne
	@JoinColumn(name = "dialgoalid", referencedColumnName="id", nullable=false, updatable=true, insertable=true)
	private DialogueGoal dialgoal;

	// Each row must have a lexical unit. Saving a second link between the same goal and unit
	// violates the unique constraint.
	@ManyToOne
	@JoinColumn(name = "lexiunitid", referencedColumnName="id", nullable=false, updatable=true, insertable=true)
	private LexicalUnit lexiunit;

	/**
	 *  Sets instance id.
	 * @param longId Instance id.
	 */
	public void setId(Long longId) {
		this.id = longId;
	}

	/**
	 *  Returns instance id.
	 * @return Instance id.
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * Sets dialoue goal.
	 * @param dgoal Dialogue goal.
	 */
	public void setDialGoal(DialogueGoal dgoal) {
		this.dialgoal = dgoal;
	}

	/**
	 * Returns dialogue goal
	 * @return Dialogue goal.
	 */
	public DialogueGoal getDialGoal() {
		return this.dialgoal;
	}

	/**
	 *  Sets lexical unit.
	 * @param lexUnit Lexical unit.
	 */
	public void setLexicalUnit(LexicalUnit lexUnit) { this.lexiunit = lexUnit; }
	
	/**
	 * Returns lexical unit.
	 * @return Lexical unit.
	 */
	public LexicalUnit getLexicalUnit() { return this.lexiunit; }

}
