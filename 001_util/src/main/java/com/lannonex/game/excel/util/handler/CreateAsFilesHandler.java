/*
 * Generates ActionScript bean classes, binary .res data files and container classes from the
 * spreadsheets selected in the Eclipse workspace. The constructor points a FreeMarker
 * configuration at the plug-in's as_ftl template folder. action builds a MyBatis session factory
 * from the selected project's database config and loads each selected spreadsheet with
 * ExcelLoader. For each loaded table it writes the outputs chosen by three Boolean parameters into
 * the configured ActionScript project. The overwrite and cancel flags span every file and table of
 * one action call, while createResource reads its rows from the database table named after the
 * sheet.
 */
package com.lannonex.game.excel.util.handler;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.bean.Datas;
import com.lannonex.game.excel.util.bean.Field;
import com.lannonex.game.excel.util.loader.ExcelLoader;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.mina.core.buffer.IoBuffer;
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
 *         创建actionscript代码
 */
public class CreateAsFilesHandler implements Handler {

	/**
	 * freemark配置
	 */
	private Configuration cfg;
	
	/**
	 * 数据库连接句柄
	 */
	private SqlSessionFactory sqlMapper;
	
	/**
	 * 操作上下文
	 */
	private ActionContext context;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public CreateAsFilesHandler(ActionContext context){
		
		// The context is stored before the try so that the catch below can report through its
		// console.
		this.context = context;
		
		try {
			
			//读取模板文件
			this.cfg = new Configuration();
			// The template directory lives inside the plug-in bundle; FileLocator.toFileURL
			// resolves it to a file-system URL because setDirectoryForTemplateLoading needs a real
			// directory. On an IOException the message is printed and construction still
			// completes.
			Bundle bundle = Platform.getBundle("com.lannonex.game.ExcelUtil");
	        URL url = FileLocator.find(bundle, new Path("./resource/as_ftl/"), null);
	        url = FileLocator.toFileURL(url);
	        File path = new File(url.getPath());
	        cfg.setDirectoryForTemplateLoading(path);	
			cfg.setObjectWrapper(new DefaultObjectWrapper());
		}
		catch (IOException e) {
			
			context.getMcs().println(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lannonex.game.excel.util.handler.Handler#action(java.lang.Object[])
	 */	
	@Override
	public void action(Object... parameters) {	
		
		// Only a non-empty StructuredSelection is handled; anything else returns without creating
		// files.
		if (context.getSelection() == null || !(context.getSelection() instanceof StructuredSelection) || context.getSelection().isEmpty())
			return;		
		
		//是否全部覆盖上一次文件，是否已经取消当前操作
		boolean overwrite = false,cancel = false;		
		// A CoreException or IOException thrown anywhere in this block ends the whole action,
		// including any remaining selected files, after printing its message.
		try {
			
			//获取sql连接句柄
			org.eclipse.core.internal.resources.File selection = (org.eclipse.core.internal.resources.File)((StructuredSelection)context.getSelection()).getFirstElement();
			// The database config path is resolved in the project of the first selected element,
			// and that one factory serves every selected file in this call.
			IFile configFile = selection.getProject().getFile(context.getConfig().getDbConfig());
			Reader reader = new InputStreamReader(configFile.getContents());
			// sqlMapper is rebuilt on each action call and is read later by createResource.
			sqlMapper = new SqlSessionFactoryBuilder().build(reader);
			reader.close();
			
			// Every selected element is visited, and those that are not workspace files are
			// skipped.
			Iterator it = ((StructuredSelection)context.getSelection()).iterator();
			while (it.hasNext()) {
				
				Object obj = it.next();
				if (obj instanceof org.eclipse.core.internal.resources.File) {
					
					//加载excel
					org.eclipse.core.internal.resources.File file = (org.eclipse.core.internal.resources.File)obj;
					ExcelLoader loader = new ExcelLoader();
					ArrayList<Datas> infos = loader.load(context, file.getLocation().toString(), false);
										
					// Output goes to the project named by getAsProject; its src folder is created
					// on first use.
					IProject project = file.getWorkspace().getRoot().getProject(context.getConfig().getAsProject());				
					IFolder srcFolder = project.getFolder("src");
					if(!srcFolder.exists())
						srcFolder.create(true, true, null);					
					
					Iterator<Datas> iter = infos.iterator();
					// Once cancel is set no further tables are generated, though the loop over
					// selected files keeps running.
					while(iter.hasNext() && !cancel){
						
						Datas dataInfos = iter.next();
						
						//生成bean
						if ((Boolean)parameters[0] && !cancel) {
							
							Template temp = cfg.getTemplate("Bean.ftl");
							IFolder folder = srcFolder;
							
							// The dotted package becomes nested folders, so "com.game.data" yields
							// src/com/game/data/bean; each level is created if it is missing.
							String[] dirs = context.getConfig().getAsExcelPackage().split("\\.");
							for (int i=0;i<dirs.length;i++) {

								folder = folder.getFolder(dirs[i]);
								if (!folder.exists())
									folder.create(true, true, null);
							}
							
							folder = folder.getFolder("bean");
							if (!folder.exists())
								folder.create(true, true, null);
							
							//创建文件
							String name = new StringBuilder().append(dataInfos.getName().toUpperCase().charAt(0)).append(dataInfos.getName().substring(1)).toString();
							IFile beanFile = folder.getFile(new StringBuilder().append(name).append(".as").toString());
							// Existing files are deleted before regeneration because createBean
							// creates the file rather than updating it.
							if (beanFile.exists()) {
																
								if (!overwrite) {
									
									// The button order fixes the return codes: 0 Yes, 1 Yes to
									// All, 2 No, 3 Cancel.
									MessageDialog dialog = new MessageDialog(context.getShell(),"Question",null, new StringBuilder().append(beanFile.getName()).append(" exits.Do you wish to overwrite?").toString(),MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL }, 0);
									dialog.open();
									
									int result = dialog.getReturnCode();
									if (result == 0) {
										
										beanFile.delete(false, new NullProgressMonitor());
										createBean(temp, beanFile, dataInfos);	
									}
									else if (result == 1) {

										// Setting overwrite makes every later existing file, of
										// any kind and in any table, be replaced without asking.
										overwrite = true;
										beanFile.delete(false, new NullProgressMonitor());
										createBean(temp, beanFile, dataInfos);					
									}
									else if (result == 2) {
										//否：只跳过这个文件
									}
									else if (result == 3) {
														
										// break leaves the table loop, and the cancel flag also
										// stops the resource and container steps for this table.
										cancel = true;
										break;
									}
								}
								else {
									
									beanFile.delete(false, new NullProgressMonitor());
									createBean(temp, beanFile, dataInfos);								
								}	
							}
							else
								createBean(temp, beanFile, dataInfos);
						}
						
						//生成资源文件					
						if((Boolean)parameters[1] && !cancel){
						
							// Unlike the bean and container paths, the resource folder starts at
							// the project root rather than src, so "bin.res" yields
							// project/bin/res.
							IFolder folder = null;
							
							String[] dirs = context.getConfig().getAsRecourse().split("\\.");
							for(int i=0;i<dirs.length;i++){
								
								if (folder == null)
									folder = project.getFolder(dirs[i]);
								else
									folder = folder.getFolder(dirs[i]);
								
								if (!folder.exists())
									folder.create(true, true, null);
							}
							
							// The resource file keeps the table name as it is, without
							// capitalising it, plus ".res".
							IFile resourceFile = folder.getFile(new StringBuilder().append(dataInfos.getName()).append(".res").toString());
							if (resourceFile.exists()) {
								
								if (!overwrite) {
									
									MessageDialog dialog = new MessageDialog(context.getShell(),"Question",null, new StringBuilder().append(resourceFile.getName()).append(" exits.Do you wish to overwrite?").toString(),MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL }, 0);
									dialog.open();							
									
									int result = dialog.getReturnCode();
									if (result == 0) {

										resourceFile.delete(false, new NullProgressMonitor());
										createResource(resourceFile, dataInfos);	
									}
									else if (result == 1) {
										
										overwrite = true;
										resourceFile.delete(false, new NullProgressMonitor());
										createResource(resourceFile, dataInfos);		
									}
									else if (result == 2) {
										//否：只跳过这个文件
									}
									else if (result == 3) {
									
										cancel = true;
										break;
									}
								}// if (!overwrite)
								else {
									
									resourceFile.delete(false, new NullProgressMonitor());
									createResource(resourceFile, dataInfos);								
								}
							}// if (resourceFile.exists())
							else
								createResource(resourceFile, dataInfos);
						}
						
						//生成容器文件
						if ((Boolean)parameters[2] && !cancel) {
							
							Template temp = cfg.getTemplate("Container.ftl");
							IFolder folder = srcFolder;
							
							String[] dirs = context.getConfig().getAsExcelPackage().split("\\.");
							for (int i=0;i<dirs.length;i++) {

								folder = folder.getFolder(dirs[i]);
								if (!folder.exists())
									folder.create(true, true, null);
							}
							
							folder = folder.getFolder("container");
							if (!folder.exists())
								folder.create(true, true, null);
							
							//创建文件
							String name = new StringBuilder().append(dataInfos.getName().toUpperCase().charAt(0)).append(dataInfos.getName().substring(1)).toString();
							IFile containerFile = folder.getFile(new StringBuilder().append(name).append("Container.as").toString());
							if (containerFile.exists()) {
																
								if (!overwrite) {
									
									MessageDialog dialog = new MessageDialog(context.getShell(),"Question",null, new StringBuilder().append(containerFile.getName()).append(" exits.Do you wish to overwrite?").toString(),MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL }, 0);
									dialog.open();
									
									int result = dialog.getReturnCode();
									if (result == 0) {
										
										containerFile.delete(false, new NullProgressMonitor());
										createContainer(temp, containerFile, dataInfos);	
									}
									else if (result == 1) {

										overwrite = true;
										containerFile.delete(false, new NullProgressMonitor());
										createContainer(temp, containerFile, dataInfos);					
									}
									else if (result == 2)
										continue;
									else if (result == 3) {
														
										cancel = true;
										break;
									}
								}
								else {
									
									containerFile.delete(false, new NullProgressMonitor());
									createContainer(temp, containerFile, dataInfos);								
								}	
							}
							else
								createContainer(temp, containerFile, dataInfos);
						}
					}
				}// if (obj instanceof File)
			}// while (it.hasNext())	
		}
		catch (CoreException e) {
			
			// Exceptions are reported to the console instead of being thrown to the caller.
			context.getMcs().println(e.getMessage());
		}
		catch (IOException e) {

			context.getMcs().println(e.getMessage());			
		}
	}

