CREATE TABLE `${tabelName}` (
<#list fields as field>
	`${field.name}` <#switch field.javaClassName><#case "int">INT<#break><#case "long">BIGINT<#break><#case "short">SMALLINT<#break><#case "byte">TINYINT<#break><#case "byte[]">BLOB<#break><#default>VARCHAR(255)</#switch> COMMENT '${field.explain?replace("\\", "\\\\")?replace("'", "''")}',
</#list>
	PRIMARY KEY (`${keyName}`)
) DEFAULT CHARSET=utf8mb4
