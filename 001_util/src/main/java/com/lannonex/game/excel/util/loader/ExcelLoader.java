/*
 * Turns every sheet of an .xls workbook, read with JXL, into a Datas. The first three rows
 * describe the columns, and the rows below them are copied as text only when readDatas is true.
 */
package com.lannonex.game.excel.util.loader;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.bean.Datas;
import com.lannonex.game.excel.util.bean.Field;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 
 *         载入excel文件，每页一个Datas：第一行字段名，第二行类型，第三行说明，以下为数据
 */
public class ExcelLoader {

	/**
	 * 表头的行数
	 */
	private static final int HEAD_ROWS = 3;

	/**
	 * 载入excel
	 * @param context 上下文
	 * @param path 文件路径
	 * @param readDatas 是否读取数据行
	 * @return 每页的信息
	 */
	public ArrayList<Datas> load(ActionContext context, String path, boolean readDatas) {
		
		ArrayList<Datas> infos = new ArrayList<Datas>();
		try {
			
			Workbook book = Workbook.getWorkbook(new File(path));
			Sheet[] sheets = book.getSheets();
			for (int s=0;s<sheets.length;s++) {
				
				Sheet sheet = sheets[s];
				ArrayList<Field> fields = new ArrayList<Field>();
				// One field for each column JXL reports. getCell takes the column first, then the
				// row, so (i, 0), (i, 1) and (i, 2) are the name, type and explanation cells of
				// column i.
				for (int i=0;i<sheet.getColumns();i++) {
					
					Field field = new Field();
					field.setName(sheet.getCell(i, 0).getContents());
					field.setJavaClassName(sheet.getCell(i, 1).getContents());
					field.setExplain(sheet.getCell(i, 2).getContents());
					fields.add(field);
				}
				
				Datas dataInfos = new Datas();
				dataInfos.setName(sheet.getName());
				dataInfos.setFields(fields);
				
				//读取数据
				if (readDatas) {
					
					// The row count minus the header rows: a sheet of 5 rows gives 2 data rows,
					// and a sheet of exactly 3 rows gives an empty array.
					String[][] datas = new String[sheet.getRows() - HEAD_ROWS][fields.size()];
					for (int row=0;row<datas.length;row++) {
						
						for (int i=0;i<fields.size();i++)
							datas[row][i] = sheet.getCell(i, row + HEAD_ROWS).getContents();
					}
					dataInfos.setDatas(datas);
				}
				infos.add(dataInfos);
			}
			book.close();
		}
		catch (BiffException e) {
			
			// On a read failure the error is logged, and the sheets loaded so far are returned;
			// there may be none.
			context.getMcs().println(e.getMessage());
		}
		catch (IOException e) {
			
			context.getMcs().println(e.getMessage());
		}
		return infos;
	}
}
