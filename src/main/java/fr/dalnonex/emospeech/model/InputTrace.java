package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * This class InputTrace stores unknown sentences
 * and theirs associated move in reference to a
 * dialogue experiment (DialExpe object).
 * 
 */
@Entity
@Table(name = "inputtrace", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"dialexpeid","origtype","origId"})
})
public class InputTrace {


    // Identity key set by the database. Rows are unique per experiment, origin type and origin id.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name="id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
    @Column(name = "original")
    private String original;
    @Column(name = "solved")
    private String solved;
    @Column(name = "predmove")
    private String predmove;
    // This field has no @Column, so it maps to a column of the same name by default.
    private String goldmove;
    @Column(name = "origtype")
    private String origtype;
    @Column(name = "origId")
    private Long origId;
    @ManyToOne
    @JoinColumn(name = "dialexpeid")
    private DialExpe unkwordDialConf;

    /**
    * Getter for id
    * 
    * @return The InputTrace id
    */
    public Long getId() {
        return id;
    }

     /**
     * Setter for dialogue experiment
     * 
     * @param newWordsDial A DialExpe object.
     */
    public void setUnkWordDialConf(DialExpe newWordsDial) {
        this.unkwordDialConf = newWordsDial;
    }

     /**
     * Set the original sentence (user command)
     * 
     * @param input The original input sentence.
     */
    public void setOriginal(String input) {
        // Empty input is stored as "--" without re-encoding; null input throws
        // NullPointerException.
        String notEmptyValue = input.length() == 0 ? "--" : input;
        this.original = notEmptyValue;
    }
    /**
     * Set the original sentence (user command)
     * 
     * @param input The original input sentence.
     */
    public void setEncodingInput(String input) throws ESException, UnsupportedEncodingException { 
        try {
            // Empty input becomes "--". The UTF-8 bytes are then stored as Latin-1 chars, for
            // example "é" as two chars, and getEncodingInput reverses this.
            String notEmptyValue = input.length() == 0 ? "--" : input;
            byte[] valueBytes = notEmptyValue.getBytes("UTF8");
            notEmptyValue = new String(valueBytes, "8859_1");
            notEmptyValue.replace("'", "\\'");

            this.original = notEmptyValue;
        } catch (UnsupportedEncodingException ex) {
            ErrorManager.setError(ex);   
            throw new ESException(ex);
        }
}

    /**
     * Set the solved sentence. That means, sentence
     * with real values instead of unknown word(s)
     * @param input The solved sentence
     */
    public void setSolved(String input) {
        // Empty input is stored as "--" as-is; null input throws NullPointerException.
        String notEmptyValue = input.length() == 0 ? "--" : input;
        this.solved = notEmptyValue;
    }

   /**
     * Set the solved sentence with UTF support
     * @param solvedInput The solved sentence
     */
    public void setEncodingSolved(String solvedInput) throws ESException, UnsupportedEncodingException {
        
            try {
                // Uses the same "--" placeholder and UTF-8-as-Latin-1 storage as setEncodingInput,
                // and getEncodingSolved reverses it.
                String notEmptyValue = solvedInput.length() == 0 ? "--" : solvedInput;

                byte[] valueBytes = notEmptyValue.getBytes("UTF8");
                notEmptyValue = new String(valueBytes, "8859_1");
                notEmptyValue.replace("'", "\\'");

                this.solved = notEmptyValue;
            } catch (UnsupportedEncodingException ex) {
                ErrorManager.setError(ex);
                throw new ESException(ex);
            }
            }

   
    /**
     * Set the predicted move by the system.
     * @param move The associated predicted move
     */
    public void setPredMove(String move) {
        this.predmove = move;
    }

    /**
     * Set the right move associated to the input.
     * @param move The associated right/good move
     */
    public void setGoldMove(String move) {
        this.goldmove = move;
    }


    /**
     * Set the origin type and origin id of the utterance
     * @param type The origin type
     * @param id The origin id
     */
    public void setOriginUtterance(String type, Long id) {
       // The type and id are set together because they form part of the unique key with the
       // experiment.
       this.origtype = type; 
       this.origId = id;
    }

    /**
     * Gest the DialExpe object
     * @return the DialExpe object
     */
    public DialExpe getUnkWordDialConf() {
        return unkwordDialConf;
    }

    /**
     * Get the original sentence (user command)
     * @return the original sentence (user command)
     */
    public String getOriginal() {
        // The stored text is always decoded; if decoding fails, the raw stored value is returned.
        try {
            return getEncodingInput();
        } catch (ESException ex) {
            Logger.getLogger(InputTrace.class.getName()).log(Level.SEVERE, null, ex);
            return this.original;
        }
    }

    /**
     * Get the original sentence with UTF8 encoding (user command)
     * @return the original sentence (user command)
     */
    public String getEncodingInput() throws ESException{
        try {
                // Latin-1 bytes are decoded as UTF-8, undoing setEncodingInput.
                byte[] retrieveName_b = this.original.getBytes("8859_1");
                String encName = new String(retrieveName_b, "UTF8");
                return encName;
            } catch (UnsupportedEncodingException ex) {
                ErrorManager.setError(ex);
                throw new ESException(ex);    
            }

    }

    /**
     * Get the solved sentence.
     * @return solved the Solved sentence
     */
    public String getSolved() {
        // Falls back to the raw stored value if decoding fails.
        try {
            return getEncodingSolved();
        } catch (ESException ex) {
            Logger.getLogger(InputTrace.class.getName()).log(Level.SEVERE, null, ex);
            return this.solved;
        }
    }

    
     /**
     * Get the solved sentence with UTF8 encoding.
     * @return solved the Solved sentence
     */
    public String getEncodingSolved() throws ESException{
        // solved may be unset, so null is returned instead of being decoded.
        if (this.solved == null) {
            return null;
        }
        try {
                byte[] retrieveName_b = this.solved.getBytes("8859_1");
                String encName = new String(retrieveName_b, "UTF8");
                return encName;
            } catch (UnsupportedEncodingException ex) {
                ErrorManager.setError(ex);
                throw new ESException(ex);
            }

    }

    /**
     * Get the associated predicted move
     * @return predmove the Predicted move
     */
    public String getPredMove() {
        return predmove;
    }

    /**
     * Get the right move associated to the original sentence
     * @return goldmove the Gold Standard to compare
     */
    public String getGoldMove() {
        return goldmove;
    }

    /**
     * Get the original input sentence originType
     * @return originType the user command type
     */    
    public String getOriginType() {
        return origtype;
    }

    /**
     * Get the original input sentence id
     * @return origId the user command id
     */ 
    public Long getOrigId() {
        return origId;
    }
    
    // Returns the raw stored solved text without decoding, and may return null.
    @Override
    public String toString(){
        return this.solved;
    }

  
}
