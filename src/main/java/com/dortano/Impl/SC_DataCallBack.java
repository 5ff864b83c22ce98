/*
 * Called once per history packet, and packetIndex and packetCount let callers track progress.
 */
package com.dortano.Impl;

/**
 * 历史数据回调，每包一次
 */
public interface SC_DataCallBack<T> {
	void onReceiveSucess(T data, int packetIndex, int packetCount);
}
