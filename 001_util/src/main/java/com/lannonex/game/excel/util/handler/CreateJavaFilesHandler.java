/*
 * Generates Java sources from the sheets of each selected workbook with FreeMarker templates: a
 * bean, a DAO and a container class per sheet, written under the src folder of the configured Java
 * project. The constructor points FreeMarker at the plug-in's template folder. action walks the
 * selection, reads each workbook's headers with ExcelLoader and calls createFile once for each
 * requested kind. The overwrite and cancel flags belong to the instance, so a Yes to All or Cancel
 * answer in one createFile call holds for every later file this handler writes.
 */
package com.lannonex.game.excel.util.handler;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.bean.Datas;
import com.lannonex.game.excel.util.loader.ExcelLoader;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.osgi.framework.Bundle;

/**
 * 
 *         创建java代码
 */
public class CreateJavaFilesHandler implements Handler {

	/**
	 * freemark配置
	 */
	private Configuration cfg;
	
	/**
	 * 操作上下文
	 */
	private ActionContext context;
	
	/**
	 * 是否全部覆盖上一次文件，是否已经取消当前操作
	 */
	private boolean overwrite = false,cancel = false;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public CreateJavaFilesHandler(ActionContext context){
		
		this.context = context;
		
		try {
			
			//读取模板文件
			this.cfg = new Configuration();
			Bundle bundle = Platform.getBundle("com.lannonex.game.ExcelUtil");
	        URL url = FileLocator.find(bundle, new Path("./resource/java_ftl/"), null);
	        // toFileURL turns the bundle entry into a file URL on disk, because
	        // setDirectoryForTemplateLoading needs a real directory.
	        url = FileLocator.toFileURL(url);
	        File path = new File(url.getPath());
	        cfg.setDirectoryForTemplateLoading(path);	
			cfg.setObjectWrapper(new DefaultObjectWrapper());
		}
		catch (IOException e) {
			
			// An IOException here is only logged to the context's console, and the handler is
			// still built.
			context.getMcs().println(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lannonex.game.excel.util.handler.Handler#action(java.lang.Object[])
	 */	
	@Override
	public void action(Object... parameters) {	
		
		// Nothing happens unless the selection is a non-empty StructuredSelection; the loop below
		// skips elements that are not IFile.
		if (context.getSelection() == null || !(context.getSelection() instanceof StructuredSelection) || context.getSelection().isEmpty())
			return;		
		
		try {
			
			Iterator it = ((StructuredSelection)context.getSelection()).iterator();
			// Stops early once a dialog answer has set cancel.
			while (it.hasNext() && !cancel) {
				
				Object obj = it.next();
				if (obj instanceof IFile) {
					
					//加载excel
					IFile file = (IFile)obj;
					ExcelLoader loader = new ExcelLoader();
					// false: only the three header rows are needed, so no data rows are read.
					ArrayList<Datas> infos = loader.load(context, file.getLocation().toString(), false);
										
					// The target project is looked up in the selected file's workspace by the
					// configured javaProject name, not taken from the file's own project; its src
					// folder is created when missing.
					IProject project = file.getWorkspace().getRoot().getProject(context.getConfig().getJavaProject());				
					IFolder srcFolder = project.getFolder("src");
					if(!srcFolder.exists())
						srcFolder.create(true, true, null);					
					
					Iterator<Datas> iter = infos.iterator();
					while(iter.hasNext() && !cancel){
						
						// parameters[0], [1] and [2] are Booleans that choose the bean, the DAO
						// and the container, in that order. The DAO and container class names get
						// the suffixes Dao and Container; the bean gets none.
						Datas dataInfos = iter.next();
						
						//生成bean
						if ((Boolean)parameters[0])
							createFile(cfg.getTemplate("Bean.ftl"), srcFolder, "bean", "", dataInfos);
						
						//生成dao
						if ((Boolean)parameters[1])
							createFile(cfg.getTemplate("Dao.ftl"), srcFolder, "dao", "Dao", dataInfos);
						
						//生成容器文件
						if ((Boolean)parameters[2])
							createFile(cfg.getTemplate("Container.ftl"), srcFolder, "container", "Container", dataInfos);
					}
				}
			}
		}
		catch (CoreException e) {
			
			// A CoreException or IOException is logged and ends the whole run, so the remaining
			// sheets and selected files are left unprocessed.
			context.getMcs().println(e.getMessage());
		}
		catch (IOException e) {

			context.getMcs().println(e.getMessage());			
		}
	}

	/**
	 * 创建文件，文件已存在时询问是否覆盖
	 * @param temp 模板
	 * @param srcFolder 源码目录
	 * @param dir 包下的目录
	 * @param suffix 类名的后缀
	 * @param dataInfos 数据
	 * @throws CoreException
	 */
	private void createFile(Template temp, IFolder srcFolder, String dir, String suffix, Datas dataInfos) throws CoreException {
		
		// Once cancelled, every remaining call returns without touching anything.
		if (cancel)
			return;
		
		IFolder folder = srcFolder;
		// The configured base package plus dir is split on dots into nested folders, each created
		// when missing; for example, com.example.game.excel with bean gives
		// src/com/example/game/excel/bean.
		String[] dirs = new StringBuilder().append(context.getConfig().getJavaExcelPackage()).append(".").append(dir).toString().split("\\.");
		for (int i=0;i<dirs.length;i++) {

			folder = folder.getFolder(dirs[i]);
			if (!folder.exists())
				folder.create(true, true, null);
		}
		
		// Only the first letter of the sheet name is uppercased, so item gives the class Item and,
		// with the suffix Dao, the file ItemDao.java.
		String name = new StringBuilder().append(dataInfos.getName().toUpperCase().charAt(0)).append(dataInfos.getName().substring(1)).toString();
		IFile javaFile = folder.getFile(new StringBuilder().append(name).append(suffix).append(".java").toString());
		if (javaFile.exists()) {
			
			if (!overwrite) {
				
				// The dialog returns the index of the button pressed. 0 (Yes) overwrites this
				// file. 1 (Yes to All) sets overwrite, so later files are replaced without asking.
				// 2 (No) skips only this file. Any other code, including 3 (Cancel), sets cancel
				// and stops the run.
				MessageDialog dialog = new MessageDialog(context.getShell(),"Question",null, new StringBuilder().append(javaFile.getName()).append(" exits.Do you wish to overwrite?").toString(),MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL }, 0);
				dialog.open();
				
				int result = dialog.getReturnCode();
				if (result == 1)
					overwrite = true;
				else if (result == 2)
					return;
				else if (result != 0) {
					
					cancel = true;
					return;
				}
			}
			// The old file is deleted before the template is rendered, so if rendering fails
			// below, no file is left at this path.
			javaFile.delete(false, new NullProgressMonitor());
		}
		
		try{
			
			// Templates get the base package, not the sub-package. className and explain both
			// carry the capitalised name, tabelName carries the raw sheet name, and keyName
			// carries the first column's name.
			HashMap<String, Object> root = new HashMap<String, Object>();						
			root.put("package", context.getConfig().getJavaExcelPackage());			
			root.put("className", name);
			root.put("explain", name);
			root.put("tabelName", dataInfos.getName());
			root.put("keyName", dataInfos.getKey().getName());
			root.put("fields", dataInfos.getFields());
			
			// Rendering goes into memory as UTF-8, and the file is created only after process
			// returns, so a template error creates nothing.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			Writer out = new OutputStreamWriter(outStream, "UTF-8");
			temp.process(root, out);
			out.close();
			
			javaFile.create(new ByteArrayInputStream(outStream.toByteArray()), true, new NullProgressMonitor());
		}
		catch (IOException e) {
		
			// I/O and template errors are logged and skip only this file; the caller goes on with
			// the next one.
			context.getMcs().println(e.getMessage());			
		} catch (TemplateException e) {
			context.getMcs().println(e.getMessage());						
		}
	}
}
