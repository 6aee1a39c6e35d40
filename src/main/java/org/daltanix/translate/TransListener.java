/*
 * Callback that receives one result string per translation request.
 */
package org.daltanix.translate;

/**
 * 翻译完成的回调；出错时结果以“错误代码:”开头。
 */
public interface TransListener {
	void TransDone(String result);
}
