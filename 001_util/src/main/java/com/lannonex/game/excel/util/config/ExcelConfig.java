/*
 * Plain holder of the string settings the actions obtain by loading a project's excel_config.xml;
 * they keep it in the shared context for the dialogs and handlers.
 */
package com.lannonex.game.excel.util.config;

public class ExcelConfig {

	/**
	 * Shown by the DB dialog beside its database config file label.
	 */
	private String dbConfig;
	private String javaProject;
	/**
	 * Shown by the Java dialog beside its data directory label.
	 */
	private String javaExcelPackage;
	private String javaExcelPool;
	
	private String asProject;
	private String asRecourse;
	/**
	 * Shown by the As dialog beside its data directory label.
	 */
	private String asExcelPackage;

	public String getJavaProject() {
		return javaProject;
	}

	public void setJavaProject(String javaProject) {
		this.javaProject = javaProject;
	}

	public String getJavaExcelPool() {
		return javaExcelPool;
	}

	public void setJavaExcelPool(String javaExcelPool) {
		this.javaExcelPool = javaExcelPool;
	}

	public String getAsProject() {
		return asProject;
	}

	public void setAsProject(String asProject) {
		this.asProject = asProject;
	}

	public String getDbConfig() {
		return dbConfig;
	}

	public void setDbConfig(String dbConfig) {
		this.dbConfig = dbConfig;
	}

	public String getJavaExcelPackage() {
		return javaExcelPackage;
	}

	public void setJavaExcelPackage(String javaExcelPackage) {
		this.javaExcelPackage = javaExcelPackage;
	}

	public String getAsRecourse() {
		return asRecourse;
	}

	public void setAsRecourse(String asRecourse) {
		this.asRecourse = asRecourse;
	}

	public String getAsExcelPackage() {
		return asExcelPackage;
	}

	public void setAsExcelPackage(String asExcelPackage) {
		this.asExcelPackage = asExcelPackage;
	}

}
