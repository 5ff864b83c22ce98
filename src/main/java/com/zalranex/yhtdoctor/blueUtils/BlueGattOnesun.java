/*
 * Drives a Bluetooth LE blood pressure, glucose or oxygen meter through static state shared with
 * BleBroadcast. A caller first sets the device type and context with setAttribute and checks
 * support with isSupportBLE. It then scans with StartSearchBLE, whose hits are de-duplicated and
 * passed to the search callback, and calls connectDevice, which registers BleBroadcast and hands
 * the address to BlueToothLeClasss. When the broadcast reports discovered services,
 * matchGattServices picks out the notify and write characteristics. After that, send builds
 * per-device command frames and writes them.
 */
package com.zalranex.yhtdoctor.blueUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalranex.yhtdoctor.common.DevicSearchCallBack;
import com.zalranex.yhtdoctor.common.DeviceConnectCallBack;
import com.zalranex.yhtdoctor.common.SunError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 项目
 * 用于扫描蓝牙，连接蓝牙，写数据到硬件，和回调设置。负责绑定数据回调
 *
 */
@SuppressLint("NewApi")
public class BlueGattOnesun {
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;
	

	/**
	 * True from scanLeDevice(true) until scanLeDevice(false); stopSearchBLE and connectDevice read
	 * it so that a stop is issued only for a running scan.
	 */
	private boolean mScanning = false;
	/**
	 * Set only by setAttribute and used by isSupportBLE, connectDevice and the scan callback. The
	 * callback casts it to Activity, so it must be an Activity while scanning.
	 */
	private static Context mContext;
	private static final String TAG = BlueGattOnesun.class.getSimpleName();
	private static BluetoothGattCharacteristic mNotifyCharacteristic;
	private static BluetoothGattCharacteristic mWriteNotifyCharacteristic;
	/**
	 * Return codes share values across sets: ERROR_BLE_NOT_SUPPORTED and PLEASE_OPEN_BLUETOOTH are
	 * both 1, and BLE_SUPPORTED equals BLUETOOTH_IS_OK. A result therefore means something only
	 * together with the method that returned it.
	 */
	public static final int BLE_SUPPORTED = 0;
	public static final int ERROR_BLE_NOT_SUPPORTED = 1;
	public static final int ERROR_BLUETOOTH_NOT_SUPPORTED = 2;
	public static final int PLEASE_OPEN_BLUETOOTH = 1;
	public static final int BLUETOOTH_IS_OK = 0;
	/**
	 * Device types accepted by setAttribute and compared against DeviceState.
	 */
	public static final int BLOODPRESSURE = 0;
	public static final int BLOODGLUCOSE = 1;
	public static final int BLOODOXYGEN = 2;
	/**
	 * Command codes for send. Their values overlap, but send reads a code only inside the branch
	 * for the current DeviceState.
	 */
	public static final int GLUCOSE_START = 2;
	public static final int PRESSURE_START  = 0;
	public static final int PRESSURE_CLOSE  = 1;
	public static final int OXYGEN_GETALARM = 3;
	public static final int OXYGEN_SETALARM = 4;

	/***************血氧 参数设置***********************/
	   public static final String oxygenUp = "";
	   public static final String oxygenDown = "";
	   public static final String pulseRateUp = "pulseRateUp";
	   public static final String pulseRateDown = "pulseRateDown";
	   /***************血氧 参数获取***********************/
	   public static final String oxygenSaturation = "oxygenSaturation";
	   public static final String pulseRate = "pulseRate";
	   public static final String piIndex = "piIndex";
	   /**
	    * Alarm limits written by setLimitValue and checked by checkOxygenLegal only when send is
	    * asked to set them.
	    */
	   public static int oxygenLimitUp = 0;
	   public static int oxygenLimitDown = 0;
	   public static int pulseRateLimitUp = 0;
	   public static int pulseRateLimitDown = 0;

	/**
	 * Shared with BleBroadcast, which parses incoming data according to it; -1 marks an
	 * unrecognised type.
	 */
	public static int DeviceState;

