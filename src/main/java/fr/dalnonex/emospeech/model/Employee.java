/*
 * Employee is a persisted participant in the experiment, mapped to table employee and extending
 * Speaker with a position. The setter and getter convert between the value in use and the value
 * stored: the setter swaps an empty value for "--" and turns the text into its UTF-8 bytes read
 * back as ISO-8859-1 characters. The getter reverses this.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.UnsupportedEncodingException;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * This class Employee stores Employees information 
 * that participate to the experiment
 * 
 */
@Entity
@Table(name = "employee")
@GenericGenerator(name = "user-primarykey", strategy = "foreign", parameters = @Parameter(name = "property", value = "passenger"))
public class Employee extends Speaker {

    /**
     * Holds the re-encoded form written by setPosition, not the text as given.
     */
    @Basic
    private String position;

    /**
     * @param  pos The position.
     */
    public void setPosition(String pos) throws ESException{
        try {
            // An empty string is stored as "--". A null pos fails on length() with a
            // NullPointerException before the try can help.
            String notEmptyValue = pos.length() == 0 ? "--" : pos;
            // For example "é" becomes bytes 0xC3 0xA9, which read as ISO-8859-1 give the two
            // characters "Ã©" that are stored.
            byte[] valueBytes = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(valueBytes, "8859_1");
            notEmptyValue.replace("'", "\\'");
            
            position = notEmptyValue;
        } catch (UnsupportedEncodingException ex) {
            // The failure is recorded with ErrorManager before it is wrapped, so callers see an
            // ESException.
            ErrorManager.setError(ex); 
            throw new ESException(ex);
        }
    }
    
    /**
     * @return the The position.
     */
    public String getPosition() {
        try{
            // Undoes setPosition: "Ã©" gives bytes 0xC3 0xA9 again, which decode as UTF-8 to "é".
            byte[] retrieveName_b = position.getBytes("8859_1");
            String encName = new String(retrieveName_b, "UTF8");
            return encName;
        } catch (UnsupportedEncodingException ex) {
            // If either charset is unavailable, the caller gets "--", the same text stored for an
            // empty position.
            return "--";
        }
    }

    
}
