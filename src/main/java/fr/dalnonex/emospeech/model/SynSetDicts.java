/*
 * JPA entity for a source/target word pair with no part-of-speech tags, unique on the two columns
 * together. setEncodingSource and setEncodingTarget store a word as its UTF-8 bytes read as
 * ISO-8859-1, with an empty word becoming "--". getEncodingSource and getEncodingTarget decode
 * that form back. setSource, setTarget and the plain getters skip the conversion, so a value set
 * through them must already be in stored form before the encoding getters read it.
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
@Table(name = "synsetdicts", uniqueConstraints = @UniqueConstraint(columnNames={"source","target"}))
public class SynSetDicts {
  
  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false) 
  private Long id;
  
  private String source;
  private String target;
  
  public Long getId(){
    return this.id;
  }

  public void setSource(String sour){
    this.source = sour;
  }
  
  public String getSource(){
    return this.source;
  }

  public void setEncodingSource(String source) throws ESException {
    
    try{

      // A null source throws NullPointerException. The try only catches an unavailable encoding,
      // which is reported to ErrorManager and rethrown as ESException.
      String notEmptyValue = (source.length()==0)? "--" : source;	  
      byte[] valueBytes = notEmptyValue.getBytes("UTF8");
      // For example, "é" (UTF-8 bytes C3 A9) is stored as "Ã©".
      notEmptyValue = new String(valueBytes,"8859_1");
	    
      notEmptyValue.replace("'","\\'");
      
      this.source = notEmptyValue;                  
        
    } catch ( UnsupportedEncodingException ex ) {
      ErrorManager.setError(ex);
      throw new ESException(ex);
    }
    
    
  }
  
  public void setEncodingTarget(String target) throws ESException {
    
    try{

      // Same conversion as setEncodingSource, written to target.
      String notEmptyValue = (target.length()==0)? "--" : target;	  
      byte[] valueBytes = notEmptyValue.getBytes("UTF8");
      notEmptyValue = new String(valueBytes,"8859_1");
	    
      notEmptyValue.replace("'","\\'");  
      
      this.target = notEmptyValue;
      
    } catch ( UnsupportedEncodingException ex ) {
      ErrorManager.setError(ex);
      throw new ESException(ex);
    }
    
    
  }
  
  public void setTarget(String trg){
    this.target = trg;
  }
  
  public String getTarget(){
    return this.target;
  }
  
  public String getEncodingSource() throws ESException {
    
    try{          
      
      // Turns "Ã©" back into "é" by re-reading its ISO-8859-1 bytes as UTF-8.
      byte[] retrieveName_b = source.getBytes("8859_1");    
      String encName = new String(retrieveName_b,"UTF8");
      
      return encName;
      
    }catch(UnsupportedEncodingException ex){
      
      ErrorManager.setError(ex);
      throw new ESException(ex);
      
    }
  }
  
  public String getEncodingTarget() throws ESException {
    
    try{          
      
      byte[] retrieveName_b = target.getBytes("8859_1");    
      String encName = new String(retrieveName_b,"UTF8");
      
      return encName;
      
    }catch(UnsupportedEncodingException ex){
      
      ErrorManager.setError(ex);
      throw new ESException(ex);
      
    }
  }

  /** The synonym, in its stored form (getClosestSynsetES matches it against lexical units). */
  public String toString(){
    // Null when no target has been set.
    return this.target;
  }

}
