/*
 * Builds and hands out Hibernate sessions from one lazily created static SessionFactory.
 * getInitializedConfiguration registers the annotated model classes and then reads the Hibernate
 * configuration file. getSession registers a jasypt password-based string encryptor, builds the
 * factory on its first call and returns the factory's current session. The transaction helpers all
 * go through getSession, so beginTransaction, commitTransaction and rollbackTransaction act on
 * that same current session and belong in that order within one context.
 */
package fr.dalnonex.emospeech.util.hibernate;

import fr.dalnonex.emospeech.model.DialConfTFIDF;
import fr.dalnonex.emospeech.model.DialConfTFSWord;
import fr.dalnonex.emospeech.model.DialExpe;
import fr.dalnonex.emospeech.model.DialExpeF1;
import fr.dalnonex.emospeech.model.Dialogue;
import fr.dalnonex.emospeech.model.DialogueConf;
import fr.dalnonex.emospeech.model.DialogueGoal;
import fr.dalnonex.emospeech.model.Dialtfbyexp;
import fr.dalnonex.emospeech.model.Employee;
import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.model.IllFormedParWord;
import fr.dalnonex.emospeech.model.IllFormedWord;
import fr.dalnonex.emospeech.model.InputTrace;
import fr.dalnonex.emospeech.model.KeywordsByDialGoal;
import fr.dalnonex.emospeech.model.Lefff;
import fr.dalnonex.emospeech.model.Lemma;
import fr.dalnonex.emospeech.model.LexicalUnit;
import fr.dalnonex.emospeech.model.LinkedUtterance;
import fr.dalnonex.emospeech.model.OtherParWord;
import fr.dalnonex.emospeech.model.OtherWord;
import fr.dalnonex.emospeech.model.ParWord;
import fr.dalnonex.emospeech.model.Paraphrase;
import fr.dalnonex.emospeech.model.PosTag;
import fr.dalnonex.emospeech.model.SWByExp;
import fr.dalnonex.emospeech.model.SWByExpPar;
import fr.dalnonex.emospeech.model.Speaker;
import fr.dalnonex.emospeech.model.SynSet;
import fr.dalnonex.emospeech.model.SynSetDicts;
import fr.dalnonex.emospeech.model.SysUtterance;
import fr.dalnonex.emospeech.model.SysWord;
import fr.dalnonex.emospeech.model.SysWordTmp;
import fr.dalnonex.emospeech.model.TestItem;
import fr.dalnonex.emospeech.model.TestItemDAct;
import fr.dalnonex.emospeech.model.TestSet;
import fr.dalnonex.emospeech.model.TimeLine;
import fr.dalnonex.emospeech.model.UnknownParWord;
import fr.dalnonex.emospeech.model.UnknownParbyexp;
import fr.dalnonex.emospeech.model.UnknownWord;
import fr.dalnonex.emospeech.model.UnknownWordInput;
import fr.dalnonex.emospeech.model.Unknownbyexp;
import fr.dalnonex.emospeech.model.User;
import fr.dalnonex.emospeech.model.UtterDialogueGoal;
import fr.dalnonex.emospeech.model.Utterance;
import fr.dalnonex.emospeech.model.Word;
import fr.dalnonex.emospeech.util.config.ESConstants;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.hibernate.encryptor.HibernatePBEEncryptorRegistry;

/**
 * Hibernate Utility class with a convenient method to get Session Factory
 */
public class HibernateUtil {


    /**
     * Null until getSession first builds it successfully; shared by every caller after that.
     */
    private static SessionFactory factory;

