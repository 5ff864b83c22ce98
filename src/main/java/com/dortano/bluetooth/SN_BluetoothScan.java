/*
 * Registers one broadcast receiver for classic discovery and turns its broadcasts into SN_MainMsg
 * messages. A found device that passes SN_Device.processNewDevice is wrapped in a BlueToothInfo
 * with its signal strength and name, and the start and end of discovery are forwarded as messages
 * of their own. initial must run before any results arrive, and close undoes it.
 */
package com.dortano.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

/**
 * 经典蓝牙搜索：搜索由 SN_MainHandler 调用 startDiscovery 启动，这里接收搜索结果
 */
public class SN_BluetoothScan {
	private static final String TAG = "SN_BluetoothScan";
	private Context mContext;
	private boolean isReceiverRunning = false;

	public SN_BluetoothScan(Context context) {
		mContext = context;
	}

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Without the RSSI extra the value is Short.MIN_VALUE, far below any real reading.
				int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				if (device != null && SN_Device.processNewDevice(device, rssi)) {
					LogUtil.log(TAG, device.getName() + "\n" + device.getAddress());
					BlueToothInfo bti = new BlueToothInfo();
					bti.setDevice(device);
					bti.setRssi(rssi);
					bti.setName(device.getName());
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE, bti);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
			}
		}
	};

	public void initial() {
		// The flag prevents a double registration. It also lets close be called when nothing is
		// registered, without the exception that unregistering an unknown receiver throws.
		if (!isReceiverRunning) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mContext.registerReceiver(scanReceiver, filter);
			isReceiverRunning = true;
		}
	}

	public void close() {
		if (isReceiverRunning) {
			mContext.unregisterReceiver(scanReceiver);
			isReceiverRunning = false;
		}
	}
}
