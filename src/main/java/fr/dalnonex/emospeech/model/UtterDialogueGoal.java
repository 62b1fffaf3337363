/*
 * Join entity between Utterance and DialogueGoal in the utterdgoal table; both foreign keys are
 * required, and the unique pair of dialgoalid and utterid ties each utterance to a given goal at
 * most once.
 */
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
 * Join table between Utterance and
 * dialogue goals
 * @dialgoal - dialogue goal
 * @utterance - the utterance for this dialogue
 * 
*/
@Entity
@Table(name = "utterdgoal", uniqueConstraints = @UniqueConstraint(columnNames = {"dialgoalid", "utterid" }))
public class UtterDialogueGoal {
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id; 
	

	// Many join rows may share one goal; nullable=false means a row cannot be saved without one.
	@ManyToOne
	@JoinColumn(name="dialgoalid", referencedColumnName= "id", nullable=false, updatable=true, insertable=true)
	private DialogueGoal dialgoal;
	
	// foreign key 
	@ManyToOne
	@JoinColumn(name="utterid", referencedColumnName= "id", nullable=false, updatable=true, insertable=true)
	private Utterance utterance;
	
	// Assigns the identifier by hand; on insert the mapping still leaves the value to the database
	// identity column.
	public void setId(Long longId){
		this.id=longId;
	}
	public Long getId(){
		return this.id;
	}
	
	public void setDialogueGoal(DialogueGoal oneGoal){
		this.dialgoal = oneGoal;
	}
	
	public DialogueGoal getGoal(){
		return this.dialgoal;
	}
	
	public void setUtterance(Utterance utterance){
		this.utterance = utterance;
	}
	
	public Utterance getUtterance(){
		return this.utterance;
	}
}
