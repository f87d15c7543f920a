/*
 * Runs the .as generator over the item sheet after the DB handler has built and filled its table.
 * It checks the binary resource byte by byte, the generated bean and container sources, and that
 * answering No to existing files still writes a file that is absent.
 */
package com.lannonex.game.excel.util.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.lannonex.game.excel.util.EclipseTestBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

/**
 * Against the MariaDB that test.sh starts: the table is made by Create DB Files first.
 */
public class CreateAsFilesHandlerTest extends EclipseTestBase {

	@Test
	void writesTheResourceBeanAndContainerOfEachSheetAndNoSkipsOnlyThatFile() throws Exception {
		// action(true, true) builds the item table and inserts its two rows; asgame is the
		// configured asProject folder.
		selectXls(CreateDBFilesHandlerTest.ITEM);
		new CreateDBFilesHandler(context).action(true, true);
		new File(workspace, "asgame").mkdir();
		// a row of nulls, written as zeros and empty strings
		try (Connection con = CreateDBFilesHandlerTest.connect(); Statement stm = con.createStatement()) {
			// Only the key is set, so every other column of row 3 is NULL.
			stm.executeUpdate("INSERT INTO item (id) VALUES (3)");
		}

		new CreateAsFilesHandler(context).action(true, true, true);

		// DataInputStream reads big-endian. The file holds a row count, then each row's columns in
		// sheet order; strings and byte arrays are written as an int length followed by their
		// bytes.
		try (DataInputStream res = new DataInputStream(new FileInputStream(new File(workspace, "asgame/assets/res/item.res")))) {
			assertEquals(3, res.readInt());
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
			// Length 0 of row 2's empty data column.
			assertEquals(0, res.readInt());
			// Row 3 takes 4+4+8+2+1+4 = 23 bytes: id, name length, price, count, flag and data
			// length. Only the id's low byte, at index 3, is non-zero.
			byte[] nulls = new byte[4 + 4 + 8 + 2 + 1 + 4];
			nulls[3] = 3;
			assertArrayEquals(nulls, res.readAllBytes());
		}
		File excel = new File(workspace, "asgame/src/com/example/game/excel");
		String bean = Files.readString(new File(excel, "bean/Item.as").toPath());
		// A long is read as a signed high int times 2^32 plus an unsigned low int; 5000000000 is 1
		// × 4294967296 + 705032704.
		assertTrue(bean.contains("public class Item") && bean.contains("public var price:Number;") && bean.contains("price = bytes.readInt() * 4294967296 + bytes.readUnsignedInt();"), bean);
		String container = Files.readString(new File(excel, "container/ItemContainer.as").toPath());
		assertTrue(container.contains("public class ItemContainer") && container.contains("beans[bean.id] = bean;"), container);

		// No to the existing bean and resource files still writes the missing container
		File containerFile = new File(excel, "container/ItemContainer.as");
		containerFile.delete();
		// Every dialog is a mock that returns 2, the No button, so existing files are kept and
		// nothing is shown.
		try (MockedConstruction<MessageDialog> dialogs = mockConstruction(MessageDialog.class, (dialog, c) -> when(dialog.getReturnCode()).thenReturn(2))) {
			new CreateAsFilesHandler(context).action(true, true, true);
		}
		assertTrue(containerFile.exists());
	}
}
