/*
 * Persistent link recording that a paragraph word (ParWord) was unknown within one dialogue
 * experiment; the unique pair of wordid and dialexpeid allows each word at most once per
 * experiment.
 */
package fr.dalnonex.emospeech.model;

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
import javax.persistence.UniqueConstraint;

/**
 * Class for unknown paragraph words
 */
@Entity
@Table(name = "unknownpar", uniqueConstraints = @UniqueConstraint(columnNames = { "wordid", "dialexpeid" }))
public class UnknownParWord {
	/**
	 * primary key for unknown words look-up in the dictionary for paragraphs
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id;
	/**
	 * join between dialogue_experiment and unknownpar
	 */
	@ManyToOne
	@JoinColumn(name="dialexpeid")
	private DialExpe dialexpe;
	
	/**
	 * join unkwnown word
	 */
	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name="wordid")
	ParWord word;
	
	// Null until the database assigns the identity value on insert, since Hibernate never writes
	// this column itself.
	public Long getId(){
		return this.id;
	}
	
	public void setDialogueExperiment(DialExpe experiment){
		this.dialexpe = experiment;
	}
	
	public DialExpe getDialogueExperiment(){
		return this.dialexpe;
	}
	
	// Because of the PERSIST cascade, a new ParWord set here is saved along with this row when it
	// is persisted.
	public void setWord(ParWord w){
		this.word = w;
	}
	
	public ParWord getWord(){
		return this.word;
	}

}
