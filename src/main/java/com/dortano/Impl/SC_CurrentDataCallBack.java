package com.dortano.Impl;

/**
 * 当前测试数据回调；onStatusChange: 1 插入试条，2 正在测试，3 测试结果，4 正在关机，5 已关机，
 * 6 正在连接，7 连接错误，8 请求断开
 */
public interface SC_CurrentDataCallBack<T> {
	void onReceiveSucess(T data);

	void onReceiveSyncData(T data);

	void onStatusChange(int status);
}
