/*
 * JPA entity for table dialexpe recording one experiment run. It stores a timestamp, the dialogue
 * configuration and system user the run concerns, method and experiment labels, and an accuracy
 * score. The unique constraint allows one row per combination of date, configuration, system,
 * method and experiment, so saving the same run twice fails at insert. Both many-to-one joins are
 * non-nullable, so setSystem and setDialogueConfiguration must be called before the entity is
 * saved.
 */
package fr.dalnonex.emospeech.model;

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
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "dialexpe", uniqueConstraints = @UniqueConstraint(columnNames = { "expdate", "dialconfid", "systemid", "method", "experiment" }))
public class DialExpe {
  /** Identifier field */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;

  // TIMESTAMP keeps the time of day as well as the date, so two runs on the same day with
  // otherwise equal keys still differ in the unique constraint.
  @Column(name = "expdate")
  @Temporal(TemporalType.TIMESTAMP)
  private Date expdate;
  
  @ManyToOne
  @JoinColumn(name = "dialconfid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private DialogueConf dialconf;
  
  @ManyToOne
  @JoinColumn(name = "systemid", referencedColumnName = "id", nullable = false, updatable = true, insertable = true)
  private User system;

  @Column(name = "method")
  private String method;

  @Column(name = "experiment")
  private String experiment;
  
  // Primitive double, so an accuracy that was never set is stored as 0.0 rather than null.
  @Column(name = "accuracy")
  private double accuracy;
  

  public Long getId() {
    return id;
  }

  public void setSystem(User userId) {
    system = userId;
  }

  public void setDialogueConfiguration(DialogueConf dialConfig) {
    dialconf = dialConfig;
  }

  public void setExpDate(Date date) {
    expdate = date;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setExperiment(String exp) {
    experiment = exp;
  }

  public void setAccuracy(double acc) {
    accuracy = acc;
  }

  public User getSystem() {
    return system;
  }

  public DialogueConf getDialConfiguration() {
    return dialconf;
  }

  public Date getExpDate() {
    return expdate;
  }

  public String getMethod() {
    return method;
  }

  public String getExperiment() {
    return experiment;
  }

  public double getAccuracy() {
    return accuracy;
  }
}
