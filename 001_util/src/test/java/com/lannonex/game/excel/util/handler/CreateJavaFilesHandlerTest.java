/*
 * Generates the Java sources for two sheets, one covering every column type and one keyed by a
 * String column. It checks the exact set of six files and compiles them together with the system
 * Java compiler.
 */
package com.lannonex.game.excel.util.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lannonex.game.excel.util.EclipseTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

public class CreateJavaFilesHandlerTest extends EclipseTestBase {

	@Test
	void writesBeanDaoAndContainerOfEachSheetThatCompile() throws Exception {
		selectXls(CreateDBFilesHandlerTest.ITEM, new String[][] { { "name", "level" }, { "String", "int" }, { "", "" } });
		// javagame is the configured javaProject folder.
		new File(workspace, "javagame").mkdir();

		new CreateJavaFilesHandler(context).action(true, true, true);

		List<String> files = Files.walk(new File(workspace, "javagame").toPath()).filter(Files::isRegularFile)
				.map(p -> workspace.toPath().relativize(p).toString()).sorted().collect(Collectors.toList());
		String excel = "javagame/src/com/example/game/excel/";
		assertEquals(List.of(excel + "bean/Item.java", excel + "bean/Monster.java", excel + "container/ItemContainer.java",
				excel + "container/MonsterContainer.java", excel + "dao/ItemDao.java", excel + "dao/MonsterDao.java"), files);

		List<String> args = new ArrayList<String>(List.of("-d", new File(workspace, "classes").getPath()));
		files.forEach(f -> args.add(new File(workspace, f).getPath()));
		// Exit code 0 means every generated file compiled, with the classes written to
		// workspace/classes.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}
}
