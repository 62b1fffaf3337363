/*
 * JPA entity for table dialogue: one recorded dialogue, tied to a DialogueConf, to the User
 * playing the wizard role, and to a recording timestamp. Both joins are non-nullable, so a
 * Dialogue needs a configuration and a wizard before it is persisted; the two-argument constructor
 * sets both at once. The id is generated by the database and is read through getDialogueId.
 */
package fr.dalnonex.emospeech.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "dialogue")
public class Dialogue implements Serializable {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;

  @ManyToOne
  @JoinColumn(name = "dialconfid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private DialogueConf dialconf; // dialogue configuration

  @ManyToOne
  @JoinColumn(name = "wizardid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private User wizard; // Playing the Wizard role

  @Temporal(TemporalType.TIMESTAMP)
  private Date recdate; // recording date

  public Dialogue() {
  }

  public Dialogue(DialogueConf dConf, User wizUsr) {
    this.dialconf = dConf;
    this.wizard = wizUsr;
  }

  public void setDialogueConf(DialogueConf dConf) {
    dialconf = dConf;
  }

  public Long getDialogueId() {
    return id;
  }

  public DialogueConf getDialogueConf() {
    return dialconf;
  }

  public void setWizard(User wizUsr) {
    wizard = wizUsr;
  }

  public User getWizard() {
    return wizard;
  }

  public void setRecDate(Date recDate) {
    recdate = recDate;
  }

  public Date getRecDate() {
    return recdate;
  }
}
