package ${package}.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ${package}.bean.${className};

/**
 * Reads the rows of the table ${tabelName}
 */
public class ${className}Dao {

	public List<${className}> getAll(Connection connection) throws SQLException {
		List<${className}> beans = new ArrayList<${className}>();
		Statement statement = connection.createStatement();
		try {
			ResultSet rs = statement.executeQuery("SELECT <#list fields as field>`${field.name}`<#sep>, </#list> FROM `${tabelName}`");
			while (rs.next()) {
				${className} bean = new ${className}();
<#list fields as field>
				bean.set${field.name?cap_first}(rs.get<#if field.javaClassName == "byte[]">Bytes<#else>${field.javaClassName?cap_first}</#if>(${field?counter}));
</#list>
				beans.add(bean);
			}
		} finally {
			statement.close();
		}
		return beans;
	}
}
