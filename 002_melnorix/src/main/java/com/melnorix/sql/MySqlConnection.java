package com.melnorix.sql;

import com.melnorix.log.CustomLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Provides a Connection instance to your database
 * 
 */
public class MySqlConnection {
	
	private static final CustomLogger LOG = new CustomLogger(MySqlConnection.class.getName());
	private String url;
	private String user;
	private String password;
	private Connection connection;
	
	public MySqlConnection(String url, String user, String password) {
		// Connects immediately; check getConnection() for null to detect failure.
		this(url, user, password, true);
	}
	
	public MySqlConnection(String url, String user, String password, boolean autoConnect) {
		this.url = url;
		this.user = user;
		this.password = password;
		
		if (autoConnect) {
			connect();
		}
	}
	

	public boolean connect() {
		try {
			// Loads the MySQL Connector/J driver class; without it on the classpath no connection
			// is attempted.
			Class.forName("com.mysql.cj.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			LOG.warn("Please check your MySql jdbc driver.");
			e.printStackTrace();
			return false;
		}
		

		// A null user or password is not checked; only the URL is required.
		if (url == null) {
			LOG.warn("Incorrect database URL [" + url + "].");
			return false;
		}

		try {
			// the password is masked so it never reaches the log
			LOG.log("URL [" + url + "] USER [" + user + "] PWD [****]");
			// On failure connection keeps its previous value, null if never connected, and the
			// error goes to standard error rather than the logger. On success a previous
			// connection is closed.
			Connection previous = connection;
			connection = DriverManager.getConnection(url, user, password);
			if (previous != null)
				previous.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		if (connection != null)
			return true;

		return false;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Connection getConnection() {
		return connection;
	}

}
