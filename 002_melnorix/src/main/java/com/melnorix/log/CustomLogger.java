package com.melnorix.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CustomLogger {
	
	/**
	 * The Logger of this instance's class name.
	 */
	private Logger logger;
	private String className;
	
	public CustomLogger(String className) {
		this.initLogger(className);
	}
	
	private void initLogger(String className) {
		try {
			this.className = className;
			logger = Logger.getLogger(className);
		} catch (SecurityException e) {
			// If getLogger throws, logger may still be null and this call would then fail too.
			logTrace(e);
		}
	}

	/**
	 * Use this logger when only log some parts of your code. Not a trace.
	 * 
	 * @param msg
	 */
	public void log(String msg) {
		logger.info(className + " : " + msg);
	}

	/**
	 * Use this logger in catch block
	 * 
	 * @param msg
	 */
	public void warn(String msg) {
		logger.warning(className + " : " + msg);
	}

	/**
	 * Use this logger in catch block to print stack trace of the exception.
	 * 
	 * @param e
	 */
	public void logTrace(Exception e) {
		logger.log(Level.SEVERE, className + " : " + ExceptionUtils.getStackTrace(e));
	}
	
}
