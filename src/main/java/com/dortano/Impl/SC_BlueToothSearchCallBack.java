/*
 * Single-method listener, generic in the type of each found device.
 */
package com.dortano.Impl;

/**
 * 搜索到设备时回调
 */
public interface SC_BlueToothSearchCallBack<T> {
	void onBlueToothSeaching(T info);
}