	/**
	 * 创建bean
	 * @param temp 模板
	 * @param file 文件
	 * @param dataInfos 数据
	 */
	private void createBean(Template temp , IFile file,Datas dataInfos){
		
		try{
			
			// The model keys package, className, explain and fields are the names Bean.ftl reads;
			// explain currently receives the same value as className.
			String name = new StringBuilder().append(dataInfos.getName().toUpperCase().charAt(0)).append(dataInfos.getName().substring(1)).toString();
			
			HashMap<String, Object> root = new HashMap<String, Object>();						
			root.put("package", context.getConfig().getAsExcelPackage());			
			root.put("className", name);											
			root.put("explain",name);										
			root.put("fields", dataInfos.getFields());
			
			// The template is rendered into memory and the bytes are handed to file.create, with
			// the writer using the platform default encoding.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			Writer out = new OutputStreamWriter(outStream);
			temp.process(root, out);			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
			
			file.create(inputStream, true, new NullProgressMonitor());
			
			out.close();
			outStream.close();
			inputStream.close();
		}
		catch (IOException e) {
		
			context.getMcs().println(e.getMessage());			
		} catch (TemplateException e) {
			context.getMcs().println(e.getMessage());						
		} catch (CoreException e) {
			context.getMcs().println(e.getMessage());						
		}
	}
	
