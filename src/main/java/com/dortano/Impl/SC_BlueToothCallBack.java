package com.dortano.Impl;

/**
 * 连接结果回调：16 已连接，17 连接失败
 */
public interface SC_BlueToothCallBack {
	void onConnectFeedBack(int status);
}
