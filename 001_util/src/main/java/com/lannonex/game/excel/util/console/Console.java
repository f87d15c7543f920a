/*
 * Looks up an Eclipse console by name and returns a fresh output stream on it, first creating and
 * registering a message console when none has that name.
 */
package com.lannonex.game.excel.util.console;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * 
 *         Eclipse控制台
 */
public class Console {

	/**
	 * 取得控制台的输出流，控制台不存在时创建
	 * @param name 控制台名称
	 * @return 输出流
	 */
	public static MessageConsoleStream getConsole(String name) {
		
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = manager.getConsoles();
		// The first registered console whose name matches is used; each call returns a new stream,
		// even when the console is the same.
		for (int i=0;i<consoles.length;i++) {
			
			if (name.equals(consoles[i].getName()))
				return ((MessageConsole)consoles[i]).newMessageStream();
		}
		
		// The null image descriptor gives the new console no icon.
		MessageConsole console = new MessageConsole(name, null);
		manager.addConsoles(new IConsole[] {console});
		return console.newMessageStream();
	}
}