    public static Configuration getInitializedConfiguration() {
        // Each entity has to be listed here to be mapped, unless the configuration file maps it; a
        // class left out cannot be loaded or saved through these sessions.
        AnnotationConfiguration config = new AnnotationConfiguration();
        config.addAnnotatedClass(Goal.class);
        config.addAnnotatedClass(Speaker.class);
        config.addAnnotatedClass(Employee.class);
        config.addAnnotatedClass(DialogueConf.class);
        config.addAnnotatedClass(DialogueGoal.class);
        config.addAnnotatedClass(Lemma.class);
        config.addAnnotatedClass(LexicalUnit.class);
        config.addAnnotatedClass(PosTag.class);
        config.addAnnotatedClass(SysUtterance.class);
        config.addAnnotatedClass(SysWord.class);
        config.addAnnotatedClass(SysWordTmp.class);
        config.addAnnotatedClass(User.class);
        config.addAnnotatedClass(Dialogue.class);
        config.addAnnotatedClass(TimeLine.class);
        config.addAnnotatedClass(Utterance.class);
        config.addAnnotatedClass(Word.class);
        config.addAnnotatedClass(LinkedUtterance.class);
        config.addAnnotatedClass(UtterDialogueGoal.class);
        config.addAnnotatedClass(KeywordsByDialGoal.class);
        config.addAnnotatedClass(DialConfTFIDF.class);
        config.addAnnotatedClass(DialConfTFSWord.class);
        config.addAnnotatedClass(SynSet.class);
        config.addAnnotatedClass(SynSetDicts.class);
        config.addAnnotatedClass(Paraphrase.class);
        config.addAnnotatedClass(ParWord.class);
        config.addAnnotatedClass(TestSet.class);
        config.addAnnotatedClass(UnknownWord.class);
        config.addAnnotatedClass(UnknownWordInput.class);
        config.addAnnotatedClass(UnknownParWord.class);
        config.addAnnotatedClass(IllFormedWord.class);
        config.addAnnotatedClass(IllFormedParWord.class);
        config.addAnnotatedClass(OtherWord.class);
        config.addAnnotatedClass(OtherParWord.class);
        config.addAnnotatedClass(UnknownParWord.class);
        config.addAnnotatedClass(DialExpe.class);
        config.addAnnotatedClass(DialExpeF1.class);
        config.addAnnotatedClass(InputTrace.class);
        config.addAnnotatedClass(Lefff.class);
        config.addAnnotatedClass(SWByExp.class);
        config.addAnnotatedClass(SWByExpPar.class);
        config.addAnnotatedClass(Unknownbyexp.class);
        config.addAnnotatedClass(UnknownParbyexp.class);
        config.addAnnotatedClass(Dialtfbyexp.class);
        config.addAnnotatedClass(TestItem.class);
        config.addAnnotatedClass(TestItemDAct.class);        
        // Adds the connection and session settings from the file named by
        // ESConstants.HIBERNATE_CONFIG_FILE to the classes added above; the returned config is not
        // yet built into a factory.
        config.configure(ESConstants.HIBERNATE_CONFIG_FILE);
        
        return config;
    }

    /**
     * returns the hibernate session
     * @return The hibernate session as org.hibernate.Session
     */
    public static Session getSession() {

        // The encryptor is created and registered on every call, before the factory is built, so
        // it is in the registry when the first build happens.
        StandardPBEStringEncryptor strongEncryptor = new StandardPBEStringEncryptor();
        HibernatePBEEncryptorRegistry registry =  HibernatePBEEncryptorRegistry.getInstance();
        strongEncryptor.setPassword("ENCRYPTOR_PASSWORD_PLACEHOLDER");
        // The registry is looked up by this name, so any mapping that uses the encryptor must
        // refer to the same string.
        registry.registerPBEStringEncryptor( "hibernateEncryptor", strongEncryptor );

        // Build the SessionFactory on first use
        if (factory == null) {
            Configuration config = HibernateUtil.getInitializedConfiguration();
            try {
                factory = config.buildSessionFactory();

            }

            catch (Exception e) {
                // A build failure is only printed, not rethrown, and factory stays null, so a
                // later getSession call tries to build again.
                e.printStackTrace();
            }
        }
        // getCurrentSession returns the session bound to the context set in the configuration
        // file, so repeated calls within that context give the same session.
        Session hibernateSession = factory.getCurrentSession();

        return hibernateSession;
    }

    public static void closeSession() {
        // Closes whichever session getSession currently returns; like the other helpers, it also
        // registers the encryptor again and may build the factory.
        Session s = getSession();
        s.close();
    }
    


    public static Session beginTransaction() {
        Session hibernateSession = getSession();
        // Returns the session so the caller can do its work inside the transaction before calling
        // commitTransaction or rollbackTransaction.
        hibernateSession.beginTransaction();
        return hibernateSession;
    }

    public static void commitTransaction() {
        // Commits the transaction of the current session; it relies on beginTransaction having
        // been called earlier in the same context.
        getSession().getTransaction().commit();
    }

    public static void rollbackTransaction() {
        // Undoes the current session's transaction; it also relies on an earlier beginTransaction
        // in the same context.
        getSession().getTransaction().rollback();
    }

    public static SessionFactory getSessionFactory() {
        // Returns null until getSession has built the factory, because unlike the other helpers
        // this one does not start a build.
        return factory;
    }
    
    public static void main (String args[]) {
        // Beginning a transaction forces encryptor registration, configuration and the factory
        // build, so running this class checks that the mapping and settings load.
        Session hibernateSession =  beginTransaction();

    }
}
