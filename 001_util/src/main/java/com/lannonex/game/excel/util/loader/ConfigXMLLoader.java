/*
 * Reads the plug-in's XML settings into an ExcelConfig, taking each setting from the trimmed text
 * of the first element with that tag name.
 */
package com.lannonex.game.excel.util.loader;

import com.lannonex.game.excel.util.ActionContext;
import com.lannonex.game.excel.util.config.ExcelConfig;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 *         载入配置文件excel_config.xml
 */
public class ConfigXMLLoader {

	/**
	 * 载入配置
	 * @param context 上下文
	 * @param file 配置文件
	 * @return 配置，未配置的项为null
	 */
	public ExcelConfig load(ActionContext context, IFile file) {
		
		// Any exception, parse errors included, is only logged, and the config is returned with
		// whatever was set before the failure; a file that fails to parse gives all nulls.
		ExcelConfig config = new ExcelConfig();
		try {
			
			InputStream in = file.getContents();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			
			config.setDbConfig(getValue(root, "dbConfig"));
			config.setJavaProject(getValue(root, "javaProject"));
			config.setJavaExcelPackage(getValue(root, "javaExcelPackage"));
			config.setJavaExcelPool(getValue(root, "javaExcelPool"));
			config.setAsProject(getValue(root, "asProject"));
			config.setAsRecourse(getValue(root, "asRecourse"));
			config.setAsExcelPackage(getValue(root, "asExcelPackage"));
		}
		catch (Exception e) {
			
			context.getMcs().println(e.getMessage());
		}
		return config;
	}
	
	/**
	 * 读取子节点的文本
	 * @param root 根节点
	 * @param name 子节点名
	 * @return 文本，没有该节点时为null
	 */
	private String getValue(Element root, String name) {
		
		// getElementsByTagName searches all descendants in document order, not just direct
		// children; since the text is trimmed, an element holding only spaces gives an empty
		// string.
		NodeList nodes = root.getElementsByTagName(name);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}
}
