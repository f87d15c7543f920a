/*
 * SWT dialog that asks whether to create tables, generate data, or both, and shows the configured
 * database config file name. open builds the widgets, centres the shell and runs an event loop
 * until the shell is disposed. OK passes both check states to CreateDBFilesHandler with the shared
 * context and closes; Cancel just closes.
 */
package com.lannonex.game.excel.util.dialog;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.handler.CreateDBFilesHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CreateDBFileDialog extends Dialog {

	protected Object result;
	protected Shell shlCreateDbFiles;
	private ActionContext context = new ActionContext();
	private Button cb_createTable;
	private Button cb_createData;
	private Group group;
	
	public CreateDBFileDialog(Shell parent, int style) {
		super(parent, style);
		setText("Java Files Dialog");
	}
	
	/**
	 * Relies on setActivePart having put a shell into the context; the given context then replaces
	 * the empty default so the config is visible.
	 */
	public CreateDBFileDialog(ActionContext context, int style) {
		this(context.getShell(), style);
		this.context = context;
	}

	public Object open() {
		createContents();
		Display display = getParent().getDisplay();
		// Centres against the display's client area: with 1366×768, the 450×300 shell lands at
		// (458, 234).
		Rectangle bounds = display.getClientArea();
		//窗口居中显示
		shlCreateDbFiles.setLocation(
				bounds.width/2 - shlCreateDbFiles.getSize().x/2, 
				bounds.height/2 - shlCreateDbFiles.getSize().y/2);
		shlCreateDbFiles.open();
		shlCreateDbFiles.layout();
		// Keeps the caller waiting until either button disposes the shell.
		while (!shlCreateDbFiles.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shlCreateDbFiles = new Shell(getParent(), getStyle());
		shlCreateDbFiles.setSize(450, 300);
		shlCreateDbFiles.setText("Create DB Files");
		
		Label lb_title = new Label(shlCreateDbFiles, SWT.NONE);
		lb_title.setBounds(27, 30, 62, 12);
		lb_title.setText("数据库配置文件");
		
		group = new Group(shlCreateDbFiles, SWT.NONE);
		group.setText("创建选择");
		group.setBounds(27, 63, 361, 123);
		
		cb_createTable = new Button(group, SWT.CHECK);
		cb_createTable.setBounds(10, 23, 242, 16);
		cb_createTable.setText("创建表");
		
		cb_createData = new Button(group, SWT.CHECK);
		cb_createData.setBounds(10, 59, 242, 16);
		cb_createData.setText("生成数据");
		
		Label lb_file = new Label(shlCreateDbFiles, SWT.NONE);
		lb_file.setBounds(89, 30, 235, 12);
		// Throws if the context holds no config; the action opens the dialog only after loading
		// one.
		lb_file.setText(context.getConfig().getDbConfig());
		
		Button btn_ok = new Button(shlCreateDbFiles, SWT.NONE);
		btn_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CreateDBFilesHandler handler = new CreateDBFilesHandler(context);
				// The table creation flag comes first and the data generation flag second.
				handler.action(cb_createTable.getSelection(), cb_createData.getSelection());
				// Closing after the call disposes the shell, which ends the loop in open.
				shlCreateDbFiles.close();
			}
		});
		btn_ok.setBounds(110, 202, 72, 22);
		btn_ok.setText("确定");
		
		Button btn_cancel = new Button(shlCreateDbFiles, SWT.NONE);
		btn_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlCreateDbFiles.close();
			}
		});
		btn_cancel.setBounds(263, 202, 72, 22);
		btn_cancel.setText("取消");

	}
}
