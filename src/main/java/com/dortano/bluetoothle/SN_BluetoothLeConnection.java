/*
 * Manages one BLE device connection: connect registers a broadcast receiver for GATT state actions
 * and binds SN_BluetoothLeService, whose bind callback initializes the service and connects to the
 * stored address. When the services-discovered broadcast arrives, startCom starts two threads: one
 * runs SN_ReceiveLib, and one drains the circular send buffer shared through SN_ReportLib's static
 * pointers, writing it in packets of at most PER_PACKAGE_LEN bytes. disconnect stops both loops
 * and the GATT link on a background thread, and close then unregisters the receiver and unbinds.
 * Failures are reported as SN_MainMsg messages rather than thrown.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ExpandableListView;

import com.dortano.handler.SN_MainMsg;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 蓝牙连接的类
 */

@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {
	private final static String TAG = "SN_BluetoothLeConnection";
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	/**
	 * Static, so it is shared by every instance, and the most recently constructed instance sets
	 * the context all of them use.
	 */
	private static Context mContext = null;
	private String mDeviceAddress;
	private SN_BluetoothLeService mBluetoothLeService;
	/**
	 * Indexed first by group position and then by child position, matching the expandable list
	 * click listener below.
	 */
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private boolean mConnected = false;
	/**
	 * Milliseconds the send thread sleeps between checks of the send buffer.
	 */
	private static final int SEND_DATA_DELAY = 10;//发送数据时延的的单位
	private static final int PER_PACKAGE_LEN = 20;//固定蓝牙的数据帧的大小
	private Thread procRevBufferThread = null;
	private Thread procSendBufferThread = null;
	/**
	 * Set to true by the send thread itself once it runs, and cleared by disconnect to end that
	 * thread's loop.
	 */
	private boolean isRunning = false;
	private boolean isBroadcastReceiverRunning = false;
	
	public SN_BluetoothLeConnection(Context c) {
		mContext = c;
	}
	
	/**
	 * Stores the address that the bind callback later connects to, so it must be set before
	 * binding.
	 */
	public boolean connect(String address){
		mDeviceAddress = address;
		// The receiver is registered only once per instance, so repeated connect calls do not
		// register it twice.
		if (isBroadcastReceiverRunning == false) {
			mContext.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
			isBroadcastReceiverRunning = true;
		}
		// When the service is already bound, the connect request goes straight to it.
		if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService.connect(mDeviceAddress);
			LogUtil.log(TAG, "Connect request result=" + result);
			if (!result) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
			}
		}
		//绑定service
		Intent gattServiceIntent = new Intent(mContext, SN_BluetoothLeService.class);
		boolean bound = mContext.bindService(gattServiceIntent, mServiceConnection, mContext.BIND_AUTO_CREATE);
		if (bound==false) {
			LogUtil.log(TAG, "connect errer");
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * 通过收发线程以及数据获取模块的状态查看获取数据是否已经启动
	 * @return 返回获取数据是否已经启动
	 */
	public boolean isComRunning(){
		// Both thread references must be set and the send loop flag raised, and then the receive
		// library's own state decides the answer.
		if (null != procRevBufferThread && procSendBufferThread!=null && isRunning == true) {
			return SN_ReceiveLib.isRunning();
		}
		return false;
	}
	
	/**
	 *  启动数据获取模块
	 */
	private void startCom(){
		// A failed StartReceive only reports MSG_CONNECTION_CONNECT_ERROR. The thread start below still goes ahead.
		if (!mBluetoothLeService.StartReceive()) {
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
		}
		// Threads are created only when none are already running, so a repeated
		// services-discovered broadcast does not start a second pair.
		if (this.isComRunning() == false) {
			//处理獲取到的數據的線程
			procRevBufferThread = new Thread() {
				@Override
				public void run() {
					SN_ReceiveLib.run();
				}
			};
			procRevBufferThread.start();
			//發送數據的線程
			procSendBufferThread = new Thread(){
				public void run() {
					// Both pointers are reset, so the buffer is treated as empty when sending
					// starts; equal pointers mean nothing is pending.
					SN_ReportLib.sendAddPointer = 0;
					SN_ReportLib.sendProcPointer = 0;
					int len;
					isRunning = true;
					while (isRunning) {
						try {
							Thread.sleep(SEND_DATA_DELAY);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (SN_ReportLib.sendProcPointer != SN_ReportLib.sendAddPointer) {
							int tempSendProcPointer = SN_ReportLib.sendProcPointer;
							// 发送成功后发送指针移动到的位置（发送缓冲区长度为 10000，循环使用）
							int endIndex;
								// When the read pointer is ahead of the write pointer, the pending
								// data wraps past the end of the buffer. Example: proc =
								// MAX_SEND_BUFFER_LEN - 5 and add = 4 gives len = 5 and endIndex =
								// 0, so only the tail is sent in this pass and the rest goes on
								// the next one.
								if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer) {
									if ((SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer) < PER_PACKAGE_LEN) {
										len = SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer;
										endIndex = 0;
									} else {
										len = PER_PACKAGE_LEN;
										endIndex = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
									}
								} else {
									// When the data does not wrap, it is sent in chunks of at most
									// 20 bytes. Example: proc = 3 and add = 10 gives len = 7 and
									// endIndex = 10.
									if ((SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer) < PER_PACKAGE_LEN) {
										len = SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer;
										endIndex = SN_ReportLib.sendAddPointer;
									} else {
										len = PER_PACKAGE_LEN;
										endIndex = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
									}
								}
							byte[] buffer = new byte[len];
							System.arraycopy(SN_ReportLib.sendBuffer, tempSendProcPointer, buffer, 0, len);
							// The read pointer moves only when the write succeeds, so a failed
							// packet is sent again after the next sleep.
							if (mBluetoothLeService.SendCommand(buffer)) {
								SN_ReportLib.sendProcPointer = endIndex;
							}
						}
					}
				};
			};
			procSendBufferThread.start();	
		}
	}
	
	 /**
     * 断开蓝牙设备的连接
     * 关闭线程
     */
	public void disconnect(){
		// The work runs on a new thread so the caller is not blocked. It stops the receive
		// library, clears the send loop flag and interrupts both threads, which wakes the send
		// thread from its sleep, and only then disconnects the GATT link.
		new Thread(){
			public void run() {
				if (SN_ReceiveLib.isRunning()) {
					SN_ReceiveLib.stop();
				}
				if (isRunning) {
					isRunning = false;
				}
				if (procRevBufferThread != null) {
					procRevBufferThread.interrupt();
					procRevBufferThread = null;
				}
				if (procSendBufferThread != null) {
					procSendBufferThread.interrupt();
					procSendBufferThread = null;
				}
				if (mBluetoothLeService != null) {
					mBluetoothLeService.disconnect();
				}
			};
		}.start();
	};
	
	/**
	 * Unbinding expects an earlier connect to have bound the service; Android throws
	 * IllegalArgumentException if the connection was never bound.
	 */
	public void close(){
		if (isBroadcastReceiverRunning == true) {
        	mContext.unregisterReceiver(mGattUpdateReceiver);
        	isBroadcastReceiverRunning = false;
		}
		mContext.unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}
		
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((SN_BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged, and the connect below is still attempted.
            if (!mBluetoothLeService.initialize()) {
            	LogUtil.log(TAG,"Unable to initialize Bluetooth");
            }
            if (!mBluetoothLeService.connect(mDeviceAddress) ) {
            	SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            LogUtil.log(TAG, "onServiceDisconnected");
        }
    };
    
    // 藍牙連接的狀態廣播
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the disconnected action is reported to the UI. The services-discovered action
            // starts the send and receive threads, and data-available actions are accepted but
            // ignored.
            if ("hud_bluetooth_le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                LogUtil.log(TAG,"ACTION_GATT_CONNECTED");
            } else if ("hud_bluetooth_le.ACTION_GATT_DISCONNECTED".equals(action)) {   
                mConnected = false;
                LogUtil.log(TAG,"ACTION_GATT_DISCONNECTED");
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
            } else if ("hud_bluetooth_le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	LogUtil.log(TAG,"ACTION_GATT_SERVICES_DISCOVERED");
            	startCom();
            } else if ("hud_bluetooth_le.ACTION_DATA_AVAILABLE".equals(action)) {
            }
        }
    };
    
    
    // help to show BLE services
    private final ExpandableListView.OnChildClickListener servicesListClickListner =
            new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // Each write below fills the characteristic value as ASCII bytes and passes it to the
            // service.
            if (mGattCharacteristics != null) {
                final BluetoothGattCharacteristic characteristic =
                        mGattCharacteristics.get(groupPosition).get(childPosition);
                final int charaProp = characteristic.getProperties();
                System.out.println("charaProp = "+charaProp+",UUID = "+characteristic.getUuid().toString());
                Random r = new Random();
                
                if(characteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")){
                	int value;
                	// The loop retries until it gets a value from 1 to 8.
                	do{value = r.nextInt(9);}while(value <= 0);
                	String command = value+","+1;
                	command += ",,,,,";
                	characteristic.setValue(command.getBytes());
                	mBluetoothLeService.wirteCharacteristic(characteristic);
                }
                
                if(characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")){
                	int l = 255;
                	// nextInt(255) yields 0 to 254 for each colour part, and nextInt(100) yields 0
                	// to 99.
                	int R = r.nextInt(l);
                	int G = r.nextInt(l);
                	int B = r.nextInt(l);
                	int BB = r.nextInt(100);
                	String rgb = R+","+G+","+B+","+BB;
                	// The string is padded with commas to 18 characters. Example: "12,0,200,7" (10
                	// chars) gains 8 commas.
                	while(rgb.length() < 18){
                		rgb=rgb+",";
                	}
                	System.out.println(rgb);
                	characteristic.setValue(rgb.getBytes());
                	mBluetoothLeService.wirteCharacteristic(characteristic);
                }
                
                if (characteristic.getUuid().toString().equals("0000fff3-0000-1000-8000-00805f9b34fb")) {
                	int l = 255;
                	int R = r.nextInt(l);
                	int G = r.nextInt(l);
                	int B = r.nextInt(l);
                	int BB = r.nextInt(100);
                	String rgb = R+","+G+","+B+","+BB;
                	while(rgb.length() < 18){
                		rgb=rgb+",";
                	}
                	System.out.println("RT");
                	characteristic.setValue("RT".getBytes());
                	mBluetoothLeService.wirteCharacteristic(characteristic);
				}
                
                
                // This else-if means a readable characteristic is read only when it is not the one
                // that gets the "S" write. Any notification still active is switched off before
                // the read.
                if (characteristic.getUuid().toString().equals("0000fff5-0000-1000-8000-00805f9b34fb")) {
                	
                	characteristic.setValue("S".getBytes());
                	mBluetoothLeService.wirteCharacteristic(characteristic);
                	
                	System.out.println("send S");
				} else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    // If there is an active notification on a characteristic, clear it first.
                    if (mNotifyCharacteristic != null) {
                        mBluetoothLeService.setCharacteristicNotification(
                                mNotifyCharacteristic, false);
                        mNotifyCharacteristic = null;
                    }
                    mBluetoothLeService.readCharacteristic(characteristic);
                }
                // Notifications are enabled only for the two listed UUIDs, and the chosen one is
                // remembered so a later read click can disable it.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                	if (characteristic.getUuid().toString().equals("0000fff6-0000-1000-8000-00805f9b34fb")
                			||characteristic.getUuid().toString().equals("0000fff4-0000-1000-8000-00805f9b34fb")
            				) {
                		System.out.println("enable notification");
                		mNotifyCharacteristic = characteristic;
                        mBluetoothLeService.setCharacteristicNotification(
                                characteristic, true);
					}
                }
                return true;
            }
            return false;
        }
    };
    
    
    
    /**
     * Lists the same four action strings that the receiver above compares against, so every action
     * it handles is delivered.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hud_bluetooth_le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("hud_bluetooth_le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("hud_bluetooth_le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("hud_bluetooth_le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
}
