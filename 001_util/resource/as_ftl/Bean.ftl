package ${package}.bean
{
	import flash.utils.ByteArray;

	/**
	 * ${explain}
	 */
	public class ${className}
	{
<#list fields as field>
		/** ${field.explain} */
		public var ${field.name}:<#switch field.javaClassName><#case "long">Number<#break><#case "String">String<#break><#case "byte[]">ByteArray<#break><#default>int</#switch>;

</#list>
		/**
		 * Reads one row of the .res file, in column order
		 */
		public function read(bytes:ByteArray):void
		{
<#list fields as field>
<#switch field.javaClassName>
<#case "int">
			${field.name} = bytes.readInt();
<#break>
<#case "long">
			${field.name} = bytes.readInt() * 4294967296 + bytes.readUnsignedInt();
<#break>
<#case "short">
			${field.name} = bytes.readShort();
<#break>
<#case "byte">
			${field.name} = bytes.readByte();
<#break>
<#case "String">
			${field.name} = bytes.readUTFBytes(bytes.readInt());
<#break>
<#case "byte[]">
			${field.name} = new ByteArray();
			var ${field.name}Length:int = bytes.readInt();
			if (${field.name}Length > 0)
				bytes.readBytes(${field.name}, 0, ${field.name}Length);
<#break>
</#switch>
</#list>
		}
	}
}
