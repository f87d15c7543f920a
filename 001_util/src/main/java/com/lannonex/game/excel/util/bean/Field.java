/*
 * Describes one sheet column, filled from its first three header cells: name, type text and
 * explanation.
 */
package com.lannonex.game.excel.util.bean;

/**
 * 
 *         表格的一列
 */
public class Field {

	/**
	 * 字段名
	 */
	private String name;
	
	/**
	 * java类型：int、long、short、byte、String或byte[]
	 */
	private String javaClassName;
	
	/**
	 * 字段说明
	 */
	private String explain;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJavaClassName() {
		// Holds the second header cell's text exactly as written; the loader does not check it
		// against the listed types.
		return javaClassName;
	}

	public void setJavaClassName(String javaClassName) {
		this.javaClassName = javaClassName;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

}