	private static BlueToothLeClasss mBlueToothLeClasss;
	/**
	 * Assigned in connectDevice and invoked from BleBroadcast for connection events and readings.
	 */
	public static DeviceConnectCallBack cDeviceConnectCallBack;
	static DevicSearchCallBack cDevicSearchCallBack;

	static BlueGattOnesun instance;
	/**
	 * The application context the receiver was registered on, compared in connectDevice so that
	 * BleBroadcast is registered once per application context.
	 */
	private static Context mBleBroadcastContext;

	public static BlueGattOnesun getInstance() {
		if (instance == null) {
			instance = new BlueGattOnesun();
		}
		return instance;
	}

	/**
	 * Each construction replaces the static mBlueToothLeClasss that matchGattServices,
	 * connectDevice and send use.
	 */
	public BlueGattOnesun() {
		mBlueToothLeClasss = new BlueToothLeClasss();
	}

	/**
	 * Needs mContext from setAttribute. When it reaches the adapter lookup, it also stores
	 * mBluetoothAdapter, which StartSearchBLE and scanLeDevice require.
	 */
	public int isSupportBLE() {
		if (!mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return ERROR_BLE_NOT_SUPPORTED;
		} else {

			final BluetoothManager bluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			if (mBluetoothAdapter == null) {
				return ERROR_BLUETOOTH_NOT_SUPPORTED;
			} else {
				return BLUETOOTH_IS_OK;
			}
		}
	}

	/**
	 * The callback is stored even when Bluetooth is off; in that case PLEASE_OPEN_BLUETOOTH is
	 * returned without scanning.
	 */
	public int StartSearchBLE(DevicSearchCallBack callBack) {
		cDevicSearchCallBack = callBack;
		if (!mBluetoothAdapter.isEnabled())
			return PLEASE_OPEN_BLUETOOTH;
		else {
			scanLeDevice(true);
			return BLUETOOTH_IS_OK;
		}
	}

	public boolean isLeScanStart() {
		return mScanning;
	}

	public void stopSearchBLE() {
		if (mScanning)
			scanLeDevice(false);
	}

