/*
 * Maps the testset table, pairing an Utterance with a user move string and a system move string.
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
 * The unique constraint on utterid allows at most one TestSet row per utterance, even though the
 * mapping is many-to-one, so saving a second set for the same utterance fails at the database.
 */
@Entity
@Table(name="testset",
			   uniqueConstraints = 
			   {@UniqueConstraint(columnNames="utterid")})
public class TestSet {

	// Assigned by the database identity column and never written by JPA, so it is null before the
	// insert.
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
	
	
	
	@ManyToOne
    @JoinColumn(name = "utterid")  
    private Utterance utterance;

    @Column(name = "usrmove")
    private String usrmove;

    @Column(name = "sysmove")
    private String sysmove;

    
    
    
    
    
    public Long getId() {
		return id;
	}




	public void setUsrMove(String move) {
	  this.usrmove = move;
	}


	public void setSysMove(String move) {
	  this.sysmove = move;
	}


	public void setUtterance(Utterance utter) {
	  utterance = utter;
	}
	
	
	public Utterance getUtterance() {
		  return utterance;
	  }
	
	public String getUsrMove(){
		return this.usrmove;
	}


	public String getSysMove(){
		return this.sysmove;
	}

}
