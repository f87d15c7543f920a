/*
 * SWT dialog that lets the user pick which As files to generate, using resource, container and
 * bean check boxes. open builds the widgets, centres the shell on the display and pumps events
 * until the shell is disposed. OK hands the three check states to CreateAsFilesHandler with the
 * shared context and then closes; Cancel only closes.
 */
package com.lannonex.game.excel.util.dialog;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.handler.CreateAsFilesHandler;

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

public class CreateAsFileDialog extends Dialog {

	protected Object result;
	protected Shell shlCreateAsFiles;
	private ActionContext context = new ActionContext();
	private Button cb_resource;
	private Button cb_container;
	private Button cb_bean;
	private Group group;
	
	public CreateAsFileDialog(Shell parent, int style) {
		super(parent, style);
		setText("Java Files Dialog");
	}
	
	/**
	 * The shell comes from the context, so setActivePart must have stored one before this runs;
	 * the passed context then replaces the empty default.
	 */
	public CreateAsFileDialog(ActionContext context, int style) {
		this(context.getShell(), style);
		this.context = context;
	}

	public Object open() {
		createContents();
		Display display = getParent().getDisplay();
		// For a 1920×1080 client area and the 450×300 shell, this places the top-left corner at
		// (735, 390).
		Rectangle bounds = display.getClientArea();
		//窗口居中显示
		shlCreateAsFiles.setLocation(
				bounds.width/2 - shlCreateAsFiles.getSize().x/2, 
				bounds.height/2 - shlCreateAsFiles.getSize().y/2);
		shlCreateAsFiles.open();
		shlCreateAsFiles.layout();
		// Blocks the caller on the UI thread until OK or Cancel closes, and so disposes, the
		// shell.
		while (!shlCreateAsFiles.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shlCreateAsFiles = new Shell(getParent(), getStyle());
		shlCreateAsFiles.setSize(450, 300);
		shlCreateAsFiles.setText("Create As Files");
		
		Label lb_title = new Label(shlCreateAsFiles, SWT.NONE);
		lb_title.setBounds(27, 30, 62, 12);
		lb_title.setText("数据目录");
		
		group = new Group(shlCreateAsFiles, SWT.NONE);
		group.setText("创建选择");
		group.setBounds(27, 63, 361, 123);
		
		cb_resource = new Button(group, SWT.CHECK);
		cb_resource.setBounds(10, 23, 242, 16);
		cb_resource.setText("数据Recourse文件");
		
		cb_container = new Button(group, SWT.CHECK);
		cb_container.setBounds(10, 59, 242, 16);
		cb_container.setText("数据Container");
		
		cb_bean = new Button(group, SWT.CHECK);
		cb_bean.setBounds(10, 95, 242, 16);
		cb_bean.setText("数据Bean");
		
		Label lb_file = new Label(shlCreateAsFiles, SWT.NONE);
		lb_file.setBounds(89, 30, 235, 12);
		// Needs a loaded config; the action opens this dialog only after setting one.
		lb_file.setText(context.getConfig().getAsExcelPackage());
		
		Button btn_ok = new Button(shlCreateAsFiles, SWT.NONE);
		btn_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CreateAsFilesHandler handler = new CreateAsFilesHandler(context);
				// Check states go in bean, resource, container order, not the order the boxes
				// appear on screen.
				handler.action(cb_bean.getSelection(), cb_resource.getSelection(), cb_container.getSelection());
				// Runs only after the handler's action call returns.
				shlCreateAsFiles.close();
			}
		});
		btn_ok.setBounds(110, 202, 72, 22);
		btn_ok.setText("确定");
		
		Button btn_cancel = new Button(shlCreateAsFiles, SWT.NONE);
		btn_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlCreateAsFiles.close();
			}
		});
		btn_cancel.setBounds(263, 202, 72, 22);
		btn_cancel.setText("取消");

	}
}
