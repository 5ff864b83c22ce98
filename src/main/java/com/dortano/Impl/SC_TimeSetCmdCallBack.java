/*
 * Single-method listener that receives the time as a java.util.Date.
 */
package com.dortano.Impl;

import java.util.Date;

/**
 * 设置血糖仪时间的回调
 */
public interface SC_TimeSetCmdCallBack {
	void onTimeSetCmdFeedback(Date date);
}
