/*
 * Eclipse object action that opens the DB-file dialog for a selected workbench file. setActivePart
 * supplies the dialog's parent shell, and selectionChanged stores the selection and loads
 * excel_config.xml from the file's project into the shared context. run shows the dialog only when
 * that load took place.
 */
package com.lannonex.game.excel.util.actions;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.dialog.CreateDBFileDialog;
import com.lannonex.game.excel.util.loader.ConfigXMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CreateDBFileAction implements IObjectActionDelegate {
	
	/**ActionContext信息*/
	private ActionContext context = new ActionContext();
	/**
	 * Starts false, so run opens no dialog before a file selection has loaded a config.
	 */
	private boolean canCreate = false;

	public CreateDBFileAction() {
		super();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		context.setShell(targetPart.getSite().getShell());
	}

	@Override
	public void run(IAction action) {
		if (canCreate) {
			CreateDBFileDialog create = new CreateDBFileDialog(context, SWT.DIALOG_TRIM);
			create.open();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// 保存选中的对象
		context.setSelection(selection);
		// Only the first element of the structured selection is examined; a non-file element
		// changes neither the config nor canCreate.
		Object obj = ((StructuredSelection) context.getSelection())
				.getFirstElement();
		if (obj instanceof IFile) {
			IFile file = (IFile) obj;
			// 载入配置文件信息
			IFile configFile = file.getProject().getFile("excel_config.xml");
			if (configFile.exists()) {
				context.setConfig(new ConfigXMLLoader().load(context, configFile));
				// Set only after a config is stored, so the dialog's label and handler find one in
				// the context.
				canCreate = true;
			} else {
				context.getMcs().println("配置文件excel_config.xml没有找到！");
				canCreate = false;
			}
		}
	}
}
