/*
 * Rebuilds database tables and their contents from the spreadsheets selected in the workspace,
 * using SQL rendered from the plug-in's db_ftl FreeMarker templates. action builds a MyBatis
 * session factory from the first selected file's project config and loads each selected
 * spreadsheet. For each table, parameters[0] drops and recreates it through Create.ftl and
 * parameters[1] truncates it and inserts its rows through Insert.ftl. Each step opens its own
 * session, runs one statement batch and commits it explicitly.
 */
package com.lannonex.game.excel.util.handler;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.bean.Datas;
import com.lannonex.game.excel.util.loader.ExcelLoader;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.osgi.framework.Bundle;

/**
 * 
 *         创建数据库文件
 */
public class CreateDBFilesHandler implements Handler {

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
	public CreateDBFilesHandler(ActionContext context){
		
		// The context is stored first so that the catch below can log through it.
		this.context = context;
		
		try{
			
			//读取模板文件			
			this.cfg = new Configuration();
			Bundle bundle = Platform.getBundle("com.lannonex.game.ExcelUtil");
	        URL url = FileLocator.find(bundle, new Path("./resource/db_ftl/"), null);
	        url = FileLocator.toFileURL(url);
	        File path = new File(url.getPath());
	        cfg.setDirectoryForTemplateLoading(path);	
			cfg.setObjectWrapper(new DefaultObjectWrapper());
		}
		catch(IOException e){
			
			context.getMcs().println(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lannonex.game.excel.util.handler.Handler#action(java.lang.Object[])
	 */	
	@Override
	public void action(Object... parameters) {
		
		// Only a non-empty StructuredSelection is processed.
		if (context.getSelection() == null || !(context.getSelection() instanceof StructuredSelection) || context.getSelection().isEmpty())
			return;		
		
		try {
			
			//读取配置
			org.eclipse.core.internal.resources.File selection = (org.eclipse.core.internal.resources.File)((StructuredSelection)context.getSelection()).getFirstElement();
			IFile configFile = selection.getProject().getFile(context.getConfig().getDbConfig());
			Reader reader = new InputStreamReader(configFile.getContents());
			sqlMapper = new SqlSessionFactoryBuilder().build(reader);
			reader.close();
			
			Iterator it = ((StructuredSelection)context.getSelection()).iterator();
			while (it.hasNext()) {
				
				Object obj = it.next();
				if (obj instanceof org.eclipse.core.internal.resources.File) {
					
					//加载excel
					org.eclipse.core.internal.resources.File file = (org.eclipse.core.internal.resources.File)obj;
					ExcelLoader loader = new ExcelLoader();
					// This passes true as the third argument, whereas the ActionScript handler
					// passes false.
					ArrayList<Datas> infos = loader.load(context, file.getLocation().toString(), true);
					
					Iterator<Datas> iter = null;
					// IO errors are caught per selected file, so the remaining files are still
					// processed.
					try {
						
						iter = infos.iterator();
						while(iter.hasNext()){
							
							Datas dataInfos = iter.next();
							
							//写建表语句
							if ((Boolean)parameters[0]) {
								
								Template temp = cfg.getTemplate("Create.ftl");								
								createTable(temp, dataInfos);
							}
							
							//写插入语句
							if ((Boolean)parameters[1]) {
								
								Template temp = cfg.getTemplate("Insert.ftl");					
								insertData(temp, dataInfos);
							}
						}
					}
					catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
						context.getMcs().println(e.getMessage());						
					}
					catch (IOException e) {
						
						e.printStackTrace();						
						context.getMcs().println(e.getMessage());						
					}
				}
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
			context.getMcs().println(e.getMessage());
		}
	}

	/**
	 * 创建表格
	 * @param temp 模板
	 * @param dataInfos 数据
	 */
	private void createTable(Template temp , Datas dataInfos) {
		
		SqlSession session = null;
		Statement stat = null;
		try{
			
			// These model keys, including the spelling tabelName, are the names the templates must
			// use.
			HashMap<String, Object> root = new HashMap<String, Object>();						
			root.put("tabelName",dataInfos.getName());				
			root.put("keyName",dataInfos.getKey().getName());		
			root.put("fields",dataInfos.getFields());
			
			Writer out = new StringWriter();
			temp.process(root, out);
						
			Connection con;
			session = sqlMapper.openSession();
			con = session.getConnection();
			stat = con.createStatement();
			// The DROP TABLE IF EXISTS and the rendered CREATE statement run in one batch, and the
			// commit follows before the session closes.
			stat.addBatch(new StringBuilder().append("DROP TABLE IF EXISTS `").append(dataInfos.getName()).append("`;").toString());
			stat.addBatch(out.toString());
			stat.executeBatch();
			con.commit();
			
			out.close();
		} 
		catch (IOException e) {
			
			context.getMcs().println(e.getMessage());
		} catch (TemplateException e) {
			
			context.getMcs().println(e.getMessage());			
		} catch (SQLException e) {
			
			context.getMcs().println(e.getMessage());			
		}
		finally {
			
			//关闭语句和连接
			try {
				if (stat != null)
					stat.close();
			}
			catch (SQLException e) {
				
				context.getMcs().println(e.getMessage());
			}
			if (session != null)
				session.close();
		}
	}
	
	/**
	 * 写入数据
	 * @param temp 模板
	 * @param dataInfos 数据
	 */
	private void insertData(Template temp, Datas dataInfos){
		
		SqlSession session = null;
		Statement stat = null;
		try {
			
			HashMap<String, Object> root = new HashMap<String, Object>();						
			root.put("tabelName",dataInfos.getName());				
			
			root.put("fields",dataInfos.getFields());
			
			Connection con;
			session = sqlMapper.openSession();
			con = session.getConnection();
			stat = con.createStatement();
			// The batch is TRUNCATE followed by one rendered INSERT per data row, so 3 rows give 4
			// statements and zero rows leave just the TRUNCATE.
			stat.addBatch(new StringBuilder().append("TRUNCATE `").append(dataInfos.getName()).append("`").toString());
			for(int i=0;i<dataInfos.getDatas().length;i++){

				Writer out = new StringWriter();
				// The single model map is reused, with the datas entry replaced for each row
				// before rendering.
				root.put("datas",dataInfos.getDatas()[i]);
				temp.process(root, out);
				
				stat.addBatch(out.toString());
				
				out.close();
			}
			stat.executeBatch();
			con.commit();
		} 
		catch (IOException e) {
		
			context.getMcs().println(e.getMessage());
		} catch (TemplateException e) {
			
			context.getMcs().println(e.getMessage());			
		} catch (SQLException e) {
			
			context.getMcs().println(e.getMessage());			
		} 				
		finally {
			
			//关闭语句和连接
			try {
				if (stat != null)
					stat.close();
			}
			catch (SQLException e) {
				
				context.getMcs().println(e.getMessage());
			}
			if (session != null)
				session.close();
		}
	}
}
