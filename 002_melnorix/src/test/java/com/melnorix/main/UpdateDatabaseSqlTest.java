/*
 * Exercises the database update tool against a real server. The tool reads scripts named sql/N/
 * plus the database name and .sql from DatabaseUpdate.jar, runs those newer than the version
 * stored in database_information, and records the new version. Each test starts from an empty
 * database and writes a jar with chosen entries. It then runs the tool as a library or as a
 * separate program and reads the stored version and table columns back over JDBC.
 */
package com.melnorix.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the update tool against the MariaDB that test.sh starts, on the database melnorix_test.
 */
public class UpdateDatabaseSqlTest {

	private static final String DB = "melnorix_test";
	private static final String URL = "jdbc:mysql://localhost:3306/" + DB;
	/**
	 * SQL_1 creates this version table itself, so a fresh database's first script also sets up
	 * version tracking.
	 */
	private static final String VERSION_TABLE = "CREATE TABLE database_information (id INT AUTO_INCREMENT PRIMARY KEY, version INT, created_date DATETIME)";
	private static final String SQL_1 = VERSION_TABLE + ";\nCREATE TABLE table1 (id INT PRIMARY KEY);\n";
	private static final String SQL_2 = "CREATE TABLE table2 (id INT PRIMARY KEY);\n";
	/**
	 * SQL_3 alters table2 and so fails unless SQL_2 has already run; the tests use this to detect
	 * wrong order and repeated runs.
	 */
	private static final String SQL_3 = "ALTER TABLE table2 ADD COLUMN name VARCHAR(20);\n";

	@TempDir
	Path dir;

	@BeforeEach
	void emptyDatabase() throws SQLException {
		// Dropping and recreating the database gives each test no tables and no stored version.
		try (Connection con = connect(); Statement stm = con.createStatement()) {
			stm.execute("DROP DATABASE IF EXISTS " + DB);
			stm.execute("CREATE DATABASE " + DB);
		}
	}

	@Test
	void programReadsLibDatabaseUpdateJarOfTheWorkingFolder() throws Exception {
		String properties = "appVersion=2\ndirSql=./lib/\ndatabaseUrl=" + URL + "\ndatabaseUser=dev\ndatabasePassword=dev\n";
		File lib = dir.resolve("lib").toFile();
		lib.mkdir();
		// The properties entry carries the program's settings; dirSql ./lib/ is resolved against
		// the working folder.
		jar(lib, "uas4SqlUpdate.properties", properties, "sql/1/" + DB + ".sql", SQL_1, "sql/2/" + DB + ".sql", SQL_2);

		// A child JVM on the same classpath runs main with the database name as its only argument
		// and dir as its working folder; inheritIO passes its output to the test's console.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				UpdateDatabaseSql.class.getName(), DB).directory(dir.toFile()).inheritIO().start();

		// Exit code 0 and version 2 show that both scripts ran.
		assertEquals(0, process.waitFor());
		assertEquals(2, storedVersion());
		assertTrue(columns("table2").contains("id"));
	}

	@Test
	void libraryRunsOnlyTheFoldersNewerThanTheStoredVersion() throws Exception {
		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_1, "sql/2/" + DB + ".sql", SQL_2);
		// Arguments: target version, the folder holding the jar (with a trailing slash), URL, user
		// and password.
		UpdateDatabaseSql update = new UpdateDatabaseSql(2, dir + "/", URL, "dev", "dev");
		assertTrue(update.checkIfMySqlServiceLaunched());
		update.executeUpdateIfNeeded(DB);
		assertEquals(2, storedVersion());
		// table1 exists with its id column after the update from no version to 2.
		assertEquals("id", columns("table1"));