	/**
	 * 创建资源文件
	 * @param file 文件
	 * @param dataInfos 数据
	 */
	private void createResource(IFile file , Datas dataInfos) {
		
		SqlSession session = null;
		Statement stat = null;
		try{

			// The file layout is a 4-byte row count, then for each row every field in getFields
			// order, with a String or byte[] field written as a 4-byte length followed by its
			// bytes.
			IoBuffer buf = IoBuffer.allocate(1024);
			buf.setAutoExpand(true);
			buf.setAutoShrink(true);
			//记录条数占位，写完数据后回填
			buf.putInt(0);
			
			// k counts the rows so the placeholder at offset 0 can be filled in after the loop.
			int k = 0;
			session = sqlMapper.openSession();
			stat = session.getConnection().createStatement();
			// select * maps column i+1 to field i, so the table's column order must match the
			// field list.
			ResultSet rs = stat.executeQuery(new StringBuilder().append("select * from ").append(dataInfos.getName()).toString());
			while (rs.next()) {
				k++;
				for(int i=0;i<dataInfos.getFields().size();i++){
					
					Field field = dataInfos.getFields().get(i);
					// int, long, short and byte fields are written at 4, 8, 2 and 1 bytes; a field
					// with any other type name writes nothing. For example, 2 rows of one int and
					// one String "ab" give 4 + 2 × (4 + 4 + 2) = 24 bytes.
					if ("int".equals(field.getJavaClassName()))
						buf.putInt(rs.getInt(i+1));
					else if ("long".equals(field.getJavaClassName()))
						buf.putLong(rs.getLong(i+1));
					else if ("short".equals(field.getJavaClassName()))
						buf.putShort(rs.getShort(i+1));
					else if ("byte".equals(field.getJavaClassName()))
						buf.put(rs.getByte(i+1));
					else if ("String".equals(field.getJavaClassName())) {

						//null写成空字符串
						String value = rs.getString(i+1);
						if (value == null)
							value = "";
						byte[] b = value.getBytes("UTF-8");
						buf.putInt(b.length);
						buf.put(b);
					}
					else if ("byte[]".equals(field.getJavaClassName())) {
						
						//null写成空数组
						byte[] b = rs.getBytes(i+1);
						if (b == null)
							b = new byte[0];
						buf.putInt(b.length);
						buf.put(b);
					}
				}
			}
			// flip sets the limit to the written length and rewinds, putInt(k) overwrites the
			// placeholder count, and position(0) rewinds again so remaining() covers the whole
			// payload.
			buf.flip();
			buf.putInt(k);
			buf.position(0);
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);	
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			
			file.create(inputStream, true, new NullProgressMonitor());
			inputStream.close();
		} 
		catch (IOException e) {

			context.getMcs().println(e.getMessage());						
		} 
		catch (CoreException e) {

			context.getMcs().println(e.getMessage());
		}
		catch (SQLException e) {

			context.getMcs().println(e.getMessage());
		}
		finally {
			
			//关闭语句（连同结果集）和连接
			try {
				if (stat != null)
					stat.close();
			}
			catch (SQLException e) {

				context.getMcs().println(e.getMessage());
			}
			// The session is closed in finally, so the connection is released even when the query
			// or the file creation fails.
			if (session != null)
				session.close();
		}
	}
	
	/**
	 * 创建容器文件
	 * @param temp 模板
	 * @param file 文件
	 * @param dataInfos 数据
	 */
	private void createContainer(Template temp, IFile file,Datas dataInfos){
		
		try{
			
			// The container model carries keyName from the table's key field instead of the field
			// list; its other keys match those of the bean.
			String name = new StringBuilder().append(dataInfos.getName().toUpperCase().charAt(0)).append(dataInfos.getName().substring(1)).toString();
			
			HashMap<String, Object> root = new HashMap<String, Object>();						
			root.put("package", context.getConfig().getAsExcelPackage());			
			root.put("className", name);											
			root.put("explain",name);							
			root.put("keyName",dataInfos.getKey().getName());
			
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			Writer out = new OutputStreamWriter(outStream);
			temp.process(root, out);			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
			
			// The true flag forces creation even when the workspace is out of sync with the file
			// system.
			file.create(inputStream, true, new NullProgressMonitor());
			
			out.close();
			outStream.close();
			inputStream.close();
		}
		catch (IOException e) {
		
			context.getMcs().println(e.getMessage());			
		} catch (TemplateException e) {
			context.getMcs().println(e.getMessage());						
		} catch (CoreException e) {
			context.getMcs().println(e.getMessage());						
		}
	}
}