	/**
	 * Devices already reported in the current scan, used to call onDevicSearch once per device and
	 * emptied when the scan stops.
	 */
	private static ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
	private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, so the contains-then-add check and the callback are
					// serialised with other UI-thread work.
					if (!mLeDevices.contains(device)) {
						mLeDevices.add(device);
						cDevicSearchCallBack.onDevicSearch(device);
					}
				}
			});
		}
	};

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			// Clearing here lets the next scan report the same devices again.
			mLeDevices.clear();
		}
	}

	// 匹配服务
	public static void matchGattServices() {
		// Called from BleBroadcast after services are discovered. If mBlueToothLeClasss returns
		// null, nothing is matched and both characteristics keep their previous values.
		List<BluetoothGattService> gattServices = mBlueToothLeClasss
				.getSupportedGattServices();
		if (gattServices != null) {
			Log.e(TAG, "gattServices size=  " + gattServices.size());

			// UUIDs are compared as strings, ignoring case, and only the service matching
			// SERIEL_SERVICE is searched for characteristics.
			for (BluetoothGattService gattService : gattServices) {
				Log.e("",  gattService.getUuid().toString());
				gattService.getUuid().toString();
				/************* 第一个传输特征uuid ************************/
				if (gattService.getUuid().toString()
						.equalsIgnoreCase(SampleGattAttributes.getInstance().SERIEL_SERVICE
								.toString())) {
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					
					Log.e(TAG, "Count is:" + gattCharacteristics.size());
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						Log.e(TAG, "  Uuid:    "+ gattCharacteristic.getUuid().toString());

						if (gattCharacteristic
								.getUuid()
								.toString()
								.equalsIgnoreCase(SampleGattAttributes.getInstance().SERIEL_CHAR.toString())) {
							Log.e("zb--> found ",  SampleGattAttributes.getInstance().SERIEL_CHAR.toString());
							// The notify characteristic has notification enabled through
							// mBlueToothLeClasss as soon as it is found.
							mNotifyCharacteristic = gattCharacteristic;
							if (mNotifyCharacteristic != null)
								mBlueToothLeClasss.setNotification(
										mNotifyCharacteristic, true);

						} else if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(SampleGattAttributes.getInstance().SERIEL_WRITE.toString())) {
							Log.e(TAG, "");
						
							
							
							// Kept for send, which writes every command to this characteristic, so
							// send needs a completed match first.
							mWriteNotifyCharacteristic = gattCharacteristic;

						}
					}

				}
			}
		}
	}

	public void connectDevice(DeviceConnectCallBack callBack,
			BluetoothDevice device) {
		// The callback is replaced on every call, so events go to the most recent caller.
		cDeviceConnectCallBack = callBack;
		if (mBleBroadcastContext != mContext.getApplicationContext()) { // BleBroadcast 只注册一次
			mBleBroadcastContext = mContext.getApplicationContext();
			IntentFilter filter = new IntentFilter(BleBroadcast.ACTION_GATT_CONNECTED);
			filter.addAction(BleBroadcast.ACTION_GATT_DISCONNECTED);
			filter.addAction(BleBroadcast.ACTION_GATT_SERVICES_DISCOVERED);
			filter.addAction(BleBroadcast.ACTION_DATA_AVAILABLE);
			filter.addAction(BleBroadcast.ACTION_WRITE_DESOK);
			mBleBroadcastContext.registerReceiver(new BleBroadcast(), filter);
		}
		// An active scan is stopped before the connect request, which also clears mLeDevices.
		if (mScanning)
			scanLeDevice(false);
		mBlueToothLeClasss.connect(device.getAddress(), mContext);
	}

	public void closeConnect() {
		mBlueToothLeClasss.closeConnect();
	}

	/**
	 * Must run before the other methods because it supplies mContext. Any value other than the
	 * three device types yields -1, which is also returned.
	 */
	public int setAttribute(int deviceState, Context context) {
		mContext = context;
		 if (deviceState == BLOODPRESSURE) { // 血压设备
			DeviceState = BLOODPRESSURE;
		} else if (deviceState == BLOODGLUCOSE) { // 血糖设备
			DeviceState = BLOODGLUCOSE;
		} else if (deviceState == BLOODOXYGEN) { // 血氧设备 
			DeviceState = BLOODOXYGEN;
		} else {
			DeviceState = -1;
		}

		return DeviceState;
	}

	// 写入接口
	/**
	 * 
	 * @param code 命令码
	 * @throws Exception
	 */
	public void send(int code) throws Exception {
		// Dispatches first on DeviceState and then on code. A code that does not fit the current
		// device writes nothing and returns normally.
		if (DeviceState == BLOODPRESSURE) {// 血压设备
			if (code == PRESSURE_START) { // 开始检测
				
				byte m[] = {};
				mWriteNotifyCharacteristic.setValue(m);
				mBlueToothLeClasss.wirteCharacteristic(mWriteNotifyCharacteristic);
			} else if (code == PRESSURE_CLOSE) { // 关闭测量

				byte n[] = {};
				mWriteNotifyCharacteristic.setValue(n);
				mBlueToothLeClasss
						.wirteCharacteristic(mWriteNotifyCharacteristic);
			}
		} else if (DeviceState == BLOODGLUCOSE) {// 血糖设备
			// 写入呼叫控制码
			if (code == GLUCOSE_START) {
			
				Calendar c = Calendar.getInstance();
	
				// 转化为String
				int year_t = c.get(Calendar.YEAR);
				// Keeps the characters after the first two of the year string, which are the last
				// two digits of a four-digit year.
				int year = Integer.valueOf((year_t + "").substring(2));

				int month = c.get(Calendar.MONTH);// 獲取系统时间，并且进行转型 主要，月份是基于
													// 0 开始的
				int day = c.get(Calendar.DATE);

				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				c.get(Calendar.SECOND);
			
				int header = 0x5A;
				int ender = 0x0b;
				int time = 0x05;
				// The checksum is the plain sum of all eight frame values before they are cast to
				// bytes.
				int checkSum = (header + year + month + day + hour + minute
						+ ender + time);
				// Split in base 255: a sum of 300 gives a low byte of 45 and a high byte of 1.
				int checkSumLow = checkSum % 255;
				int checkSumHigh = checkSum / 255;
				// The frame runs header, ender, time, then year, month, day, hour and minute, and
				// ends with the two checksum bytes, ten bytes in all.
				byte[] data = { (byte)header, (byte)ender, (byte)time, (byte) year, (byte) month,
						(byte) day, (byte) hour, (byte) minute, (byte)checkSumLow, (byte)checkSumHigh };
				mWriteNotifyCharacteristic.setValue(data);
				
				mBlueToothLeClasss
						.wirteCharacteristic(mWriteNotifyCharacteristic);
			

			}
		} else if (DeviceState == BLOODOXYGEN) { // 血氧设备
			if (code == OXYGEN_GETALARM) {
				
				byte n[] = { (byte) 0x01 };            //获取参数命令              
				mWriteNotifyCharacteristic.setValue(n);
				mBlueToothLeClasss
						.wirteCharacteristic(mWriteNotifyCharacteristic);
			} else if (code == OXYGEN_SETALARM) { // 设置报警参数

				//检查血氧上下限以及脉率上下限是否合法
				checkOxygenLegal();             
				
				// checkOxygenLegal throws SunError before this point, so only validated limits are
				// written, each cast to its low eight bits.
				byte n[] = { (byte) 0x02,
						(byte)oxygenLimitUp,(byte)oxygenLimitDown,
						(byte) pulseRateLimitUp,(byte)pulseRateLimitDown
						};
				mWriteNotifyCharacteristic.setValue(n);
				mBlueToothLeClasss
						.wirteCharacteristic(mWriteNotifyCharacteristic);

			}
		
		} 
	}
	
	//血氧上下限设置接口
	public void setLimitValue(int oxygenUp, int oxygenDown, int pulseRateUp, int pulseRateDown){
		// Values are stored without checks; validation happens when send sets the alarm.
		oxygenLimitUp = oxygenUp;
		oxygenLimitDown = oxygenDown;
		pulseRateLimitUp = pulseRateUp;
		pulseRateLimitDown = pulseRateDown;
	}
	 //检查血氧上下限以及脉率上下限是否合法
	public void checkOxygenLegal() throws Exception{
		
		// Both oxygen limits must lie between 50 and 100 inclusive, and the lower must be strictly
		// below the upper, so 90 and 90 is rejected.
		if(oxygenLimitUp < 50 || oxygenLimitUp > 100){
			throw new SunError("血氧上限必须在50-100之间");
		}		
		if(oxygenLimitDown < 50 || oxygenLimitDown > 100){
			throw new SunError("血氧下限必须在50-100之间");
		}
		if(oxygenLimitDown >= oxygenLimitUp){
			throw new SunError("血氧上限不能小于下限");
		}
		// Integer division and remainder admit only multiples of 5 from 5 to 250. For example, 4
		// gives 4/5 = 0 and fails, 255 gives 51 and fails, and 252 passes the range but leaves
		// remainder 2.
		if((pulseRateLimitUp/5 <= 0) || (pulseRateLimitUp/5 > 50) || (pulseRateLimitUp%5 != 0)){
			throw new SunError("脉率报警值在5-250之间是5的倍数");
		}
		if((pulseRateLimitDown/5 <= 0) || (pulseRateLimitDown/5 > 50) || (pulseRateLimitDown%5 != 0)){
			throw new SunError("脉率报警值在5-250之间是5的倍数");
		}
		// As with oxygen, equal pulse limits are rejected.
		if(pulseRateLimitDown >= pulseRateLimitUp){
			throw new SunError("脉率报警上限不能小于下限");
		}
	}
}
