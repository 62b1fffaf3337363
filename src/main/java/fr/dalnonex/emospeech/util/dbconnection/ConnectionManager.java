/*
 * Keeps one shared, lazily opened JDBC connection in static fields, built from a URL and
 * credentials that one of the setConnectionParameters overloads must store before any connection
 * is requested. loadConnection opens the connection only when none is held, and getConnection,
 * executeQuery and getStatement all go through it. close and reloadConnection clear both the
 * connection and the cached statement, so the next request opens a new connection. SQL failures
 * are copied into ErrorManager's static error state before they are rethrown or swallowed.
 */
package fr.dalnonex.emospeech.util.dbconnection;

import com.mysql.jdbc.Driver;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class ConnectionManager {
	public static final String MySQL_JDBC_DRIVER = "jdbc:mysql";
	public static Connection dbConnection = null;
	private static String url = null;
	private static String username = null;
	private static String password = null;
	private static Statement currentStm = null;

	public static void setConnectionParameters(String p_url, String p_username,
			String p_password) {
		url = p_url;
		username = p_username;
		password = p_password;
	}

	public static void setConnectionParameters(String p_driver,
			String p_host, String p_port, String p_instance,
			String p_username, String p_password) {
		url = p_driver + "://" + p_host + ":" + p_port + "/" + p_instance
				+ "?autoReconnect=true";
		username = p_username;
		password = p_password;

	}

	/**
	 * Same as the six-argument overload with the driver prefix fixed to MySQL_JDBC_DRIVER.
	 */
	public static void setConnectionParameters(String p_host,
			String p_port, String p_instance, String p_username, String p_password) {
		setConnectionParameters(MySQL_JDBC_DRIVER, p_host, p_port, p_instance,
				p_username, p_password);
	}

	/**
	 * Connection failures from loadConnection propagate as SQLException, but a failing query is
	 * only recorded in ErrorManager and yields null, so callers must check for null and read
	 * ErrorManager. Each call makes its own Statement, separate from the one cached by
	 * getStatement.
	 */
	public static ResultSet executeQuery(String sql) throws SQLException {
		loadConnection();
		ResultSet resultSet = null;
		// Clears any earlier error so that ErrorManager reflects only this query's outcome.
		ErrorManager.setNoneError();
		try {
			Statement statement = dbConnection.createStatement();
			resultSet = statement.executeQuery(sql);
			return resultSet;
		} catch (SQLException e) {
			ErrorManager.setError(e);
		}
		return null;
	}

	public static void reloadConnection() throws ESException {
		try {
			// Dropping the reference makes loadConnection skip its early return and open a new
			// connection.
			dbConnection = null;
			currentStm = null;
			loadConnection();
		} catch (SQLException e) {
			ErrorManager.setError(e);
			throw new ESException(e);
		}

	}

	public static void loadConnection() throws SQLException {

		// A held connection is reused as is; nothing here checks whether it is still open.
		if (dbConnection != null) {
			return;
		}

		DriverManager.registerDriver(new Driver());
		Properties props = new Properties();
		// username and password must already be set: Properties rejects null values with a
		// NullPointerException.
		props.setProperty("user",  username);
		props.setProperty("password",  password);
		props.setProperty("characterEncoding", "latin1");
		dbConnection = DriverManager.getConnection(url,  props);	
	}

	/**
	 * Records the failure in ErrorManager and then rethrows it, so callers get both the exception
	 * and the stored message.
	 */
	public static Connection getConnection() throws SQLException {
		try {
			loadConnection();
			return dbConnection;
		} catch (SQLException e) { 
			ErrorManager.setError(e);
			throw (e);

		}

	}

	public static void close() {
		try {
			if (dbConnection != null) {
				dbConnection.close();
				// The references are cleared only after close succeeds; if close throws, the old
				// connection stays held.
				dbConnection = null;
				currentStm = null;
			}
		} catch (SQLException e) {
			ErrorManager.setError(e);
		}
	}

	public static Statement getStatement() throws SQLException {
		// The cached statement is cleared by close and reloadConnection, so after either a new
		// one is created on the current connection.
		if (currentStm == null) {
			currentStm = getConnection().createStatement();
		}
		return currentStm;
	}

	public static void main(String[] args) {
		try {
			ConnectionManager
					.setConnectionParameters("jdbc:mysql://localhost:3306/emospeech",
							"espeech", "<db-password>");
			ConnectionManager.loadConnection();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

}
