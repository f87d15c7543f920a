package com.lannonex.game.excel.util.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannonex.game.excel.util.EclipseTestBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Against the MariaDB that test.sh starts: the table is made by Create DB Files first.
 */
public class CreateAsFilesHandlerTest extends EclipseTestBase {

	@Test
	void writesTheResourceBeanAndContainerOfEachSheet() throws Exception {
		selectXls(CreateDBFilesHandlerTest.ITEM);
		new CreateDBFilesHandler(context).action(true, true);
		new File(workspace, "asgame").mkdir();

		new CreateAsFilesHandler(context).action(true, true, true);

		try (DataInputStream res = new DataInputStream(new FileInputStream(new File(workspace, "asgame/assets/res/item.res")))) {
			assertEquals(2, res.readInt());
			assertEquals(1, res.readInt());
			assertEquals("King's Shield", new String(res.readNBytes(res.readInt()), "UTF-8"));
			assertEquals(5000000000L, res.readLong());
			assertEquals(-2, res.readShort());
			assertEquals(-1, res.readByte());
			assertEquals("xyz", new String(res.readNBytes(res.readInt()), "UTF-8"));
			assertEquals(2, res.readInt());
			assertEquals("Sword", new String(res.readNBytes(res.readInt()), "UTF-8"));
			assertEquals(-7, res.readLong());
			assertEquals(3, res.readShort());
			assertEquals(1, res.readByte());
			assertEquals(0, res.readInt());
			assertEquals(-1, res.read());
		}
		File excel = new File(workspace, "asgame/src/com/example/game/excel");
		String bean = Files.readString(new File(excel, "bean/Item.as").toPath());
		assertTrue(bean.contains("public class Item") && bean.contains("public var price:Number;") && bean.contains("price = bytes.readInt() * 4294967296 + bytes.readUnsignedInt();"), bean);
		String container = Files.readString(new File(excel, "container/ItemContainer.as").toPath());
		assertTrue(container.contains("public class ItemContainer") && container.contains("beans[bean.id] = bean;"), container);
	}
}
