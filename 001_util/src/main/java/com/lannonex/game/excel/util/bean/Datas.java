/*
 * Holds one sheet as ExcelLoader reads it: the sheet name, its columns from left to right, and
 * optionally the text of the data rows, one array per row, indexed by column.
 */
package com.lannonex.game.excel.util.bean;

import java.util.ArrayList;

/**
 * 
 *         表格的一页：表名、字段和数据
 */
public class Datas {

	/**
	 * 页名，即表名
	 */
	private String name;
	
	/**
	 * 字段，按列的顺序
	 */
	private ArrayList<Field> fields;
	
	/**
	 * 数据，每行一个数组，按列的顺序
	 */
	private String[][] datas;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public void setFields(ArrayList<Field> fields) {
		this.fields = fields;
	}

	/**
	 * 主键：第一列
	 * @return 主键字段
	 */
	public Field getKey() {
		// Throws IndexOutOfBoundsException when the field list is empty, as for a sheet with no
		// columns.
		return fields.get(0);
	}

	public String[][] getDatas() {
		// Stays null unless the sheet was loaded with data rows requested; a sheet with only its
		// header rows gives a zero-length array instead.
		return datas;
	}

	public void setDatas(String[][] datas) {
		this.datas = datas;
	}

}
