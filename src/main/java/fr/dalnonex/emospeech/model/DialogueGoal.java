/*
 * JPA entity for table dialgoal linking one Goal to one DialogueConf, with its own arteid and a
 * mandatory flag. The unique constraint keeps at most one row per configuration and goal, and
 * DialogueGoalMgrImpl.exist looks rows up by that same pair. Both joins are non-nullable, so
 * setConfig and setGoal must be called before saving.
 */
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

@Entity
@Table(name = "dialgoal", uniqueConstraints = @UniqueConstraint(columnNames = { "dialconfid", "goalid" }))
public class DialogueGoal implements Serializable {

  /** Identifier field */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;

  private String arteid; // the arteid of the dialogue-goal

  // Boxed, so getIsMand returns false when the value was never set.
  private Boolean ismand;
  
  // Owning side of DialogueConf.goals: this field, not that list, decides the stored dialconfid.
  @ManyToOne
  @JoinColumn(name = "dialconfid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private DialogueConf dialconf;

  @ManyToOne
  @JoinColumn(name = "goalid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private Goal goal;

  public void setId(Long longId) {
    this.id = longId;
  }

  public Long getId() {
    return id;
  }

  public void setArteId(String arteID) {
    arteid = arteID;
  }

  public String getArteId() {
    return arteid;
  }

  public void setConfig(DialogueConf dConf) {
    dialconf = dConf;
  }

  public DialogueConf getConfig() {
    return dialconf;
  }

  public void setGoal(Goal oneGoal) {
    goal = oneGoal;
  }

  public Goal getGoal() {
    return goal;
  }

  public void setIsMand(boolean value) {
    ismand = value;
  }

  public boolean getIsMand() {
    return Boolean.TRUE.equals(ismand);
  }
}
