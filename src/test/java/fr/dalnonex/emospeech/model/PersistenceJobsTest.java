/*
 * Checks the persistence layer on a database reset once for the class. It covers the Hibernate and
 * JDBC entry points, the seeders and the managers that read back what they wrote, the refusal of a
 * second speaker with the same name, and a password stored altered yet checked from its clear
 * text. All tests share that one database and its connection.
 */
package fr.dalnonex.emospeech.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.dalnonex.emospeech.TestDatabase;
import fr.dalnonex.emospeech.tests.TestSpeakers;
import fr.dalnonex.emospeech.util.config.ESConstants;
import fr.dalnonex.emospeech.util.config.GeneralConfig;
import fr.dalnonex.emospeech.util.dbconnection.ConnectionManager;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The database checks, the seeders and their readers on a fresh database, and the encrypted user passwords the dialogues rest on. */
public class PersistenceJobsTest {

	@BeforeClass
	public static void freshDatabase() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void hibernateAndJdbcConnect() throws Exception {
		// main leaves a session with an active transaction, rolled back here so later work starts
		// from a clean session.
		HibernateUtil.main(new String[0]);
		assertTrue(HibernateUtil.getSession().getTransaction().isActive());
		HibernateUtil.rollbackTransaction();
		ConnectionManager.main(new String[0]);
		assertTrue(ConnectionManager.getConnection().isValid(2));
		// a statement asked for after close is made on the new connection
		ConnectionManager.getStatement();
		ConnectionManager.close();
		assertTrue(ConnectionManager.getStatement().executeQuery("select 1").next());
		// the settings' database, handed on by GeneralConfig
		new GeneralConfig().setDatabaseParameters();
		// Closing forces the next getConnection to reconnect with the parameters set from the
		// settings.
		ConnectionManager.close();
		assertTrue(ConnectionManager.getConnection().isValid(2));
	}

	@Test
	public void seedersFillWhatTheReadersShow() throws Exception {
		TestDatabase.seed();
		assertEquals(9, new SpeakerMgrImpl().getAll().size());
		assertEquals(6, new EmployeeMgrImpl().getAll().size());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// UTF-8 on both ends keeps accented names comparable; autoflush fills the buffer before
		// System.out is restored.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestSpeakers.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("M.Jasper\n"));
		int goals = 0;
		// Every seeded configuration must name a player speaker and at least one goal, 28 goals in
		// all.
		for (DialogueConf conf : new DialogueConfMgrImpl().getAll()) {
			assertNotNull(conf.getArteId(), conf.getUsrSpeaker());
			assertFalse(conf.getArteId(), conf.getGoals().isEmpty());
			goals += conf.getGoals().size();
		}
		assertEquals(28, goals);
	}

	@Test
	public void aSpeakerRefusedForItsNameLeavesTheDatabaseUsable() throws Exception {
		SpeakerMgrImpl speakers = new SpeakerMgrImpl();
		speakers.save(speaker("Claire"));
		try {
			// The second save is refused with a RuntimeException, which is swallowed.
			speakers.save(speaker("Claire"));
			fail("a second speaker named Claire");
		} catch (RuntimeException refused) {
		}
		// The first speaker is still readable afterwards.
		assertNotNull(speakers.exist("Claire"));
	}

	private static Speaker speaker(String name) throws Exception {
		Speaker speaker = new Speaker();
		speaker.setName(name);
		// Sex and type are set, so the two saves differ in nothing but being repeated.
		speaker.setSex(Speaker.Sex.F);
		speaker.setType(Speaker.SpeakerType.P);
		return speaker;
	}

	@Test
	public void passwordIsStoredEncryptedAndCheckedInClear() throws Exception {
		UserMgr users = new UserMgr();
		users.createUser("player", "s3cret");
		assertNotNull(users.exist("player", "s3cret"));
		assertNull(users.exist("player", "wrong"));
		// Reads the raw column through JDBC, past the manager, to see what is stored.
		ResultSet row = ConnectionManager.getConnection().createStatement()
				.executeQuery("select password from user where login = 'player'");
		assertTrue(row.next());
		assertNotEquals("s3cret", row.getString(1));
		// The one-argument exist looks up the question-answering system's user by id alone, with
		// no password.
		assertNotNull(users.exist(ESConstants.QASYSTEM_ID));
	}
}
