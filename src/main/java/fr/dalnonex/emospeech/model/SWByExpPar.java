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
 * Class for system word/parameter table entry
 * Allow one word to be associated with parameters 
 * depending on only one experiment (dialogue)
 */
@Entity
@Table(name = "swbyexppar", uniqueConstraints = @UniqueConstraint(columnNames={"wordid","dialexpeid"}))
public class SWByExpPar  {
  
  // entry ID
  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false) 
  private Long id;
  
  // experiment
  @ManyToOne
  @JoinColumn(name = "dialexpeid")
  private DialExpe dialexpe;
    
  // every word can have parameter (if necessary)
  @OneToOne(cascade = {CascadeType.PERSIST})
  @JoinColumn(name = "wordid")
  ParWord word;
  
  /**
   * some getters and setters
   */
  public Long getId() {
    // Null until the entity is persisted, since the database assigns it on insert; the column is
    // neither insertable nor updatable.
    return id;
  }
  // Together with the word, the experiment forms a unique pair, so the same word cannot get two
  // entries for one experiment.
  public void setDialogueExperiment(DialExpe dialExp){
    this.dialexpe = dialExp;
  }
  public DialExpe getDialogueExperiment(){
    return this.dialexpe;
  }
  // Persisting this entry also persists the word, because the association cascades PERSIST only;
  // merges and removals are not cascaded.
  public void setWord(ParWord w){
    this.word = w;
  }
  public ParWord getWord(){
    return this.word;
  }
}
