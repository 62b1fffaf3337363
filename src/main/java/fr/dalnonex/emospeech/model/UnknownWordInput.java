/*
 * Links one InputTrace to one UnknownWord in the unkwrdinput table; unlike the other unknown-word
 * mappings, no unique column pair is declared here.
 */
package fr.dalnonex.emospeech.model;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/*
 * Unknown word input
 */
@Entity
@Table(name = "unkwrdinput")
public class UnknownWordInput{
	
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable=false, insertable=false, updatable=false)
	private Long id; 
	
	/**
	 * Both relations cascade PERSIST, so persisting this row also saves a new trace and a new
	 * UnknownWord, which in turn cascades to its Word.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name="inputtraceid")
	private InputTrace inputTrace;
	
	@OneToOne(cascade = { CascadeType.PERSIST })
	@JoinColumn(name="unknownluid")
	private UnknownWord unknownWord;
	
	public Long getId(){
		return this.id;
	}
	
	public void setInputTrace(InputTrace trace){
		this.inputTrace = trace;
	}
	
	public void setUnknownWord(UnknownWord word){
		this.unknownWord = word;
	}
	
	public InputTrace getInputTrace(){
		return this.inputTrace;
	}
	
	public UnknownWord getUnknowWord(){
		return this.unknownWord;
	}
}
