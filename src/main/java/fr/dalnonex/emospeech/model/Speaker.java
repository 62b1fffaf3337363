/*
 * JPA entity for a speaker: a database-generated id, a unique name, a sex and a speaker type, with
 * both enums stored by constant name. JOINED inheritance means a subclass keeps its own fields in
 * a separate table joined to speaker by id. The name is stored re-encoded: setName turns the
 * text's UTF-8 bytes into an ISO-8859-1 string and getName reverses that, so callers see the
 * original text while the column holds one character per byte.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "speaker", uniqueConstraints = @UniqueConstraint(columnNames="name"))
@Inheritance(strategy=InheritanceType.JOINED)
public class Speaker implements Serializable {
  
  @Id 
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
  private Long id;
  
  /**
   * Stored as the constant name ("F" or "M"), so renaming a constant breaks rows already saved.
   */
  @Enumerated(EnumType.STRING)
  private Sex sex;
  
  private String name;

  
  @Enumerated(EnumType.STRING)
  private SpeakerType type;
  
  public void setId(Long id){
    this.id = id;
  }
  
  public Long getId(){
    return this.id;
  }
  
  public void setName(String name) throws ESException {
      
	  try{
	  
		  // An empty name is stored as "--". A null name throws NullPointerException, which the
		  // catch below does not handle.
		  String notEmptyValue = (name.length()==0)? "--" : name;
	    
		  // Each UTF-8 byte becomes one char: "é" (bytes C3 A9) is stored as the two chars "Ã©".
		  byte[] valueBytes = notEmptyValue.getBytes("UTF8");
		  notEmptyValue = new String(valueBytes, "8859_1");
	    
		  notEmptyValue.replace("'","\\'");  
		    
		  this.name = notEmptyValue;
	  
	  } catch(UnsupportedEncodingException ex){
	    
		  ErrorManager.setError(ex);
		  throw new ESException(ex);
	  }
    
  }

  public String getName(){
    
	  try{  
		  // Reverses setName: "Ã©" becomes bytes C3 A9 again and decodes to "é". If the encoding
		  // is unavailable, "--" is returned instead of throwing.
		  byte[] retrieveName_b = name.getBytes("8859_1");
		  String encName = new String(retrieveName_b,"UTF8");
	    
		  return encName;
		  
	  }  catch(UnsupportedEncodingException ex){
	    
	    return "--";
	    
	  }
	  
  }
  
  public void setSex(Sex sex){
    this.sex = sex;
  }
  
  public Sex getSex() {
    return sex;
  }
  
  public enum Sex{ F, M };
  public enum SpeakerType{ P, E };
  
  public SpeakerType getType() {
    return type;
  }

  public void setType(SpeakerType type) {
    this.type = type;
  }
  
}
