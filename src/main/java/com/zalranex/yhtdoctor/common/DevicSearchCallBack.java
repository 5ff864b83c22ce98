/*
 * The interface has one abstract method, so an anonymous class or a lambda can implement it.
 */
package com.zalranex.yhtdoctor.common;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 搜索到设备时回调
 */
public interface DevicSearchCallBack {
	void onDevicSearch(BluetoothDevice device);
}
