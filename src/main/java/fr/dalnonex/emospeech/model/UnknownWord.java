/*
 * Ties a dictionary Word to a DialExpe in the unknownword table, one row per pair of wordid and
 * dialexpeid; UnknownLUMgr hands back instances of this type from its name lookup, and
 * UnknownWordInput points to it.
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

@Entity
@Table(name = "unknownword", uniqueConstraints = @UniqueConstraint(columnNames = { "wordid", "dialexpeid" }))
public class UnknownWord {
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id;
	
	@ManyToOne
	@JoinColumn(name="dialexpeid")
	private DialExpe dialexpe;
	
	// The PERSIST cascade saves a new Word along with this row.
	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name="wordid")
	Word word;
	
	// Stays null until the database generates it on insert.
	public Long getId(){
		return this.id;
	}
	
	public void setDialogueExperiment(DialExpe experiment){
		this.dialexpe = experiment;
	}
	
	public DialExpe getDialogueExperiment(){
		return this.dialexpe;
	}
	
	public void setWord(Word w){
		this.word = w;
	}
	
	public Word getWord(){
		return this.word;
	}

}
