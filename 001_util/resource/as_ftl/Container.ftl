package ${package}.container
{
	import flash.utils.ByteArray;
	import flash.utils.Dictionary;
	import ${package}.bean.${className};

	/**
	 * ${explain} by ${keyName}
	 */
	public class ${className}Container
	{
		private var beans:Dictionary = new Dictionary();

		/**
		 * Reads a whole .res file: the row count, then the rows
		 */
		public function load(bytes:ByteArray):void
		{
			var count:int = bytes.readInt();
			for (var i:int = 0; i < count; i++)
			{
				var bean:${className} = new ${className}();
				bean.read(bytes);
				beans[bean.${keyName}] = bean;
			}
		}

		public function get(key:*):${className}
		{
			return beans[key];
		}
	}
}
