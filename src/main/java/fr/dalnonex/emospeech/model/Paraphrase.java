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
 * A paraphrase of an utterance in a given language.
 */
@Entity
@Table(name = "paraphrase", uniqueConstraints = {@UniqueConstraint(columnNames = {"phrase", "utterid", "lang"})})
public class Paraphrase {

    /*--------------------------------------------------------
                             Members
    --------------------------------------------------------*/
    /** Id under which the instance is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
    /** The encoded phrase of the instance
     */
    @Column(name = "phrase")
    private String phrase;
    /**
     * The paraphrased utterance.
     */
    @ManyToOne
    @JoinColumn(name = "utterid")
    private Utterance utterance;
    /** The language of the phrase
     */
    @Column(name = "lang")
    private String lang;

    /**
     * Return database id.
     * @return the database id.
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the phrase.
     * @param sentence the phrase.
     */
    public void setPhrase(String sentence) {
        // Stores the text unconverted, unlike setEncodingName; an empty sentence becomes "--". The
        // (phrase, utterid, lang) triple must be unique.
        String notEmptyValue = (sentence.length() == 0) ? "--" : sentence ;
        this.phrase = notEmptyValue;
    }
    
    /**
     * Set the phrase, stored as UTF-8 bytes read back as ISO-8859-1.
     * @param input the new phrase.
     * @throws ESException ESException
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     */
    public void setEncodingName(String input)
    throws ESException, UnsupportedEncodingException {
        try {
            
            String notEmptyValue = (input.length() == 0) ? "--" : input ;
            byte[] phraseBytes = notEmptyValue.getBytes("UTF8");
            // Stored form: each UTF-8 byte as one ISO-8859-1 char, e.g. "é" becomes "Ã©";
            // getEncodingPhrase reverses this.
            notEmptyValue = new String(phraseBytes, "8859_1");
            notEmptyValue.replace("'","\\'");
            this.phrase = notEmptyValue;
        } catch (UnsupportedEncodingException ex) {
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * Set the utterance.
     * @param utter the utterance.
     */
    public void setUtterance(Utterance utter) {
        utterance = utter;
    }


    /** set the lang.
     * @param lang  lang.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Return the decoded phrase, or the stored one if decoding fails.
     * @return the phrase.
     */
    public String getPhrase() {
        try {
            // Decodes, so a phrase stored through setPhrase with non-ASCII text may come back
            // altered.
            return getEncodingPhrase();
        } catch (ESException ex) {
            Logger.getLogger(Paraphrase.class.getName()).log(Level.SEVERE, null, ex);
            // Falls back to the raw stored text, so callers always get a value.
            return phrase;
        }
    }

    /**
     * Return the phrase decoded back to UTF-8.
     * @return the decoded phrase.
     * @throws ESException ESException
     */
    public String getEncodingPhrase() throws ESException {
        try {
            // ISO-8859-1 maps each char back to one byte, giving the original UTF-8 bytes, e.g.
            // "Ã©" becomes C3 A9, read as "é".
            byte[] bytes = phrase.getBytes("8859_1");
            String encName = new String(bytes, "UTF8");
            return encName;
        } catch (UnsupportedEncodingException ex) {
            ErrorManager.setError(ex);
            throw new ESException(ex);
        }
    }

    /**
     * Return the paraphrased utterance.
     * @return the utterance.
     */
    public Utterance getUtterance() {
        return utterance;
    }

    /**
     * get the lang.
     * @return lang
     */
    public String getLang(){
        return lang;
    }

    /**
     * This method returns the stored phrase as a string.
     * @return The phrase as a string.
     */
    @Override
    public String toString() {
        // Returns the stored, still-encoded text, not the decoded phrase from getPhrase.
        return this.phrase;
    }
}
