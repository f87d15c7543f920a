package ${package}.bean;

/**
 * ${explain}
 */
public class ${className} {

<#list fields as field>
	/** ${field.explain} */
	private ${field.javaClassName} ${field.name};

</#list>
<#list fields as field>
	public ${field.javaClassName} get${field.name?cap_first}() {
		return ${field.name};
	}

	public void set${field.name?cap_first}(${field.javaClassName} ${field.name}) {
		this.${field.name} = ${field.name};
	}

</#list>
}
