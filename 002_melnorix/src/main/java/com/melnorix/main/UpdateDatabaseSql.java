package com.melnorix.main;

import com.melnorix.log.CustomLogger;
import com.melnorix.sql.MySqlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * This class allows you to update your SQL database automatically depending on the version of your application. 
 * In other words, this is an SQL database versioning tool.
 * 
 * @param : uas4SqlUpdate.properties inside ./lib/DatabaseUpdate.jar
 * @param : DatabaseUpdate.jar contains all .sql files with the following folders format : sql/YOUR_MODULE_VERSION/YOUR_SCRIPT.sql
 * 
 * Example of the database after calling the function executeUpdateIfNeeded() :
 *
 *     mysql> use DB_NAME;
 *     Database changed
 *     mysql> show tables;
 *	+----------------------+
 *	| Tables_in_DB_NAME    |
 *	+----------------------+
 *	| database_information |
 *	| table1               |
 *	| table2               |
 *	+----------------------+
 *	3 rows in set (0,00 sec)
 *
 *	mysql> select * from database_information;
 *	+----+---------+---------------------+
 *	| id | version | created_date        |
 *	+----+---------+---------------------+
 *	| 11 |      60 | YYYY-MM-DD hh:mm:ss |
 *	+----+---------+---------------------+
 * 	1 row in set (0,00 sec)
 */
public class UpdateDatabaseSql {

	private static final CustomLogger LOG = new CustomLogger(UpdateDatabaseSql.class.getName());

	private MySqlConnection mySqlConnection;

	private int appVersion;
	private String sqlPath;
	private String databaseUrl;
	private String databaseUser;
	private String databasePassword;

	/**
	 * Fields must be filled from the properties before the connection is built, since the
	 * connection uses them.
	 */
	public UpdateDatabaseSql() {
		initProperties();

		mySqlConnection = new MySqlConnection(databaseUrl, databaseUser, databasePassword);
	}

	public UpdateDatabaseSql(int appVersion, String sqlPath, String databaseUrl, String databaseUser, String databasePassword) {
		this.appVersion = appVersion;
		this.sqlPath = sqlPath;
		this.databaseUrl = databaseUrl;
		this.databaseUser = databaseUser;
		this.databasePassword = databasePassword;
		
		mySqlConnection = new MySqlConnection(this.databaseUrl, this.databaseUser, this.databasePassword);
	}

	public static void main(String[] args) {
		new UpdateDatabaseSql().executeUpdateIfNeeded(args[0]);
	}
	
	public boolean checkIfMySqlServiceLaunched() {
		if (mySqlConnection.getConnection() != null)
			return true;

		return false;
	}
	
	/**
	 * This function automatically checks in the database whether we need to 
	 * execute sql scripts based on the version of the app in the properties of the project
	 * compared to the database. 
	 * 
	 * @param db : your database name in which to check the current version
	 */
	public void executeUpdateIfNeeded(String db) {
		if (!checkIfMySqlServiceLaunched()) {
			LOG.warn("MySQL Service is not launched properly !");
			return;
		}

		// Returns -1 both when the table was empty (after inserting -1) and on SQL errors;
		// in both cases every matching script up to appVersion runs.
		int actualDatabaseVersion = getDatabaseVersion(appVersion, db);
		LOG.log("Current database version : " + actualDatabaseVersion + " - Current app version : " + appVersion);
		// Equal versions skip the update, so scripts in the directory of the current version run
		// only once.
		if (actualDatabaseVersion >= appVersion) {
			LOG.log("Don't update database because database version is bigger or equal at the app version.");
			return;
		}

		// The version is written only after all scripts succeed; on failure the old version stays.
		boolean success = executeSqlScripts(actualDatabaseVersion, appVersion, db);
		if (success) {
			updateDatabaseVersion(appVersion, db);
		}
	}
	
