/*
 * Over the mocked workspace of EclipseTestBase, checks two things. The DB file action opens its
 * dialog only once excel_config.xml is in the selected file's project folder, and the loaded
 * settings match the example file. ExcelLoader always reads sheet headers but reads data rows only
 * on request.
 */
package com.lannonex.game.excel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;

import com.lannonex.game.excel.util.actions.CreateDBFileAction;
import com.lannonex.game.excel.util.bean.Datas;
import com.lannonex.game.excel.util.config.ExcelConfig;
import com.lannonex.game.excel.util.dialog.CreateDBFileDialog;
import com.lannonex.game.excel.util.loader.ExcelLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

public class ConfigAndExcelLoaderTest extends EclipseTestBase {

	@Test
	void selectionLoadsTheProjectsConfigAndWithoutItNoDialogOpens() throws Exception {
		// selectXls writes the project folder without excel_config.xml, so the first selection
		// finds no config.
		selectXls(new String[][] { { "id" }, { "int" }, { "" } });
		CreateDBFileAction action = new CreateDBFileAction();
		// mockConstruction replaces each CreateDBFileDialog with a mock, so nothing opens, and
		// constructed() counts how many the action built.
		try (MockedConstruction<CreateDBFileDialog> dialogs = mockConstruction(CreateDBFileDialog.class)) {
			// before any file selection has loaded a config
			action.run(null);
			action.selectionChanged(null, context.getSelection());
			action.run(null);
			// verify expects exactly one call by default, so the message that excel_config.xml was
			// not found is logged once over both runs.
			verify(mcs).println("配置文件excel_config.xml没有找到！");
			assertEquals(0, dialogs.constructed().size());

			// With the example config copied into the project folder, a new selection event finds
			// it, and the next run builds one dialog.
			Files.copy(new File("example/excel_config.xml").toPath(), new File(workspace, "game/excel_config.xml").toPath());
			action.selectionChanged(null, context.getSelection());
			action.run(null);
			assertEquals(1, dialogs.constructed().size());
		}

		// Every setting matches example/excel_config.xml.
		ExcelConfig config = context.getConfig();
		assertEquals("mybatis-config.xml", config.getDbConfig());
		assertEquals("javagame", config.getJavaProject());
		assertEquals("com.example.game.excel", config.getJavaExcelPackage());
		assertEquals("com.example.game.pool", config.getJavaExcelPool());
		assertEquals("asgame", config.getAsProject());
		assertEquals("assets.res", config.getAsRecourse());
		assertEquals("com.example.game.excel", config.getAsExcelPackage());
	}

	@Test
	void sheetsHaveNamesTypesAndCommentsOnTopAndDataRowsReadOnlyWhenAsked() throws Exception {
		// Two sheets: item, with two columns and two data rows, and monster, with its header only.
		String path = selectXls(new String[][] { { "id", "name" }, { "int", "String" }, { "编号", "名称" }, { "1", "a" }, { "2", "b" } },
				new String[][] { { "key" }, { "long" }, { "" } }).getPath();

		ArrayList<Datas> sheets = new ExcelLoader().load(context, path, false);
		assertEquals(2, sheets.size());
		Datas item = sheets.get(0);
		assertEquals("item", item.getName());
		assertEquals("id", item.getKey().getName());
		assertEquals("String", item.getFields().get(1).getJavaClassName());
		assertEquals("名称", item.getFields().get(1).getExplain());
		// Without readDatas, the data array stays null.
		assertNull(item.getDatas());

		sheets = new ExcelLoader().load(context, path, true);
		assertArrayEquals(new String[][] { { "1", "a" }, { "2", "b" } }, sheets.get(0).getDatas());
		// A header-only sheet yields an empty array, not null.
		assertEquals(0, sheets.get(1).getDatas().length);
	}
}
