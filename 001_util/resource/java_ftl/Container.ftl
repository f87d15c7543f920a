package ${package}.container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ${package}.bean.${className};

/**
 * ${explain} by ${keyName}
 */
public class ${className}Container {

	private Map<Object, ${className}> beans = new HashMap<Object, ${className}>();

	public void load(List<${className}> list) {
		for (${className} bean : list) {
			beans.put(bean.get${keyName?cap_first}(), bean);
		}
	}

	public ${className} get(Object key) {
		return beans.get(key);
	}
}
