/*
 * JPA entity for one system utterance within a dialogue goal: its move and its list of SysWord
 * rows. The unique constraint on dialgoalid and move allows one utterance per move in each goal.
 */
package fr.dalnonex.emospeech.model;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "sysutterance", uniqueConstraints = @UniqueConstraint(columnNames={"dialgoalid", "move"}))
public class SysUtterance {

  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false) 
  private Long id;
  
  @ManyToOne
  @JoinColumn(name = "dialgoalid")
  private DialogueGoal dialGoal;
  
  // Owned by SysWord's utterance field. Words load eagerly with the utterance, and every persist,
  // merge or remove cascades to them.
  @OneToMany(mappedBy="utterance", targetEntity=SysWord.class, fetch=FetchType.EAGER, cascade=CascadeType.ALL)
  private List<SysWord> words;
  
  private String move; // move of this utterance
  
  public Long getId() {
    return id;
  }
  
  public void setDialGoal(DialogueGoal dGoal){
    this.dialGoal = dGoal;
  }
  
  public DialogueGoal getDialGoal(){
    return this.dialGoal;
  }
  
  public void setWords(List<SysWord> wordsInUtt){
    this.words = wordsInUtt;
  }
  
  public List<SysWord> getWords(){
    return this.words;
  }
  
  public void setMove(String move){
    this.move = move;
  }
  
  public String getMove(){
    return this.move;
  }
  
  @Override
  public String toString(){
    String content = "";
    
    // Joins the words' toString values with single spaces, so "hello" and "world" give "hello
    // world". An empty list gives "", and a null list throws NullPointerException.
    for(SysWord word: words){
      content += word.toString();
      
      if(words.indexOf(word) != words.size()-1) {
        content += " ";
      }
    }
    
    return content;
  }
}
