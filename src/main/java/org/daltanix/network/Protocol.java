/*
 * Holds operation tag codes; encode(Block, type) logs block.toString() + "@" + type for every
 * type, and decode ignores null and logs any other incoming line, prefixed as coming from the
 * other side, via Logger.
 */
package org.daltanix.network;

import org.daltanix.log.Logger;
import org.daltanix.views.Block;

/**********************************
	通信协议，规约：tag@Object[]@ID
	tag为当前操作类型
	Object[]据不同的tag包含不同内容
	ID为发送对象编号
**********************************/
public class Protocol {
	public static final int BLOCK_CREAT = 1;
	public static final int BLOCK_TIME_CHANGE = 2;
	public static final int BLOCK_TEXT_CHANGE = 3;
	public static final int BLOCK_STYLE_CHANGE = 4;
	public static final int BLOCK_REMOVE = 9;
	
	
	public static void encode(int type) {//针对没有输入参数的。
		
	}
	public static void encode(Block block, int type) {//针对block的。
		switch (type) {
		default:
			Logger.disp(block.toString() + "@" + type);
			break;
		}
	}
	public static void decode(String line) {//获得后看一下。处理一下执行进来。
		if(line == null) return;
		Logger.disp("对方：" + line);
	}
}
