/*
 * Runs a time-limited BLE scan through the given adapter and handler. Starting posts a runnable
 * that stops the scan after SCAN_PERIOD milliseconds, and stopping early removes that runnable.
 * Each device that SN_Device accepts is reported to the UI as a BlueToothInfo message.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeScan {
	private final static String TAG = "SN_BluetoothLeScan";
	private BluetoothAdapter mBtAdapter = null;
	private Handler mHandler;
	private boolean isScaning = false;
	private Runnable stopScan = null;
	/**
	 * Scan duration in milliseconds, used as the delay before the stop runnable runs.
	 */
	private static final long SCAN_PERIOD = 20000;

	public SN_BluetoothLeScan(Handler h , BluetoothAdapter bluetoothAdapter){
		mBtAdapter = bluetoothAdapter;
		mHandler = h;
	}
	
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(stopScan = new Runnable() {
				@Override
				public void run() {
					mBtAdapter.stopLeScan(mLeScanCallback);
					LogUtil.log(TAG, "stopLeScan");
					// MSG_CONNECTION_SEARCH_FINISH is reported only when the scan was still running, not when
					// scanLeDevice(false) already stopped it.
					if (isScaning) {
						SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
					}
					isScaning = false;
				}
			}, SCAN_PERIOD);
			isScaning = true;
			mBtAdapter.startLeScan(mLeScanCallback);
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
			
		} else {
			// Cancelling the posted runnable also keeps the search-finished message from being
			// sent for a scan stopped here.
			mHandler.removeCallbacks(stopScan);
			isScaning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
	new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Only devices that SN_Device.processNewDevice accepts are reported.
			if (SN_Device.processNewDevice(device,rssi)==true) {
				LogUtil.log(TAG, device.getName()+"\n"+device.getAddress()+scanRecord[0]+scanRecord.length);
				BlueToothInfo bti = new BlueToothInfo();
				bti.setDevice(device);
				bti.setRssi(rssi);
				// The reported name is always "Dortano", whatever name the device advertises.
				bti.setName("Dortano");
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE, bti);
			}
		}
	};
	
}