	/**
	 * Reads the latest version stored in the database_information table.
	 * If the table has no row yet, -1 is inserted, so scripts that fail leave it uninitialized.
	 * 
	 * @param actualAppVersion
	 * @param db : your database name
	 * @return current database version. -1 if not initialized
	 */
	@SuppressWarnings("resource")
	private int getDatabaseVersion(int actualAppVersion, String db) {
		Statement stm = null;
		try {
			stm = mySqlConnection.getConnection().createStatement();
			// The newest row by created_date gives the version; the database name is concatenated,
			// not bound.
			ResultSet rs = stm.executeQuery("SELECT * FROM " + db + ".database_information ORDER BY created_date DESC;");
			if (rs.next()) {
				return rs.getInt("version");
			} else {
				// The first run records -1 before scripts execute, then returns -1; appVersion is
				// stored only once they succeed.
				insertDatabaseVersion(-1, db);
			}
		} catch (SQLException e) {
			LOG.logTrace(e);
		} finally {
			try {
				if (stm != null)
					stm.close();
			} catch (SQLException e) {
				LOG.logTrace(e);
			}
		}

		return -1;
	}
	
	/**
	 * This method executes the .sql files found under sql/ in DatabaseUpdate.jar whose
	 * directory version is newer than the database and not newer than the app.
	 * 
	 * @param actualDatabaseVersion : actual version of the database. If value == -1, read files whatever the version.
	 * @param actualAppVersion : if actualAppVersion == 16, then read directory that have 16, 15, 14, ... as directory name
	 * @param db : your database name in which to check the current version
	 * @return false if an error occurred while reading or executing the scripts
	 */
	private boolean executeSqlScripts(int actualDatabaseVersion, int actualAppVersion, String db) {
		JarFile databaseUpdateJar = null;
		ScriptRunner scriptExecutor = new ScriptRunner(mySqlConnection.getConnection());

		try {
			// sqlPath is prefixed directly, so it must end with a path separator; a null sqlPath
			// yields a file named "nullDatabaseUpdate.jar".
			databaseUpdateJar = new JarFile(URLDecoder.decode(getSqlPath() + "DatabaseUpdate.jar", "UTF-8"));
			// Entries are sorted by their directory version, so the directories run in numeric
			// order whatever order the jar stores them in.
			List<JarEntry> sortedEntries = Collections.list(databaseUpdateJar.entries());
			sortedEntries.sort(Comparator.comparingInt(entry -> entry.getName().startsWith("sql") && entry.getName().endsWith(".sql")
					? Integer.parseInt(entry.getName().split("/")[1]) : -1));
			Enumeration<JarEntry> entries = Collections.enumeration(sortedEntries);
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name != null && name.startsWith("sql")) {
					if (name.endsWith(".sql") == false) {
						continue;
					}

					// Entry names must look like sql/<number>/...; a non-numeric second segment
					// throws NumberFormatException, which is not caught here.
					String directoryNb = name.split("/")[1];
					int versionNameDirectory = Integer.parseInt(directoryNb);
					// The database version must be -1 (uninitialized) or strictly older than the
					// directory.
					// Example: database 14, app 16 runs directories 15 and 16.
					boolean checkDbVersion = (actualDatabaseVersion == -1 || actualDatabaseVersion < versionNameDirectory);
					boolean checkAppVersion = actualAppVersion >= versionNameDirectory;
					// The database name must appear somewhere in the entry path, compared without
					// regard to case.
					boolean checkDb = name.toUpperCase().contains(db.toUpperCase());
					boolean readFilesInDirectory = checkDbVersion && checkAppVersion && checkDb;
					LOG.log("Execute ? " + readFilesInDirectory + " [Database version = " + actualDatabaseVersion + "] " + "[App version = " + actualAppVersion + "] [Directory version = " + versionNameDirectory + "]");

					if (readFilesInDirectory) {
						InputStream str = databaseUpdateJar.getInputStream(entry);
						InputStreamReader isr = new InputStreamReader(str, "UTF-8");
						BufferedReader reader = new BufferedReader(isr);
						
						// With stop-on-error, a failing statement surfaces as RuntimeSqlException,
						// which makes the method return false so the stored version is not raised.
						scriptExecutor.setStopOnError(true);
				        scriptExecutor.runScript(reader);
				        
				        reader.close();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			LOG.logTrace(e);
			return false;
		} catch (IOException e) {
			LOG.logTrace(e);
			return false;
		} catch (RuntimeSqlException e) {
			LOG.logTrace(e);
			return false;
		} finally {
			// Closing the jar closes the entry readers too, also after a failing script.
			try {
				if (databaseUpdateJar != null)
					databaseUpdateJar.close();
			} catch (IOException e) {
				LOG.logTrace(e);
			}
		}

		return true;
	}

	private void updateDatabaseVersion(int actualAppVersion, String db) {
		Statement stm = null;
		try {
			if (mySqlConnection.getConnection() != null) {
				// Autocommit is forced on so the version change persists even if the script runner
				// left it off.
				mySqlConnection.getConnection().setAutoCommit(true);
				stm = mySqlConnection.getConnection().createStatement();
				
				int id = -1;
				String selectQuery = "SELECT id FROM " + db + ".database_information LIMIT 1";
				ResultSet resSelect = stm.executeQuery(selectQuery);
				if (resSelect.next()) {
					id = resSelect.getInt("id");
				}
				
				// Ids are taken as positive; no row leaves id at -1 and an insert is done instead.
				if (id > 0) {
					String query = "UPDATE " + db + ".database_information SET version = '" + actualAppVersion + "', created_date = '" + new Timestamp(System.currentTimeMillis()) + "' WHERE id=" + id + ";";
					int result = stm.executeUpdate(query);
					if (result > 0) {
						LOG.log("Update database version to version " + actualAppVersion);
					}
				} else {
					String query = "INSERT INTO " + db + ".database_information(version,created_date) VALUES (" + actualAppVersion + ", '" + new Timestamp(System.currentTimeMillis()) + "');";
					int result = stm.executeUpdate(query);
					if (result > 0) {
						LOG.log("Update database version to version " + actualAppVersion);
					}
				}
			}
		} catch (SQLException e) {
			LOG.logTrace(e);
		} finally {
			try {
				if (stm != null)
					stm.close();
			} catch (SQLException e) {
				LOG.logTrace(e);
			}
		}
	}

	private void insertDatabaseVersion(int actualAppVersion, String db) {
		PreparedStatement pstm = null;
		try {
			if (mySqlConnection.getConnection() != null) {
				String query = "INSERT INTO " + db + ".database_information (version, created_date) VALUES (?, ?);";
				pstm = mySqlConnection.getConnection().prepareStatement(query);
				Timestamp ts = new Timestamp(System.currentTimeMillis());

				pstm.setInt(1, actualAppVersion);
				pstm.setTimestamp(2, ts);

				pstm.execute();
			}
		} catch (SQLException e) {
			LOG.logTrace(e);
		} finally {
			try {
				if (pstm != null)
					pstm.close();
			} catch (SQLException e) {
				LOG.logTrace(e);
			}
		}
	}

	public String getSqlPath() {
		return sqlPath;
	}

	public void initProperties() {
		JarFile databaseUpdateJar = null;
		try {
			// Resolved against the working directory, not the location of this class.
			databaseUpdateJar = new JarFile(URLDecoder.decode("./lib/DatabaseUpdate.jar", "UTF-8"));
			Enumeration<JarEntry> entries = databaseUpdateJar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				// Only the first entry whose name contains the properties file name is read.
				if (name != null && name.contains("uas4SqlUpdate.properties")) {
					Properties prop = new Properties();
					InputStream str = databaseUpdateJar.getInputStream(entry);
					InputStreamReader isr = new InputStreamReader(str);
					prop.load(isr);

					// A missing appVersion key throws NumberFormatException, which is not caught
					// here.
					appVersion = Integer.parseInt(prop.getProperty("appVersion"));
					sqlPath = prop.getProperty("dirSql");
					databaseUrl = prop.getProperty("databaseUrl");
					databaseUser = prop.getProperty("databaseUser");
					databasePassword = prop.getProperty("databasePassword");

					break;
				}
			}
		} catch (IOException e) {
			LOG.logTrace(e);
		} finally {
			// Closing the jar closes the properties stream too.
			try {
				if (databaseUpdateJar != null)
					databaseUpdateJar.close();
			} catch (IOException e) {
				LOG.logTrace(e);
			}
		}
	}

}
