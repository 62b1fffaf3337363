/*
 * JPA entity for table dialexpef1 holding precision, recall and F1 for one move within one
 * DialExpe run. The unique constraint on (dialexpeid, move) permits one score row per run and
 * move.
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

@Entity
@Table(name = "dialexpef1", uniqueConstraints = @UniqueConstraint(columnNames = { "dialexpeid", "move" }))
public class DialExpeF1 {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;

  @ManyToOne
  @JoinColumn(name = "dialexpeid")
  private DialExpe dialExpe;

  @Column(name = "move")
  private String move;
  
  // The three scores are boxed Doubles but the getters return double, so calling getPrecision,
  // getRecall or getF1 before its setter throws NullPointerException on unboxing.
  @Column(name = "prec")
  private Double precision;
  
  @Column(name = "rec")
  private Double recall;
  
  @Column(name = "f1")
  private Double f1;

  
  public void setId(Long id)
  {
    this.id = id;
  }
  
  public Long getId() {
    return id;
  }

  // Sets the parent DialExpe joined through dialexpeid; getUnkWordDialConf returns it.
  public void setUnkWordDialConf(DialExpe newWordsDial) {
    dialExpe = newWordsDial;
  }

  public DialExpe getUnkWordDialConf() {
    return dialExpe;
  }

  public void setMove(String move) {
    this.move = move;
  }

  public String getMove() {
    return move;
  }

  public void setPrecision(double prec){
    precision = prec;
  }
  
  public double getPrecision() {
    return precision;
  }

  // Returns the value it has just stored, so the call can be used as an expression.
  public double setRecall(double rec) {
    return recall = rec;
  }
  
  public double getRecall() {
    return recall;
  }

  public void setF1(double f1) {
    this.f1 = f1;
  }
  
  public double getF1() {
    return f1;
  }
}
