package com.lannonex.game.excel.util.handler;

/**
 * 
 *         命令接口
 */
public interface Handler {
	
	/**
	 * 行为
	 * @param parameters 参数
	 */
	public void action(Object... parameters);
}
