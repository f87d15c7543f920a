/*
 * Checks the DB handler against a real database: the column types and comments it creates from
 * each sheet's header, the key taken from the first column, the rows inserted, and what each of
 * its two flags does alone.
 */
package com.lannonex.game.excel.util.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lannonex.game.excel.util.EclipseTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Against the MariaDB that test.sh starts, on the database excelutil_test.
 */
public class CreateDBFilesHandlerTest extends EclipseTestBase {

	/** A sheet of every column type, a value holding a quote */
	static final String[][] ITEM = { { "id", "name", "price", "count", "flag", "data" }, { "int", "String", "long", "short", "byte", "byte[]" },
			{ "编号", "名称", "价格", "数量", "标志", "数据" }, { "1", "King's Shield", "5000000000", "-2", "-1", "xyz" }, { "2", "Sword", "-7", "3", "1", "" } };

	@Test
	void createsTheTablesAndInsertsTheRows() throws Exception {
		selectXls(ITEM, new String[][] { { "id", "level" }, { "int", "int" }, { "", "" }, { "10", "5" } });
		new CreateDBFilesHandler(context).action(true, true);

		// Each column reads as name, SQL type and the sheet's explanation, in sheet order,
		// followed by the primary key column id.
		assertEquals("id int(11) 编号|name varchar(255) 名称|price bigint(20) 价格|count smallint(6) 数量|flag tinyint(4) 标志|data blob 数据|PRI id", query(
				"SELECT CONCAT(COLUMN_NAME, ' ', COLUMN_TYPE, ' ', COLUMN_COMMENT) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'excelutil_test' AND TABLE_NAME = 'item' ORDER BY ORDINAL_POSITION")
				+ "|PRI " + query("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'excelutil_test' AND TABLE_NAME = 'item' AND COLUMN_KEY = 'PRI'"));
		// CONCAT_WS skips NULLs, so the trailing comma of row 2 shows that its empty data cell was
		// stored as an empty value, not NULL; the quote in King's Shield comes through intact.
		assertEquals("1,King's Shield,5000000000,-2,-1,xyz|2,Sword,-7,3,1,", query("SELECT CONCAT_WS(',', id, name, price, count, flag, data) FROM item ORDER BY id"));
		assertEquals("10,5", query("SELECT CONCAT_WS(',', id, level) FROM monster"));
	}

	@Test
	void onlyDataReplacesTheRowsAndOnlyTableLeavesItEmpty() throws Exception {
		selectXls(ITEM);
		new CreateDBFilesHandler(context).action(true, true);

		selectXls(new String[][] { ITEM[0], ITEM[1], ITEM[2], { "3", "Bow", "8", "1", "0", "" } });
		// Flags false, true: the table ends up holding only the new workbook's row 3.
		new CreateDBFilesHandler(context).action(false, true);
		assertEquals("3,Bow", query("SELECT CONCAT_WS(',', id, name) FROM item"));

		// Flags true, false: the table is left with no rows.
		new CreateDBFilesHandler(context).action(true, false);
		assertEquals("", query("SELECT id FROM item"));
	}

	/** The query's rows, each its first column, joined by | */
	static String query(String sql) throws SQLException {
		// Gives an empty string when the query returns no rows.
		StringBuilder rows = new StringBuilder();
		try (Connection con = connect(); Statement stm = con.createStatement(); ResultSet rs = stm.executeQuery(sql)) {
			while (rs.next())
				rows.append(rows.length() == 0 ? "" : "|").append(rs.getString(1));
		}
		return rows.toString();
	}

	static Connection connect() throws SQLException {
		// Connects to excelutil_test on the local default port 3306; each caller closes its own
		// connection.
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/excelutil_test", "dev", "dev");
	}
}
