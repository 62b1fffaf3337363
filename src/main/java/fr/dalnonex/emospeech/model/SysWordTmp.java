/*
 * Maps the syswordtmp table with the same columns and associations as SysWord: a positioned word
 * of a SysUtterance, linked to a LexicalUnit and a PosTag, with persists cascading to those two.
 * Its utterance accessors are named setUtterance and getUtterance rather than setSysUtterance and
 * getSysUtterance. Its text accessors all read through the LexicalUnit and fail with
 * NullPointerException when no unit is set.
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

@Entity
@Table(name="syswordtmp")
public class SysWordTmp {

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
        
    /**
     * Has no mapping annotation, so it maps by default to a column named position, because this
     * entity's annotations sit on fields.
     */
    private Integer position;

    // uni-directional one-to-one association to LexicalUnit
    @OneToOne(cascade={CascadeType.PERSIST})
    @JoinColumn(name = "lexiunitid")  
    private LexicalUnit lexicalUnit;

    // uni-directional one-to-one association to PosTag
    @OneToOne(cascade={CascadeType.PERSIST})
    @JoinColumn(name = "postagid")  
    private PosTag postag;

    
	@ManyToOne
    @JoinColumn(name = "utterid") 
    private SysUtterance utterance;
	
	
	
	
    public Long getId() {
		return id;
	}

	  public void setLexicalUnit(LexicalUnit lu) {
			  lexicalUnit = lu;
	  }
	  
	  public LexicalUnit getLexicalUnit() {
			  return lexicalUnit;
	  }

	
	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getPosition() {
		return position;
	}
	  

	
	  

	  public void setUtterance(SysUtterance sysUtter) {
			  utterance = sysUtter;
	  }


	  public void setPosTag(PosTag pos) {
		  postag = pos;
	  }

	  public PosTag getPosTag() {
		  return postag;
	  }
	  
	  public SysUtterance getUtterance() {
		  return utterance;
	  }
	  
	 
    
	public String getContent(){		
		return lexicalUnit.getName();
	}


	public Lemma getLemma() {
		return lexicalUnit.getLemma();
	}

	public String getCleanedWord() {
		return lexicalUnit.getCleanLexicalUnit();
	}


	@Override
	public String toString() {
		// Unlike SysWord, no encoding name is tried here; the LexicalUnit's own toString is
		// returned directly.
		return lexicalUnit.toString();
	}
	
	public String cleanContent() {
		return lexicalUnit.getCleanLexicalUnit();
	}
}
