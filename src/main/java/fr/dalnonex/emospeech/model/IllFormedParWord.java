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
 * This class IllFormedParWord stores unknown Punct and
 * theirs associated move in reference to a dialogue
 * experiment (DialExpe object).
 * 
 */
@Entity
@Table(name = "illformedpar", uniqueConstraints = {
            @UniqueConstraint(columnNames = {"wordid", "dialexpeid"})
        })
public class IllFormedParWord {


    // Identity key set by the database on insert, never written by Hibernate.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name="id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
    // The table constraint makes each (word, experiment) pair unique.
    @ManyToOne
    @JoinColumn(name = "dialexpeid")
    private DialExpe dialexpe;
    
    // Persisting this record also persists a new ParWord it points to.
    @OneToOne(cascade =  CascadeType.PERSIST)
     @JoinColumn(name = "wordid")
     ParWord word;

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
     * @param  w A ParWord object
     */
    public void setWord(ParWord w) {
        // This is the value that getWord returns.
        word = w;
    }

    /**
     * @return the A ParWord object
     */
    public ParWord getWord() {
        return word;
    }

   
}
