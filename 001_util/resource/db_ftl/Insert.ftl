INSERT INTO `${tabelName}` (<#list fields as field>`${field.name}`<#sep>, </#list>) VALUES (<#list datas as value>'${value?replace("\\", "\\\\")?replace("'", "''")}'<#sep>, </#list>)
