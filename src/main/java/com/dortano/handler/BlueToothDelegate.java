/*
 * Listener callbacks for controller status, debug messages, new and history test results and ID
 * confirmation; only the debug callbacks carry data.
 */
package com.dortano.handler;

public interface BlueToothDelegate {
	//血糖控制台状态变化,包括连接和断开
	public void onDortanoMCStatusChange();
	public void onDortanoSendDebugMSg(String msg);
	//血糖控制台回复收到命令
	public void onDortanoReceiveDebugMsg(String msg);
	//回复本次开机检测数据；
	public void onDortanoMCNewTestRefresh();
	//回复开机检测历史数据；
	public void onDortanoMCHistoryDatasFeedBack();
	//回复血糖控制台设置ID成功
	public void onDortanoMCIDFeedBack();
}
