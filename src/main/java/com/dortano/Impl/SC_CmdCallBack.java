package com.dortano.Impl;

/**
 * 命令执行结果回调：1 成功，0 失败
 */
public interface SC_CmdCallBack {
	void onCmdFeedback(int result);
}
