/*
 * Receives the Bluetooth LE broadcasts registered by BlueGattOnesun.connectDevice and turns them
 * into calls on the static BlueGattOnesun.cDeviceConnectCallBack. Data broadcasts are parsed
 * according to BlueGattOnesun.DeviceState, so that field must match the connected meter. A
 * services-discovered broadcast triggers BlueGattOnesun.matchGattServices. The device is reported
 * as connected by ACTION_WRITE_DESOK, not by ACTION_GATT_CONNECTED.
 */
package com.zalranex.yhtdoctor.blueUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * 项目
 * 打包的蓝牙广播监听类，所有的蓝牙事件都会通过广播触发
 *
 */
public class BleBroadcast extends BroadcastReceiver {

	/**
	 * These constants are also the actions that BlueGattOnesun.connectDevice adds to its
	 * IntentFilter, so a new action must be added in both places before it is delivered here.
	 */
	public final static String ACTION_GATT_DISCONNECTED = "com.onesun.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_CONNECTED = "com.onesun.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.onesun.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.onesun.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.onesun.bluetooth.le.EXTRA_DATA";
	public final static String ACTION_WRITE_DESOK = "com.onesun.bluetooth.le.ACTION_WRITE_DESOK";
	private static final String TAG = BleBroadcast.class.getSimpleName();
	  /**
	   * Set to the wall-clock time when the connected broadcast arrives, and kept per receiver
	   * instance.
	   */
	  long connectedtime;
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 // Actions that match none of the branches below are ignored.
		 final String action = intent.getAction();
		 System.out.println("action = "+  action);
		 if (ACTION_GATT_CONNECTED.equals(action)) {
			 Log.e("", "connect");
			 connectedtime = System.currentTimeMillis();
		 } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
			 // Disconnection is forwarded straight to the callback, which connectDevice must
			 // already have set.
			 BlueGattOnesun.cDeviceConnectCallBack.onDisConnect();
		 } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {// 发现服务
			 Log.e("", "match");
			 BlueGattOnesun.matchGattServices();               //匹配服务
		 } else if (ACTION_DATA_AVAILABLE.equals(action)) { // 收到蓝牙传过来的数据
			 // The same data action carries different payloads, so the branch is chosen by the
			 // device type set in BlueGattOnesun.setAttribute. With DeviceState at -1, the data is
			 // dropped.
			 if (BlueGattOnesun.DeviceState == BlueGattOnesun.BLOODPRESSURE) {// 血压
				 checkPressure(intent);
			 } else if (BlueGattOnesun.DeviceState == BlueGattOnesun.BLOODGLUCOSE) {// 血糖

				 // Glucose values arrive as strings in a map and are parsed here. If "model" or
				 // "glucose" is missing, Integer.valueOf or Float.valueOf throws.
				 HashMap<String, String> map = (HashMap<String, String>) intent
						 .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
				 BlueGattOnesun.cDeviceConnectCallBack.onReadGlucose(
						 Integer.valueOf(map.get("model")) ,Float.valueOf(map.get("glucose")) );

			 } else if (BlueGattOnesun.DeviceState == BlueGattOnesun.BLOODOXYGEN) { // 血氧 心电
				 checkOxygen(intent);
			 }
		 }else if(ACTION_WRITE_DESOK.equals(action)){
			 // Only this broadcast reports the device as ready to the caller.
			 BlueGattOnesun.cDeviceConnectCallBack.onDeviceConnect();
		 }

	 }

	 // 检测血压
	 public void checkPressure(Intent intent) {
		 // A missing state extra reads as 0.
		 int state = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
		 Log.e("","state ==  "+ state);
		 // Each state maps to a fixed first argument of onRead: 0 ready, 1 start, 2 with the
		 // current pressure value, 3 with sys, dia and pul, 4 with the error code in the last
		 // argument, and 5 close. Unused arguments are 0, and unlisted states are ignored.
		 switch (state) {
			 case BlueToothLeClasss.BLOODPRESSURE_READY:
				BlueGattOnesun.cDeviceConnectCallBack.onRead(0, 0, 0, 0, 0, 0);
			 	break;
			 case BlueToothLeClasss.BLOODPRESSURE_START: 
                try {
					 BlueGattOnesun.cDeviceConnectCallBack.onRead(1, 0, 0, 0, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        break;
		 case BlueToothLeClasss.BLOODPRESSURE_PRESSURE:
			 HashMap<String, Integer> valueMap = (HashMap<String, Integer>) intent
			 .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
			 BlueGattOnesun.cDeviceConnectCallBack.onRead(2, valueMap.get("valuePressure"), 0, 0, 0, 0);
			  break;
         case BlueToothLeClasss.BLOODPRESSURE_RESULT:
         	valueMap = (HashMap<String, Integer>) intent
			 .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
			BlueGattOnesun.cDeviceConnectCallBack.onRead(3, 0, valueMap.get("sys"), valueMap.get("dia"), valueMap.get("pul"), 0);
             break;

         case BlueToothLeClasss.BLOODPRESSURE_ERROR:
			 valueMap = (HashMap<String, Integer>) intent
							 .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
             BlueGattOnesun.cDeviceConnectCallBack.onRead(4, 0, 0, 0, 0, valueMap.get("error"));
             	break;

         case BlueToothLeClasss.BLOODPRESSURE_CLOSE:
        	 BlueGattOnesun.cDeviceConnectCallBack.onRead(5, 0, 0, 0, 0, 0);
             	break;
		 }
	 }

	 // 检测血氧
	public void checkOxygen(Intent intent) {
		// Reads the state through Bundle.getInt, which also yields 0 when the key is absent.
		int state = intent.getExtras().getInt("com.example.bluetooth.le.EXTRA_DATA");

		// Only the result and alarm-readback states are forwarded; any other state is ignored.
		switch(state){
			  case BlueToothLeClasss.BLOODOXYGEN_RESULT: 
			  
				  HashMap<String, Integer> hashmap =( HashMap<String, Integer>) intent
				  .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
				  // The whole map is passed on, with 0 marking a measurement result and 1 marking
				  // alarm settings read back.
				  BlueGattOnesun.cDeviceConnectCallBack.onReadOxygen(0, hashmap);
			         
				  break;
			  case BlueToothLeClasss.BLOODOXYGEN_GETALARM: 
				  HashMap<String, Integer> hashmap_getalarm =(HashMap<String, Integer>) intent
				  .getExtras().get("com.example.bluetooth.le.EXTRA_DATAVALUE");
				  BlueGattOnesun.cDeviceConnectCallBack.onReadOxygen(1, hashmap_getalarm);
				  break;
		}
	}

}
