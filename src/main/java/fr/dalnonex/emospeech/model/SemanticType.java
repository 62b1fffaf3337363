/*
 * Holds one semantic type in memory: a name, a type code and a source, plus lists of nested
 * semantic types and of lexical units, and two optional group ids. Nothing here is persisted; the
 * group ids are only carried as callers set them.
 */
package fr.dalnonex.emospeech.model;

import java.util.ArrayList;
import java.util.List;

public class SemanticType{

  private String name;
  private String type;
  private String source;
  private List<SemanticType> semValues;
  private List<LexicalUnit> lexiunits;

  private Integer groupId;
  private Integer groupLuId;

  /**
   * With only a name, the type defaults to "CO". Every constructor but the three-argument one sets
   * source to "--", and all of them start both lists empty, so the list getters return null only
   * if a setter stores null.
   */
  public SemanticType(String name){
    this.name = name;
    this.type = "CO";
    this.source = "--";

    semValues = new ArrayList<SemanticType>();
    lexiunits = new ArrayList<LexicalUnit>();
  }

  public SemanticType(Integer id, String name, String type){

    this.name = name;
    this.type = type;
    this.source = "--";

    semValues = new ArrayList<SemanticType>();
    lexiunits = new ArrayList<LexicalUnit>();
  }
  

  public SemanticType(String name, String type){
    this.name = name;
    this.type = type;
    this.source = "--";

    semValues = new ArrayList<SemanticType>();
    lexiunits = new ArrayList<LexicalUnit>();
  }

  public SemanticType(String name, String type, String source){
    this.name = name;
    this.type = type;
    this.source = source;

    semValues = new ArrayList<SemanticType>();
    lexiunits = new ArrayList<LexicalUnit>();
  }

  /**
   * Keeps the caller's list itself, so later changes the caller makes to it show through
   * getValues.
   */
  public void setValue(List<SemanticType> values){
    semValues = values;
  }

  public void setLexicalUnits(List<LexicalUnit> lexicalUnits){
    this.lexiunits = lexicalUnits;
  }

  public void setSource(String source){
    this.source = source;
  }

  public String getName(){
    return name;
  }
  
  public String getType(){
    return type;
  }

  public String getSource(){
    return source;
  }

  public List<SemanticType> getValues(){
    return semValues;
  }

  public List<LexicalUnit> getLexicalUnit(){
    return lexiunits;
  }

  public void setGroupDbId(Integer groupDBId){
    groupId = groupDBId;
  }

  public Integer getGroupDbId(){
    return groupId;
  }

  public void setGroupLUDbId(Integer groupLuDBId){
    groupLuId = groupLuDBId;
  }

  public Integer getGroupLUDbId(){
    return groupLuId;
  }

}
