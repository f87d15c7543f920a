/*
 * Carries the shell, the current selection, the loaded Excel config and a console stream from an
 * action delegate to the dialog it opens, and on to the handler that dialog creates, so each step
 * reads what the previous one stored.
 */
package com.lannonex.game.excel.util;

import com.lannonex.game.excel.util.config.ExcelConfig;
import com.lannonex.game.excel.util.console.Console;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * <p>
 * <b>ActionContext</b>
 * <p>
 * 类说明:存入Action相关信息，跟随Action之间传递
 */
public class ActionContext {
	
	private Shell shell;
	private ISelection selection;
	private ExcelConfig config;
	/**
	 * Defaults to the stream Console.getConsole returns for "ExcelUtil", so messages can be
	 * printed before any setter runs.
	 */
	private MessageConsoleStream mcs = Console.getConsole("ExcelUtil");

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	public ExcelConfig getConfig() {
		return config;
	}

	public void setConfig(ExcelConfig config) {
		this.config = config;
	}

	public MessageConsoleStream getMcs() {
		return mcs;
	}

	public void setMcs(MessageConsoleStream mcs) {
		this.mcs = mcs;
	}

}
