/*
 * Keeps one chosen Bluetooth device, its signal strength and a BLE flag in static fields shared by
 * all callers, and the constructor overwrites them too. processNewDevice logs a found device and
 * judges whether it should replace the stored one. setDevice stores the choice and clearDevice
 * resets to no device at -100.
 */
package com.dortano.common;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dortano.handler.SN_MainHandler;

public class SN_Device {
	private static BluetoothDevice btDevice = null;
	private static int deviceRSSI = -100;
	private static boolean isBleDevice = false;
	private static String SN_CARE_NAME = "Dortano";
	private static String BLE_DEVICE_ADDRESS = "83:15:00";
	private static final String TAG = SN_Device.class.getSimpleName();
	
	public SN_Device(BluetoothDevice dev, int rssi){
		btDevice = dev;
		deviceRSSI = rssi;
	}
	
	public static BluetoothDevice getDevice(){
		return btDevice;
	}
	
	public static int getDeviceRSSI(){
		return deviceRSSI;
	}
	
	public static boolean isBleDevice(){
		return isBleDevice;
	}
	
	public static void setDevice(BluetoothDevice dev, int rssi, boolean isBleDev){
		btDevice = dev;
		deviceRSSI = rssi;
		isBleDevice = isBleDev;
	}
	
	
    public static void setBleState(boolean isBleDev) {
		isBleDevice = isBleDev;
    }
	
    public static void clearDevice() {
    	btDevice = null;
    	deviceRSSI = -100;
    	isBleDevice = false;
    }
	
	public static boolean processNewDevice(BluetoothDevice newDev, int rssi){
		//后三段MAC地址用于区分BLE设备
		String tempAddress = newDev.getAddress().substring(9);
		try{
			if(!tempAddress.equals(BLE_DEVICE_ADDRESS))
			{
				Log.i(TAG, "Find new BT device:[" + newDev.getName()+"]["+newDev.getAddress() + "][" + rssi + "]");
			}
			else
			{
				Log.i(TAG, "Find new BLE device:[" + newDev.getName()+"]["+newDev.getAddress() + "][" + rssi + "]");
			}
			// Example: with -70 stored, a found -60 gives true and a found -80 gives false; a
			// reading of 0 or more never wins on strength, but any device is accepted when
			// isBleState() is false.
			if ((rssi < 0 && rssi > getDeviceRSSI()) || !SN_MainHandler.isBleState())
			{
					return true;
			}
		}catch(Exception e){
			Log.i(TAG, "processDeviceName Exception:" + e);
		}
		
		return false;
	}
}
