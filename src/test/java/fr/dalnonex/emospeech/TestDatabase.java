package fr.dalnonex.emospeech;

import fr.dalnonex.emospeech.tests.DialConfExport;
import fr.dalnonex.emospeech.tests.GoalExport;
import fr.dalnonex.emospeech.tests.SpeakersExport;
import fr.dalnonex.emospeech.tests.WizardUserExport;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * The MariaDB database for tests (db/setup.sh creates it; .ci/run runs that first). A test class
 * that uses the database calls reset() in its @BeforeClass: the tables are dropped and made again
 * from db/schema.sql with its seed rows (users 1, 2 and 6), in about a second. seed() then runs the
 * project's seeders in order (SpeakersExport, GoalExport, WizardUserExport, DialConfExport): 9
 * speakers of which 6 employees, 24 goals, the user studentArte03 and 13 dialogue configurations.
 * The server is shared by all checkouts on a machine: run what touches it (mvn test, the seeders,
 * db/setup.sh) under one lock, e.g. flock /work/wt/db.lock mvn test.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void reset() throws Exception {
		// The program's code often closes a session without ending its transaction, and the pool
		// keeps that connection with its table locks, which DROP TABLE would wait for: a new pool.
		if (HibernateUtil.getSessionFactory() != null) {
			HibernateUtil.getSessionFactory().close();
			// The name must match HibernateUtil's private static field.
			Field factory = HibernateUtil.class.getDeclaredField("factory");
			factory.setAccessible(true);
			// With the field emptied, the closed factory is not handed out again.
			factory.set(null, null);
		}
		// The same connection settings as the program's, so the tests reset the database it uses.
		Properties settings = HibernateUtil.getInitializedConfiguration().getProperties();
		String schema = new String(TestDatabase.class.getResourceAsStream("/db/schema.sql").readAllBytes(),
				StandardCharsets.UTF_8);
		// Plain JDBC, outside Hibernate, so no pooled session holds table locks during the drops.
		try (Connection connection = DriverManager.getConnection(settings.getProperty("hibernate.connection.url"),
				settings.getProperty("hibernate.connection.username"), settings.getProperty("hibernate.connection.password"));
				Statement statement = connection.createStatement()) {
			// Statements end at a semicolon closing a line; a semicolon inside a line stays in its
			// statement. Blank pieces, such as the end after the last semicolon, are skipped.
			for (String sql : schema.split(";\\s*\\n")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
		}
	}

	public static void seed() {
		String[] none = new String[0];
		// Same order as listed in the class comment.
		SpeakersExport.main(none);
		GoalExport.main(none);
		WizardUserExport.main(none);
		DialConfExport.main(none);
	}
}
