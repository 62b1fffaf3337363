package fr.dalnonex.emospeech.model;

import java.io.Serializable;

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
 * Time Line table to save time information from logs
 * @see table name: timeline
 * @see unique keys: dialoid, corpusid
 */
@Entity
@Table(name = "timeline", uniqueConstraints = @UniqueConstraint(columnNames = { "dialoid", "corpusid" }))
public class TimeLine implements Serializable {
	// timeline identifier
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id; 
	
	// foreign key: dialogue id
	@ManyToOne
	@JoinColumn(name="dialoid", referencedColumnName= "id", nullable=false, updatable=true, insertable=true)
	private Dialogue dialogue;
	// corpus id value
	private String corpusid;
	// absolute time
	private String absolute;
	
	// Together with the dialogue, the corpus id must be unique (dialoid, corpusid), so two entries
	// with the same corpus id for one dialogue fail on insert.
	public void setCorpusId(String id){
		this.corpusid = id;
	}
	
	public void setAbsoluteTime(String absolute){
		this.absolute = absolute;
	}
	// The dialogue is required (dialoid is not nullable), so a row without one cannot be inserted.
	public void setDialogue(Dialogue dial){
		this.dialogue = dial;
	}
	/**
	 * getters
	 */
	public Long getId(){
		// Null until the database assigns the identity value on insert; this class never writes
		// it.
		return this.id;
	}
	
	public String getCorpusId(){
		return this.corpusid;
	}
	
	public String getAbsolute(){
		return this.absolute;
	}
	
	public Dialogue getDialogue(){
		return this.dialogue;
	}
}
