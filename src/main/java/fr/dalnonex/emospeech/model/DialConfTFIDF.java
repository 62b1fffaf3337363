/*
 * JPA entity mapped to table dialtfidf that links one DialogueConf to one LexicalUnit. A unique
 * constraint allows at most one row per (dialconfid, lexiunitid) pair, so linking the same unit to
 * the same configuration twice fails at insert. The id is generated by the database, so getId
 * returns null until the row is persisted. CascadeType.PERSIST on both links makes persisting this
 * row also persist a configuration or lexical unit that is still new.
 */
package fr.dalnonex.emospeech.model;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "dialtfidf", uniqueConstraints = @UniqueConstraint(columnNames = { "dialconfid", "lexiunitid" }))
public class DialConfTFIDF {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;

  @OneToOne(cascade = { CascadeType.PERSIST })
  @JoinColumn(name = "dialconfid")
  private DialogueConf dialconf;

  @OneToOne(cascade = { CascadeType.PERSIST })
  @JoinColumn(name = "lexiunitid")
  private LexicalUnit lexiunit;


  // JPA needs a no-argument constructor to build rows it loads.
  public DialConfTFIDF() {
  }

  public DialConfTFIDF(DialogueConf dconf, LexicalUnit lexicalUnit) {
    this.dialconf = dconf;
    this.lexiunit = lexicalUnit;
  }

  
  public Long getId() {
    return id;
  }

  public void setLexicalUnit(LexicalUnit lu) {
    lexiunit = lu;
  }

  public void setDialogueConf(DialogueConf dconf) {
    dialconf = dconf;
  }

  public LexicalUnit getLexicalUnit() {
    return lexiunit;
  }

  public DialogueConf getDialogueConf() {
    return dialconf;
  }
}
