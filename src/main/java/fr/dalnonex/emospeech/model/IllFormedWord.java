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
 * This class IllFormedWord stores unknown words and
 * theirs associated move in reference to a dialogue
 * experiment (DialExpe object).
 * 
 */
@Entity
@Table(name = "illformed", uniqueConstraints = {
            @UniqueConstraint(columnNames = {"wordid", "dialexpeid"})
        })
public class IllFormedWord {


    // Identity key set by the database on insert, never written by Hibernate.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name="id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
    // The table constraint makes each (word, experiment) pair unique.
    @ManyToOne
    @JoinColumn(name = "dialexpeid")
    private DialExpe dialexpe;
    
    // Persisting this record also persists a new Word it points to.
    @OneToOne(cascade =  CascadeType.PERSIST)
     @JoinColumn(name = "wordid")
     Word word;

    /**
     * Getter for id
     * 
     * @return The record id.
     */
    public Long getId() {
        return id;
    }

    
     /**
     * Setter for dialogue experiment
     * 
     * @param experiment A DialExpe object.
     */
    public void setDialogueExperiment(DialExpe experiment) {
        dialexpe = experiment;
    }

     /**
     * Getter for the DialExpe object
     * 
     * @return A dialogue experiment object
     */
    public DialExpe getDialogueExperiment() {
        return dialexpe;
    }

    /**
     * @param  w A Word object
     */
    public void setWord(Word w) {
        // This is the value that getWord returns.
        word = w;
    }

    /**
     * @return the A Word object
     */
    public Word getWord() {
        return word;
    }

   
}