		// sql/1 and sql/2 running again would fail on their existing tables
		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_1, "sql/2/" + DB + ".sql", SQL_2, "sql/3/" + DB + ".sql", SQL_3);
		// Stored version 2, target 3: only sql/3 may run.
		new UpdateDatabaseSql(3, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);
		assertEquals(3, storedVersion());
		assertEquals("id,name", columns("table2"));
	}

	@Test
	void equalVersionRunsNothingAndFailingScriptKeepsTheVersion() throws Exception {
		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_1, "sql/2/" + DB + ".sql", SQL_2);
		new UpdateDatabaseSql(2, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);

		// Rewriting sql/2 as the ALTER script changes nothing at the same version, so table2 keeps
		// only id.
		jar(dir.toFile(), "sql/2/" + DB + ".sql", SQL_3);
		new UpdateDatabaseSql(2, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);
		assertEquals("id", columns("table2"));

		jar(dir.toFile(), "sql/3/" + DB + ".sql", "ALTER TABLE missing_table ADD COLUMN name INT;\n");
		// sql/3 fails on a missing table, so the stored version stays 2.
		new UpdateDatabaseSql(3, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);
		assertEquals(2, storedVersion());
	}

	@Test
	void foldersRunInVersionOrderWhateverTheOrderOfTheJar() throws Exception {
		// Entries are written as 3, 2, 1; running them in that order would fail on SQL_3.
		jar(dir.toFile(), "sql/3/" + DB + ".sql", SQL_3, "sql/2/" + DB + ".sql", SQL_2, "sql/1/" + DB + ".sql", SQL_1);
		new UpdateDatabaseSql(3, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);
		assertEquals(3, storedVersion());
		assertEquals("id,name", columns("table2"));
	}

	@Test
	void failingFirstRunOnAnEmptyVersionTableRunsTheScriptsAgain() throws Exception {
		try (Connection con = connect(); Statement stm = con.createStatement()) {
			// An existing but empty version table leaves version 1 still due.
			stm.execute(VERSION_TABLE);
		}
		// This first attempt fails, because the ALTER finds no table2, and stores nothing, so the
		// second run retries version 1.
		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_3);
		new UpdateDatabaseSql(1, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);

		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_2);
		new UpdateDatabaseSql(1, dir + "/", URL, "dev", "dev").executeUpdateIfNeeded(DB);
		assertEquals(1, storedVersion());
		assertEquals("id", columns("table2"));
	}

	@Test
	void noServerAtTheUrlRunsNothing() throws Exception {
		jar(dir.toFile(), "sql/1/" + DB + ".sql", SQL_1);
		// Port 1 has no server, so the check reports false and the update leaves the database
		// untouched.
		UpdateDatabaseSql update = new UpdateDatabaseSql(1, dir + "/", "jdbc:mysql://localhost:1/" + DB, "dev", "dev");
		assertFalse(update.checkIfMySqlServiceLaunched());
		update.executeUpdateIfNeeded(DB);
		assertEquals("", columns("table1"));
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, "dev", "dev");
	}

	/** Writes DatabaseUpdate.jar into folder, its entries in the order given (name, text, ...) */
	private static void jar(File folder, String... entries) throws IOException {
		// FileOutputStream truncates, so each call replaces the folder's jar entirely. Entries
		// must come in name, text pairs; an odd count throws ArrayIndexOutOfBoundsException.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(folder, "DatabaseUpdate.jar")))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static int storedVersion() throws SQLException {
		try (Connection con = connect(); Statement stm = con.createStatement();
				ResultSet rs = stm.executeQuery("SELECT version FROM database_information ORDER BY created_date DESC")) {
			// Takes the newest row by created_date; if the table has no rows, getInt throws
			// SQLException because there is no current row.
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The table's column names joined by commas, empty when it doesn't exist */
	private static String columns(String table) throws SQLException {
		StringBuilder names = new StringBuilder();
		// The database name is passed as the catalog, and JDBC returns the columns in ordinal
		// order, so the result follows the table's column order.
		try (Connection con = connect(); ResultSet rs = con.getMetaData().getColumns(DB, null, table, null)) {
			while (rs.next()) {
				names.append(names.length() == 0 ? "" : ",").append(rs.getString("COLUMN_NAME"));
			}
		}
		return names.toString();
	}
}
