/*
 * SWT dialog for choosing which Java files to generate from the configured Excel package, using
 * dao, container and bean check boxes. open builds the widgets, centres the shell and dispatches
 * events until the shell is disposed. OK sends the three check states to CreateJavaFilesHandler
 * with the shared context and closes; Cancel only closes.
 */
package com.lannonex.game.excel.util.dialog;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.handler.CreateJavaFilesHandler;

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

public class CreateJavaFileDialog extends Dialog {

	protected Object result;
	protected Shell shlCreateJavaFiles;
	private ActionContext context = new ActionContext();
	private Button cb_dao;
	private Button cb_container;
	private Button cb_bean;
	private Group group;
	
	public CreateJavaFileDialog(Shell parent, int style) {
		super(parent, style);
		setText("Java Files Dialog");
	}
	
	/**
	 * Uses the shell that setActivePart stored in the context, and swaps the empty default context
	 * for the shared one that carries the config.
	 */
	public CreateJavaFileDialog(ActionContext context, int style) {
		this(context.getShell(), style);
		this.context = context;
	}

	public Object open() {
		createContents();
		Display display = getParent().getDisplay();
		// Half the client area minus half the shell size: a 1280×1024 area and a 450×300 shell
		// give (415, 362).
		Rectangle bounds = display.getClientArea();
		//窗口居中显示
		shlCreateJavaFiles.setLocation(
				bounds.width/2 - shlCreateJavaFiles.getSize().x/2, 
				bounds.height/2 - shlCreateJavaFiles.getSize().y/2);
		shlCreateJavaFiles.open();
		shlCreateJavaFiles.layout();
		// open returns only after OK or Cancel has closed the shell.
		while (!shlCreateJavaFiles.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shlCreateJavaFiles = new Shell(getParent(), getStyle());
		shlCreateJavaFiles.setSize(450, 300);
		shlCreateJavaFiles.setText("Create Java Files");
		
		Label lb_title = new Label(shlCreateJavaFiles, SWT.NONE);
		lb_title.setBounds(27, 30, 62, 12);
		lb_title.setText("数据目录");
		
		group = new Group(shlCreateJavaFiles, SWT.NONE);
		group.setText("创建选择");
		group.setBounds(27, 63, 361, 123);
		
		cb_dao = new Button(group, SWT.CHECK);
		cb_dao.setBounds(10, 23, 242, 16);
		cb_dao.setText("数据Dao");
		
		cb_container = new Button(group, SWT.CHECK);
		cb_container.setBounds(10, 59, 242, 16);
		cb_container.setText("数据Container");
		
		cb_bean = new Button(group, SWT.CHECK);
		cb_bean.setBounds(10, 95, 242, 16);
		cb_bean.setText("数据Bean");
		
		Label lb_file = new Label(shlCreateJavaFiles, SWT.NONE);
		lb_file.setBounds(89, 30, 235, 12);
		// Requires the config the action loaded; without one, this line fails before the shell
		// opens.
		lb_file.setText(context.getConfig().getJavaExcelPackage());
		
		Button btn_ok = new Button(shlCreateJavaFiles, SWT.NONE);
		btn_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CreateJavaFilesHandler handler = new CreateJavaFilesHandler(context);
				// States are passed as bean, dao, container, which differs from the on-screen
				// order of dao, container, bean.
				handler.action(cb_bean.getSelection(), cb_dao.getSelection(), cb_container.getSelection());
				// Closing after the handler call disposes the shell and ends the event loop in
				// open.
				shlCreateJavaFiles.close();
			}
		});
		btn_ok.setBounds(110, 202, 72, 22);
		btn_ok.setText("确定");
		
		Button btn_cancel = new Button(shlCreateJavaFiles, SWT.NONE);
		btn_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlCreateJavaFiles.close();
			}
		});
		btn_cancel.setBounds(263, 202, 72, 22);
		btn_cancel.setText("取消");

	}
}
