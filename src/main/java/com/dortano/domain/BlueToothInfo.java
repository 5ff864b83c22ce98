/*
 * Serializable holder for one discovery result. The device field is transient, so after
 * deserialization only rssi and name remain and getDevice returns null.
 */
package com.dortano.domain;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * 搜索到的设备，经 SN_MainMsg 传给搜索回调
 */
public class BlueToothInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient BluetoothDevice device;
	private int rssi;
	private String name;

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
