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

/**
 * Links a player utterance with a system utterance.
 */
@Entity
@Table(name = "linkedutter", uniqueConstraints = {@UniqueConstraint(columnNames = {"usruttid", "sysuttid"})})
public class LinkedUtterance {

    /*--------------------------------------------------------
                            Members
    --------------------------------------------------------*/
    /**
     * The id under which the instance is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
    private Long id;
    /**
     * The player utterance.
     */
    @OneToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "usruttid")
    private Utterance usrutt;
    /**
     * The system utterance.
     */
    @OneToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "sysuttid")
    private Utterance sysutt;
    /**
     * The direction of the link.
     */
    private String direction;
    /**
     * The player move.
     */
    private String usrmove;
    /**
     * The system move.
     */
    private String sysmove;

    /**
     * Return the database id of the instance.
     * @return the database id.
     */
    public Long getId() {
        // Null until the instance is persisted, because the database generates the id on insert.
        return id;
    }

    /** Set the player utterance.
     * @param playerUtt playerUtt
     */
    public void setPlayerUtterance(Utterance playerUtt){
        // The pair (usrutt, sysutt) is unique in the table, so a second link between the same two
        // utterances fails when persisted. Persisting this link also persists a new player
        // utterance.
        usrutt = playerUtt;
    }

    /** Return the player utterance.
     * @return Utterance
     */
    public Utterance getPlayerUtterance(){
        return usrutt;
    }

    /** Set the system utterance.
     * @param sysUtt sysUtt
     */
    public void setSystemUtterance(Utterance sysUtt){
        // Persisting this link also persists a new system utterance; the same uniqueness rule on
        // the pair applies.
        sysutt = sysUtt;
    }

    /** Return the system utterance.
     * @return Utterance
     */
    public Utterance getSystemUtterance(){
        return sysutt;
    }

    /** Set the direction.
     * @param dir the direction.
     */
    public void setDirection(String dir){
        // Stored as a free string; this class checks no set of allowed values.
        direction = dir;
    }

    /**
     * Return the direction.
     * @return the direction.
     */
    public String getDirection(){
        return direction;
    }

    /** Set the player move.
     * @param move the player move.
     */
    public void setUsrMove(String move){
        usrmove = move;
    }

    /**
     * @return the player move.
     */
    public String getUsrMove(){
        return usrmove;
    }

    /** Set the system move.
     * @param move the system move.
     */
    public void setSysMove(String move){
        sysmove = move;
    }

    /**
     * @return the system move.
     */
    public String getSysMove(){
        return sysmove;
    }
}
