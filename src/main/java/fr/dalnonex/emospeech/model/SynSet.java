/*
 * JPA entity pairing a source word with a target word, each with a part-of-speech tag. The four
 * columns are unique together, so the same pair with the same tags is stored once. Words use the
 * same stored form as speaker names: setEncodingWord writes a word's UTF-8 bytes as an ISO-8859-1
 * string into source or target, and getEncodingSource and getEncodingTarget turn that form back
 * into the original text. The plain setters and getters pass values through unchanged.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.UnsupportedEncodingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "synset", uniqueConstraints = @UniqueConstraint(columnNames={"source","sourcepos","target","targetpos"}))
public class SynSet {
  
  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false) 
  private Long id;
  
  private String source;
  private String target;
  
  private String sourcepos;
  private String targetpos;
  
  // Passing SOURCECONS as the type to setEncodingWord fills source. TARGETCONS, like any string
  // not ending in "source", fills target.
  public static String SOURCECONS = "source"; 
  public static String TARGETCONS = "target";
  
  public SynSet(){}
  
  public Long getId(){
    return this.id;
  }

  public void setSource(String sour){
    this.source = sour;
  }
  
  public String getSource(){
    return this.source;
  }
  
  public void setSourcePOS(String pos){
    this.sourcepos = pos;
  }
  
  public String getSourcePOS(){
    return this.sourcepos;
  }
  
  public void setTarget(String trg){
    this.target = trg;
  }
  
  public String getTarget(){
    return this.target;
  }
  
  
  public void setTargetPOS(String pos){
    this.targetpos = pos;
  }
  
  public String getTargetPOS(){
    return this.targetpos;
  }
  
  public String getEncodingTarget() throws ESException {
    
    try{          
      
      // Reverses the stored form, turning "Ã©" back into "é". A null target throws
      // NullPointerException.
      byte[] retrieveName_b = target.getBytes("8859_1");    
      String encName = new String(retrieveName_b,"UTF8");
      
      return encName;
      
    }catch(UnsupportedEncodingException ex){
      
      ErrorManager.setError(ex);
      throw new ESException(ex);
      
    }
  }
  
  public String getEncodingSource() throws ESException {
    
    try{          
      
      // Same decoding as getEncodingTarget, applied to source.
      byte[] retrieveName_b = source.getBytes("8859_1");    
      String encName = new String(retrieveName_b,"UTF8");
      
      return encName;
      
    }catch(UnsupportedEncodingException ex){
      
      ErrorManager.setError(ex);
      throw new ESException(ex);
      
    }
  }
  
  public void setEncodingWord(String word, String type) throws ESException {

    
    try{
      
      
      String notEmptyValue = "";

      // An empty word is stored as "--". A null word or a null type throws NullPointerException.
      notEmptyValue = (word.length()==0)? "--" : word;	  
      byte[] valueBytes = notEmptyValue.getBytes("UTF8");

      // For example, "é" (UTF-8 bytes C3 A9) becomes the stored "Ã©".
      notEmptyValue = new String(valueBytes,"8859_1");
	    
      notEmptyValue.replace("'","\\'");
      
      // Any type ending in "source", such as "source" or "wordsource", sets source. Every other
      // type, "target" included, sets target.
      if(type.endsWith("source")){    
        this.source = notEmptyValue;
      } else {
        this.target = notEmptyValue;
      }
   
    
    } catch ( UnsupportedEncodingException ex ) {
      ErrorManager.setError(ex);
      throw new ESException(ex);
    }
    
    
  }

}
