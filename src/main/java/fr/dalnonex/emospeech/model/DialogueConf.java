/*
 * JPA entity for table dialconf describing a dialogue configuration. It holds an arteid that must
 * be unique across rows, a system speaker, a user speaker, a plan type, and its list of
 * DialogueGoal rows. The goals list is the inverse side of DialogueGoal.dialconf, so each goal
 * added here must also have setConfig pointing back to this configuration for its dialconfid to be
 * stored.
 */
package fr.dalnonex.emospeech.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "dialconf", uniqueConstraints = @UniqueConstraint(columnNames = "arteid"))
public class DialogueConf implements Serializable {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id; // dialogue configuration id

  private String arteid;

  @OneToOne
  @JoinColumn(name = "sysspkid")
  private Speaker systemSpk;

  @OneToOne
  @JoinColumn(name = "usrspkid")
  private Speaker userSpk;

  /**
   * Goals load eagerly with the configuration, so DialogueGoalMgrImpl.getKeywordsbyGoalsMap can
   * read them before opening its session. CascadeType.ALL saves, updates and deletes the goals
   * together with the configuration.
   */
  @OneToMany(mappedBy = "dialconf", targetEntity = DialogueGoal.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  private List<DialogueGoal> goals = new ArrayList<DialogueGoal>();

  private String plantype;

  public void setId(Long id) {
    this.id = id;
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

  public void setSysSpeaker(Speaker sys) {
    this.systemSpk = sys;
  }

  public Speaker getSysSpeaker() {
    return systemSpk;
  }

  public void setUsrSpeaker(Speaker sys) {
    this.userSpk = sys;
  }

  public Speaker getUsrSpeaker() {
    return userSpk;
  }

  public void setGoals(List<DialogueGoal> goals) {
    this.goals = goals;
  }

  public List<DialogueGoal> getGoals() {
    return this.goals;
  }

  public void setPlanType(String planType) {
    this.plantype = planType;
  }

  public String getPlanType() {
    return plantype;
  }

}
