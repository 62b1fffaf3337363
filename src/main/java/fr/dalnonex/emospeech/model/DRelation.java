/*
 * Plain holder pairing an optional Integer id with a relation string; only the relation can be
 * read back.
 */
package fr.dalnonex.emospeech.model;

public class DRelation {

  private Integer id;
  private String relation;
  
  public DRelation(Integer id, String relation) {
    super();
    this.id = id;
    this.relation = relation;
  }
  
  public DRelation(String relation) {
    super();
    this.relation = relation;
  }

  public String getRelation() {
    return relation;
  }
}
