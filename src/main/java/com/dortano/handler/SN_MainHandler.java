/*
 * Runs a single Android Handler that connects to a measuring device over classic Bluetooth or BLE,
 * sends it commands and passes its answers to app callbacks and broadcasts. initSDK must run
 * first: it stores the Context, picks the adapter, reads keys from the manifest meta-data,
 * registers a network receiver and calls open(), which starts three SN_Timer threads and creates
 * the connection object. Public methods either post a message through SN_MainMsg or send a command
 * through SN_ReportLib and keep a callback. handleMessage turns connection events, device replies
 * and timer ticks into changes of the static connectionState, intent broadcasts and callback
 * calls. Most state is static, so it is shared by every caller of the singleton.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Dao.SC_BloodSuger;
import com.dortano.Exception.DeviceNoAuthenticateException;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.bluetooth.SN_BluetoothConnection;
import com.dortano.bluetooth.SN_BluetoothScan;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeScan;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.services.SN_ReportLib;
import com.dortano.status.SC_BlueToothStatus;
import com.dortano.status.SC_ErrorStatus;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Timer;

import java.util.ArrayList;
import java.util.Date;

public class SN_MainHandler extends Handler {

	/**
	 * Each action here is broadcast with its int extra by changeConnectionState, sendErrorStatus
	 * or sendMCStatus, so a receiver must register for the action string and read the matching
	 * extra key.
	 */
	public static final String ACTION_SN_ERROR_STATE = "SN_mainhandler.ACTION_SN_ERROR_STATE";
	public static final String EXTRA_ERROR_STATUS = "EXTRA_ERROR_STATUS";
	public static final String ACTION_SN_CONNECTION_STATE_CHANGED = "SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
	public static final String EXTRA_CONNECT_STATUS = "EXTRA_CONNECT_STATUS";
	public static final String ACTION_SN_MC_STATE = "SN_mainhandler.ACTION_SN_MC_STATE";
	public static final String EXTRA_MC_STATUS = "EXTRA_MC_STATUS";
	private static final String TAG = "SN_MainHandler";


	/**
	 * Static, like the fields that follow, so Bluetooth and search state is shared through the one
	 * instance and outlives close(), which resets only part of it.
	 */
	private static BluetoothAdapter mBtAdapter = null; // the local Bluetooth
														// adapter

	private static boolean isBleSupported = false; // Whether the BLE function
													// is supported
	private static String connected_device_address = null; // the mac address
															// of the connected
															// device
	private static boolean foundDeviceflag = false; // flag of finding the SNs
													// device
	private static boolean autoSendFlag = false;
	/**
	 * Read by the 1 s tick: while set and an address is remembered, a reconnect is posted when the
	 * counter is a multiple of 10 below 3600, and the flag is then cleared.
	 */
	private static boolean autoReconnectFlag = false;

	/**
	 * Set when a BLE connect starts and cleared on MSG_CONNECTION_START_COM; while set, the 1 s
	 * tick posts MSG_CONNECTION_CONNECT_ERROR once the counter exceeds 5 and the state is still
	 * connecting or pairing.
	 */
	private static boolean bleConnectingTimeoutFlag = false;

	/**
	 * Compared with the 1 s counter after the first device is found; the test is counter >
	 * timeout, so with 3 the search is cancelled on a tick where the counter is at least 4.
	 */
	private static int CONTINUE_SEARCHING_TIMEOUT = 3; // timeout in seconds for
														// searching on after a
														// device was found

	private static SN_Timer timer_200ms = null; // timer
	/**
	 * Each timer runs on its own thread from openTimer_*; handleMessage reads getCounter on the
	 * matching tick message and restarts the count with setCouter(0).
	 */
	private static SN_Timer timer_1s = null; // timer
	private static SN_Timer timer_20s = null; // timer

	/**
	 * Set when an upload starts; while true the 20 s tick does not post another upload message.
	 */
	public static boolean isUploadBusy = false;


	private static Thread timer_200ms_Thread = null; // thread
	private static Thread timer_1s_Thread = null; // thread
	private static Thread timer_20s_Thread = null; // thread

	private static SN_BluetoothScan BtScaning = null;
	private static SN_BluetoothConnection BtConnection = null;

	private static SN_BluetoothLeScan BleScaning = null;
	private static SN_BluetoothLeConnection BleConnection = null;

	/**
	 * Filled by initSDK from TelephonyManager.getDeviceId.
	 */
	public static String IMEI = null;


	private Context mContext = null;

	/**
	 * Holds the single instance; the constructor is private, so getBlueToothInstance is the only
	 * way to get one.
	 */
	private static SN_MainHandler mHandler = null;

	/**
	 * Stored by readHistoryDatas just before the history read command goes out.
	 */
	public static SC_DataCallBack<ArrayList<BloodSugarData>> historyCallBack;
	/**
	 * Long-lived listener: it gets status changes, sync data and results that no explicit read
	 * asked for. initSDK and unRegisterReceiveBloodSugarData clear it.
	 */
	private static SC_CurrentDataCallBack<BloodSugarData> registerCurrentCallBack = null;

	/**
	 * One-shot callbacks, each stored by the public method that sends its command. timeCmdCallBack
	 * and currentCallBack are cleared after their first answer, and connectCallBack after
	 * SC_CONNECTED.
	 */
	private SC_TimeSetCmdCallBack timeCmdCallBack;
	private SC_BlueToothCallBack connectCallBack;
	private SC_BlueToothSearchCallBack<BlueToothInfo> searchCallBack;
	private SC_CurrentDataCallBack<BloodSugarData> currentCallBack;
	private SC_CmdCallBack cmdCallBack;

	/**
	 * True between readCurrentTestData and the first result it gets; while true, a result goes
	 * only to currentCallBack and not to the registered listener.
	 */
	private boolean isReadCmdSend = false;

	/**
	 * Registered in initSDK for connectivity-change broadcasts and unregistered in close(); on
	 * each broadcast it looks up mobile and Wi-Fi network info.
	 */
	public class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = null;
			try {
				// Guarded so that an exception from the mobile lookup only leaves mobNetInfo null,
				// which makes the condition below false.
				mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobNetInfo != null && !mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
			}
		}
	}

	/**
	 * Creates the instance on first use. A Handler built with the no-argument constructor binds to
	 * the calling thread's Looper, so the first call must come from a thread that has one,
	 * normally the main thread.
	 */
	public static SN_MainHandler getBlueToothInstance() {
		if (mHandler == null)
			mHandler = new SN_MainHandler();

		return mHandler;
	}

	/**
	 * The connection life cycle; valuresOfConnectState maps it to 0 through 5 for broadcasts.
	 */
	private enum SN_Connection_State {
		STATE_NON, STATE_SEARCHING, STATE_PAIRING, STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTING
	}

	private static SN_Connection_State connectionState = SN_Connection_State.STATE_NON;

	private SN_MainHandler() {
	}

	/**
	 * Broadcasts the numeric state and then records it. disConnect and the device-disconnected
	 * case also write connectionState directly, and those writes send no broadcast.
	 */
	private void changeConnectionState(SN_Connection_State state) {
		Intent it = new Intent(ACTION_SN_CONNECTION_STATE_CHANGED);
		int value = valuresOfConnectState(state);
		Bundle datas = new Bundle();
		datas.putInt(EXTRA_CONNECT_STATUS, value);
		it.putExtras(datas);
		mContext.sendBroadcast(it);
		connectionState = state;
	}

	private void sendErrorStatus(int status) {
		Intent it = new Intent(ACTION_SN_ERROR_STATE);
		Bundle datas = new Bundle();
		datas.putInt(EXTRA_ERROR_STATUS, status);
		it.putExtras(datas);
		mContext.sendBroadcast(it);
	}

	private void sendMCStatus(int status) {
		Intent it = new Intent(ACTION_SN_MC_STATE);
		Bundle datas = new Bundle();
		datas.putInt(EXTRA_MC_STATUS, status);
		it.putExtras(datas);
		mContext.sendBroadcast(it);
	}

	/**
	 * Receivers see these numbers, not the enum; for example STATE_CONNECTED is sent as 4 in
	 * EXTRA_CONNECT_STATUS. Editing this switch changes what receivers get, while reordering the
	 * enum does not.
	 */
	private int valuresOfConnectState(SN_Connection_State state) {
		int value = 0;
		switch (state) {
		case STATE_NON:
			value = 0;
			break;
		case STATE_SEARCHING:
			value = 1;
			break;
		case STATE_PAIRING:
			value = 2;
			break;
		case STATE_CONNECTING:
			value = 3;
			break;
		case STATE_CONNECTED:
			value = 4;
			break;
		case STATE_DISCONNECTING:
			value = 5;
			break;
		}

		return value;
	}

	private void updateBroadcast(String action) {
		Intent it = new Intent(action);
		mContext.sendBroadcast(it);
	}
	private NetReceiver netReceiver;

	/**
	 * mContext is assigned first because initBluetoothAdpter and open() both use it. getDeviceId
	 * needs the phone-state permission. The keys come from meta-data on the SN_BluetoothLeService
	 * manifest entry, and a missing service entry ends in DeviceNoAuthenticateException before the
	 * receiver or timers are set up.
	 */
	public void initSDK(Context context) throws DeviceNoAuthenticateException {
		mContext = context;
		registerCurrentCallBack = null;
		mBtAdapter = initBluetoothAdpter();
		
		TelephonyManager tem = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		IMEI = tem.getDeviceId();

		SCDataBaseUtils.createDateBaseIfNoExist(context);

		// The upload case below starts its worker thread only while mode is 0.
		Consts.mode = 0;

		ComponentName cn = new ComponentName(context, SN_BluetoothLeService.class);
		try {
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn,
			PackageManager.GET_META_DATA);
			Consts.AccessKey = info.metaData.get("AccessKey") + "";
			Consts.SecretKey = info.metaData.get("SecretKey") + "";

			if (Consts.AccessKey == null || Consts.SecretKey == null) {
				throw new DeviceNoAuthenticateException();
			}

		} catch (PackageManager.NameNotFoundException e) {

			throw new DeviceNoAuthenticateException();
		}

		// 监听网络广播是否在线
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in close(), which uses this same field.
		netReceiver = new NetReceiver();
		mContext.registerReceiver(netReceiver,filter);


		// Runs last, so the connection objects it creates get the Context set above.
		open(mBtAdapter);
	}

	public boolean isBlueToothEnable() {
		if (mBtAdapter == null || (!mBtAdapter.isEnabled()))
			return false;

		return true;
	}

	/**
	 * Uses a 3-second extra search window after the first device is found.
	 */
	public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> device) {
		searchCallBack = device;
		CONTINUE_SEARCHING_TIMEOUT = 3;
		startSearchAndConnect();
	}

	public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> device, int searchTime) {
		searchCallBack = device;
		// The value is static, so it stays in force for later searches until the one-argument
		// overload sets it back to 3.
		CONTINUE_SEARCHING_TIMEOUT = searchTime;
		startSearchAndConnect();
	}

	private void searchBlueToothDeviceList(SC_BlueToothSearchCallBack<ArrayList<BluetoothDevice>> list) {

	}
	
	public void stopSearch(){
		cancelDiscovery();
	}

	public void searchAndConnectDeviceWithMacAddress(String macAddress) {

	}

	public void unRegisterReceiveBloodSugarData() {
		registerCurrentCallBack = null;
	}

	/**
	 * The device is stored with the BLE flag that is current now. The connect itself is posted as
	 * a message, so it runs later in handleMessage on the handler's thread.
	 */
	public void connectBlueTooth(BluetoothDevice device, SC_BlueToothCallBack callback) {

		connectCallBack = callback;
		autoReconnectFlag = false;
		if (isBleState())
			SN_Device.setDevice(device, -10, true);
		else
			SN_Device.setDevice(device, -10, false);
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE);

	}

	public void readCurrentTestData(SC_CurrentDataCallBack<BloodSugarData> currentTestValue) {
		currentCallBack = currentTestValue;
		// Set before the command goes out, so the reply is routed only to this one-shot callback.
		isReadCmdSend = true;
		SN_ReportLib.ReadCurrentDataCmd();
	}

	public void registerReceiveBloodSugarData(SC_CurrentDataCallBack<BloodSugarData> currentTestValue) {
		registerCurrentCallBack = currentTestValue;
	}

	public void readHistoryDatas(SC_DataCallBack<ArrayList<BloodSugarData>> list) {
		historyCallBack = list;
		SN_ReportLib.ReadHistoryDatasCmd();
	}

	public void clearHistory(SC_CmdCallBack callBack) {
		cmdCallBack = callBack;
		SN_ReportLib.ClearHistoryDatasCmd();
	}

	/**
	 * Gives SN_MainMsg this handler, then starts all three timers and creates the classic or BLE
	 * connection only if none exists yet. Any exception is only logged, and the steps after it are
	 * skipped.
	 */
	private void open(BluetoothAdapter adapter) {
		try {
			mBtAdapter = adapter;
			SN_MainMsg.setHandler(this);

			openTimer_1s();
			openTimer_200ms();
			openTimer_20s();

			if (isBleSupported) {
				if (BleConnection == null)
					BleConnection = new SN_BluetoothLeConnection(mContext);
				else
					LogUtil.log(TAG, "BLEConnection has exst!");
			} else {
				if (BtConnection == null)
					BtConnection = new SN_BluetoothConnection(mContext, mBtAdapter);
			}

		} catch (Exception e) {
			LogUtil.log(TAG, "open.Excption: " + e);
		}
	}

	

	@SuppressLint("NewApi")
	private BluetoothAdapter initBluetoothAdpter() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Initializes a Bluetooth adapter. For API level 18 and above, get
			// a reference to BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = bluetoothManager.getAdapter();

		} else {
			isBleSupported = false;
			// Below API level 18, use the default BluetoothAdapter.
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		}

		return mBtAdapter;
	}

	/**
	 * Returns false without touching the radio in BLE mode or when there is no adapter; otherwise
	 * returns the adapter's own result.
	 */
	private boolean closeBlueToothDevice() {
		if (isBleState() || mBtAdapter == null)
			return false;

		return mBtAdapter.disable();
	}

	private boolean openBlueToothDevice() {
		if (isBleState() || mBtAdapter == null)
			return false;

		return mBtAdapter.enable();
	}

	/**
	 * Cancels any search, stops the timers and releases the connection, clears the stored device
	 * and unregisters the network receiver. Everything sits in one try, so an exception at any
	 * step, such as an unregistered receiver, only gets printed and skips the rest.
	 */
	public void close() {
		try {
			if (isSearching())
				cancelDiscovery();
			disConnect();

			SN_Device.clearDevice();

			isBleSupported = false;
			
			mContext.unregisterReceiver(netReceiver);
		} catch (Exception e) {
			System.out.println("Handler close :" + e);
		}
	}

	public boolean isConnected() {
		return (connectionState == SN_Connection_State.STATE_CONNECTED);
	}

	public boolean isSearching() {
		return (connectionState == SN_Connection_State.STATE_SEARCHING);
	}

	public boolean isConnecting() {
		return ((connectionState == SN_Connection_State.STATE_CONNECTING) || (connectionState == SN_Connection_State.STATE_PAIRING));
	}

	public boolean isDisconnecting() {
		return (connectionState == SN_Connection_State.STATE_DISCONNECTING);

	}

	public boolean isIdleState() {
		return (connectionState == SN_Connection_State.STATE_NON);
	}

	public static boolean isBleState() {
		return isBleSupported;
	}

	/**
	 * timer_1s is created by open(), so calling a search before initSDK throws
	 * NullPointerException here.
	 */
	private void startSearchAndConnect() {
		autoReconnectFlag = false;
		timer_1s.setCouter(0);
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_SEARCH);
	}

	public void cancelSearch() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CANCEL_SEARCH);
	}

	public void disconnectDevice() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DISCONNECT_DEVICE);
	}

	private void requestSNdVersion() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_REQUEST_HUD_VERSION);
	}

	private void autoSendCommand() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_AUTO_SEND_COMMAND);
	}

	/**
	 * Posts the message that will handle the reply, then sends the command to the device.
	 */
	private void isConnectTest() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND);
		SN_ReportLib.sendIsConnectedCmd();
	}

	private void readCurrentData() {

	}

	public void setMCTime(Date date, SC_TimeSetCmdCallBack timeCallback) {
		timeCmdCallBack = timeCallback;
		SN_ReportLib.setTimeCmd(date);
	}

	private void readMcIDInfo() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_READID_COMMAND);
		SN_ReportLib.ReadMcIDCmd();
	}

	private void clearHistoryDatas() {
		SN_ReportLib.ClearHistoryDatasCmd();
	}

	private void modifyCode(byte code) {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND);
		SN_ReportLib.ModifyCodeCmd(code);
	}

	private void shutDownMC() {
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND);
		SN_ReportLib.shutdowmMcCmd();
	}

	/**
	 * Passes every status to a connect callback that is still stored, but drops it only after
	 * SC_CONNECTED, so failures keep reporting to the same callback on a retry.
	 */
	private void connectStateFeedBack(int status) {
		if (connectCallBack != null)
			connectCallBack.onConnectFeedBack(status);

		if (status == SC_BlueToothStatus.SC_CONNECTED) {
			connectCallBack = null;
		}
	}

	/**
	 * Timers stop first so no tick runs against a connection being torn down. A connected link
	 * gets disconnect and close; otherwise close only. Nulling the reference lets open() build a
	 * new one. The state is reset without a broadcast.
	 */
	private void disConnect() {
		closeTimer_200ms();
		closeTimer_1s();
		closeTimer_20s();

		if (isConnected()) {
			if (!isBleSupported) {
				if (BtConnection != null) {
					BtConnection.disconnect();
					BtConnection.close();
					BtConnection = null;
				}
			} else {
				if (BleConnection != null) {
					BleConnection.disconnect();
					BleConnection.close();
					BleConnection = null;
				}
			}
		} else {
			if (!isBleSupported) {
				if (BtConnection != null) {
					BtConnection.close();
					BtConnection = null;
				}
			} else {
				if (BleConnection != null) {
					BleConnection.close();
					BleConnection = null;
				}
			}
		}

		connectionState = SN_Connection_State.STATE_NON;
	}

	/**
	 * cancelDiscovery broadcasts STATE_NON before SEARCHING is broadcast, so receivers see 0 then
	 * 1. In BLE mode an existing scanner is reused; in classic mode the scan object is
	 * re-initialised and adapter discovery starts. The found-flag and 1 s counter reset last, so
	 * the post-find window starts fresh.
	 */
	private void startDiscovery() {
		cancelDiscovery();
		SN_Device.clearDevice();
		changeConnectionState(SN_Connection_State.STATE_SEARCHING);

		if (isBleSupported) {
			if (BleScaning == null) {

				BleScaning = new SN_BluetoothLeScan(this, mBtAdapter);
			}

			BleScaning.scanLeDevice(true);
		} else {
			if (BtScaning == null) {
				BtScaning = new SN_BluetoothScan(mContext);
			}
			BtScaning.initial();
			mBtAdapter.startDiscovery();
		}

		foundDeviceflag = false;
		timer_1s.setCouter(0);

	}

	/**
	 * Closes and drops the classic scan object, stops a BLE scan only in BLE mode, and always
	 * broadcasts STATE_NON, even when no search was running.
	 */
	private void cancelDiscovery() {
		if (BtScaning != null) {
			if (mBtAdapter.isDiscovering())
				mBtAdapter.cancelDiscovery();
			BtScaning.close();
			BtScaning = null;
		}

		if (isBleSupported)
			if (BleScaning != null) {
				BleScaning.scanLeDevice(false);
				BleScaning = null;
			}
		changeConnectionState(SN_Connection_State.STATE_NON);
	}

	/**
	 * The 200 ms, 1 s and 20 s timers share one pattern. Open starts a new SN_Timer thread tagged
	 * with its tick message id. Close returns early if already closed, then calls close() and
	 * interrupt() so a waiting thread ends, and nulls both references so the tick cases return
	 * early.
	 */
	private void openTimer_200ms() {
		timer_200ms = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_200MS);
		timer_200ms_Thread = new Thread(timer_200ms);
		timer_200ms_Thread.start();
	}

	private void closeTimer_200ms() {
		if (timer_200ms_Thread == null)
			return;

		if (timer_200ms != null)
			timer_200ms.close();
		timer_200ms_Thread.interrupt();

		timer_200ms_Thread = null;
		timer_200ms = null;
	}

	private void openTimer_1s() {
		timer_1s = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_1S);
		timer_1s_Thread = new Thread(timer_1s);
		timer_1s_Thread.start();
	}

	private void closeTimer_1s() {
		if (timer_1s_Thread == null)
			return;
		if (timer_1s != null)
			timer_1s.close();
		timer_1s_Thread.interrupt();
		timer_1s_Thread = null;
		timer_1s = null;
	}

	private void openTimer_20s() {
		timer_20s = new SN_Timer(SN_MainMsg.MSG_TIMER_TICK_20S);
		timer_20s_Thread = new Thread(timer_20s);
		timer_20s_Thread.start();
	}

	private void closeTimer_20s() {
		if (timer_20s_Thread == null)
			return;
		if (timer_20s != null)
			timer_20s.close();
		timer_20s_Thread.interrupt();
		timer_20s_Thread = null;
		timer_20s = null;
	}

	@Override
	public void handleMessage(Message msg) {
		int i = 0;
		BloodSugarData result = null;
		Date date = null;
		switch (msg.what) {
		case SN_MainMsg.MSG_CONNECTION_START_SEARCH:// startDiscovery
			LogUtil.log(TAG, "MSG_CONNECTION_START_SEARCH");
			try {
				// Forgetting the address means a later connect error restarts discovery and the 1
				// s tick will not try to reconnect.
				connected_device_address = null;
				autoReconnectFlag = false;

				startDiscovery();
			} catch (Exception e) {
				System.out.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:" + e);
			}
			break;
		case SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED:
			LogUtil.log(TAG, "MSG_CONNECTION_SEARCH_STARTED");
			EventHandler.showToast(mContext, "开始搜索设备");

			break;
		case SN_MainMsg.MSG_CONNECTION_CANCEL_SEARCH:
			LogUtil.log(TAG, "MSG_CONNECTION_CANCEL_SEARCH");

			cancelDiscovery();
			EventHandler.showToast(mContext, "取消搜索");
			break;
		case SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE:
			LogUtil.log(TAG, "MSG_CONNECTION_SHOW_NEW_DEVICE");
			
			Bundle b = msg.getData();
			if (b != null){
				// The found device arrives under the "msgarg" key, and each one goes to the search
				// callback as it is found.
				BlueToothInfo info = (BlueToothInfo) b.getSerializable("msgarg");
				if(info != null&&searchCallBack!=null){
					searchCallBack.onBlueToothSeaching(info);
 				}	
			}
			// Only the first device found resets the counter, so later finds do not extend the
			// search; it ends about CONTINUE_SEARCHING_TIMEOUT seconds after the first one.
			if (!foundDeviceflag && timer_1s != null) {
				timer_1s.setCouter(0);
				foundDeviceflag = true;
			}

			break;
		case SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH:
			LogUtil.log(TAG, "MSG_CONNECTION_SEARCH_FINISH");
			// A finish that arrives after the search was already cancelled or turned into a
			// connect is ignored.
			if (!isSearching())
				return;
			cancelDiscovery();
			foundDeviceflag = false;
			timer_1s.setCouter(0);
			if (SN_Device.getDevice() == null) {
				EventHandler.showToast(mContext, "搜索完成，未找到SN");
			}
			break;
		case SN_MainMsg.MSG_CONNECTION_CONNECTED:
			LogUtil.log(TAG, "MSG_CONNECTION_CONNECTED");

			// Only the classic connection is used here.
			BtConnection.stopconnectDevice();
			BtConnection.startCom();

			break;
		case SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE:
			LogUtil.log(TAG, "MSG_CONNECTION_CONNECT_DEVICE");

			// Discovery is stopped before connecting. In classic mode an unbonded device is paired
			// first and a bonded one is connected. In BLE mode the timeout flag and the 1 s
			// counter are armed so that the tick can report a connect error after more than 5
			// seconds.
			cancelDiscovery();
			if (SN_Device.getDevice() != null) {
				if (!isBleSupported) {
					if (SN_Device.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
						changeConnectionState(SN_Connection_State.STATE_PAIRING);
						BtConnection.pairDevice(SN_Device.getDevice());
					} else {
						changeConnectionState(SN_Connection_State.STATE_CONNECTING);
						if (registerCurrentCallBack != null) {
							registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_CONNECTING);
						}
						BtConnection.connectDevice(SN_Device.getDevice());
					}
				} else {
					if (isBleSupported) {
						changeConnectionState(SN_Connection_State.STATE_CONNECTING);
						bleConnectingTimeoutFlag = true;
						timer_1s.setCouter(0);

						BleConnection.connect(SN_Device.getDevice().getAddress());
					} else {
						EventHandler.showToast(mContext, "您的手机不支持蓝牙4.0，请重试!");
					}
				}
			} else {
				EventHandler.showToast(mContext, "未找到目标SN MAC地址，请重试!");
			}

			break;
		case SN_MainMsg.MSG_CONNECTION_START_COM:
			LogUtil.log(TAG, "MSG_CONNECTION_START_COM");

			changeConnectionState(SN_Connection_State.STATE_CONNECTED);
			// SN_Device must still hold the device here. Its address is remembered, and that
			// changes how later error and disconnect messages are handled.
			connected_device_address = SN_Device.getDevice().getAddress();
			EventHandler.showToast(mContext, "已连接 ： " + SN_Device.getDevice().getName());
			bleConnectingTimeoutFlag = false;
			autoReconnectFlag = false;
			// SC_CONNECTED also releases the connect callback, so it receives no later feedback.
			connectStateFeedBack(SC_BlueToothStatus.SC_CONNECTED);
			// All three counters restart, so the tick logic counts from the moment of connection.
			timer_200ms.setCouter(0);
			timer_1s.setCouter(0);
			timer_20s.setCouter(0);
			break;
		case SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR:
			LogUtil.log(TAG, "MSG_CONNECTION_CONNECT_ERROR");
			// The registered listener always hears of the error, but the connect callback only
			// hears of it while a connect is in progress. The link is dropped and the state
			// returns to NON. Discovery restarts only when no address is remembered, that is when
			// nothing connected since the last search or user disconnect.
			if(registerCurrentCallBack!=null){
				registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_CONNECT_ERROR);
			}
			
			if (isConnecting())
				connectStateFeedBack(SC_BlueToothStatus.SC_CONNECT_FAILED);
			
			if (!isBleSupported) 
				BtConnection.disconnect();
			
			else			
				BleConnection.disconnect();
			
			changeConnectionState(SN_Connection_State.STATE_NON);
			if (connected_device_address == null) {
				EventHandler.showToast(mContext, "连接异常，重新搜索！");
				startDiscovery();
			}
			break;

		case SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED:
			LogUtil.log(TAG, "MSG_CONNECTION_DEVICE_DISCONNECTED");

			// Trace: with a remembered address the state is set to DISCONNECTING directly, so the
			// branch below closes the link. After a user disconnect the address is already null
			// but the state is DISCONNECTING, so only close runs. From any other state nothing is
			// closed.
			if (connectionState != SN_Connection_State.STATE_NON) {
				EventHandler.showToast(mContext, "SN已断开连接！");
			}

			if (connected_device_address != null) {
				LogUtil.log(TAG, "MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
				connectionState = SN_Connection_State.STATE_DISCONNECTING;

				if (!isBleSupported) 
					BtConnection.disconnect();				
				else 
					BleConnection.disconnect();				
			}

			if (isDisconnecting()) {
				if (!isBleSupported) 
					BtConnection.close();					
				else 
					BleConnection.close();		
			}
			
			changeConnectionState(SN_Connection_State.STATE_NON);
			break;
		case SN_MainMsg.MSG_CONNECTION_DISCONNECT_DEVICE:

			LogUtil.log(TAG, "MSG_CONNECTION_DISCONNECT_DEVICE");
			
			// Broadcasts 5, and clears the address after the disconnect so that the
			// DEVICE_DISCONNECTED that follows closes the connection through the isDisconnecting
			// branch.
			changeConnectionState(SN_Connection_State.STATE_DISCONNECTING);
			
			if(registerCurrentCallBack!=null){
				registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_DISCONNECT);
			}
			
			EventHandler.showToast(mContext, "断开连接......");
			if (!isBleSupported) 
				BtConnection.disconnect();
			else 
				BleConnection.disconnect();
			
			connected_device_address = null;
			autoReconnectFlag = false;
			break;
		case SN_MainMsg.MSG_CONNECTION_PAIR_FAILED:
			LogUtil.log(TAG, "MSG_CONNECTION_PAIR_FAILED");

			if (!isBleSupported) 
				BtConnection.disconnect();			
			else 
				BleConnection.disconnect();
			
			break;

		case SN_MainMsg.MSG_COMMUNICATION_REQUEST_HUD_VERSION:
			LogUtil.log(TAG, "MSG_COMMUNICATION_REQUEST_HUD_VERSION");

			break;

		case SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_SEND_COMMAND:" + msg.getData().getByteArray("msgbuf"));

			break;

		case SN_MainMsg.MSG_COMMUNICATION_AUTO_SEND_COMMAND:

			LogUtil.log(TAG, "MSG_COMMUNICATION_AUTO_SEND_COMMAND");

			// Each message toggles auto-send; turning it on needs the 200 ms timer and restarts
			// its counter.
			if (autoSendFlag) {
				autoSendFlag = false;
			} else {
				if (timer_200ms != null) {
					timer_200ms.setCouter(0);
					autoSendFlag = true;
				}
			}

			break;

		case SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_ISCONNECT_COMMAND");

			// The same token check recurs in several cases: if the token is not valid, error 16 is
			// broadcast and a disconnect is posted, returning before the payload is read.
			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}
			i = msg.getData().getInt("msgarg");

			break;
		case SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");

			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}

			result = (BloodSugarData) (msg.getData().getSerializable("msgarg"));
			LogUtil.log(TAG, result.getCreatTime().toLocaleString() + ":"
					+ String.valueOf(result.getBloodSugarValue()) + "温度：" + String.valueOf(result.getTemperature()));
			
			// Results go to the registered listener only when no explicit read is pending. The
			// one-shot callback then gets the result and is cleared together with isReadCmdSend.
			if(registerCurrentCallBack!=null && isReadCmdSend == false){
				registerCurrentCallBack.onReceiveSucess(result);
				registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_TEST_RESULT);
			}
			
			if (currentCallBack != null) {
				
				
				currentCallBack.onReceiveSucess(result);
				currentCallBack.onStatusChange(SC_BlueToothStatus.SC_TEST_RESULT);
				currentCallBack = null;
				isReadCmdSend = false;
			}


			break;
		case SN_MainMsg.MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");

			break;
		case SN_MainMsg.MSG_COMMUNICATION_TIMER_SET_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_TIMER_SET_COMMAND");
			Bundle bundle = msg.getData();
			byte[] buffer = bundle.getByteArray("msgbuf");
			// The bytes are read unsigned with & 0xff. Date's constructor counts years from 1900
			// and months from 0, so a year byte b becomes 2000 + b and a month byte 1 becomes Date
			// month 0.
			int year = (buffer[0] & 0xff) + 100;
			int month = (buffer[1] & (0xff)) - 1;
			int day = (buffer[2] & (0xff));
			int hour = (buffer[3] & (0xff));
			int minute = (buffer[4] & (0xff));
			date = new Date(year, month, day, hour, minute);
			if (buffer != null && timeCmdCallBack != null) {
				timeCmdCallBack.onTimeSetCmdFeedback(date);
				timeCmdCallBack = null;
			}
			break;
		case SN_MainMsg.MSG_COMMUNICATION_READID_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_READID_COMMAND");

			break;
		case SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");

			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}
			
			i= msg.getData().getInt("msgarg",0);
			
			if(cmdCallBack!=null){
				cmdCallBack.onCmdFeedback(i);
			}
			break;
		case SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");

			i = msg.getData().getInt("msgarg", 0);

			break;

		case SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND:
			LogUtil.log(TAG, "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");

			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}
			i = msg.getData().getInt("msgarg", 0);
			// Only 0 and 1 are handled, as SC_SHUT_DOWN and SC_SHUTTING_DOWN, each with its own MC
			// status broadcast; any other value sends nothing.
			if (i == 0) {
				
				sendMCStatus(255);
				if(registerCurrentCallBack!=null){
					registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_SHUT_DOWN);
				}

			} else if (i == 1) {
				sendMCStatus(254);
				if(registerCurrentCallBack!=null){
					registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_SHUTTING_DOWN);
				}
			}
			break;
		case SN_MainMsg.MSG_TIMER_TICK_200MS:
			if (timer_200ms == null)
				return;

			// While auto-send is on, the counter restarts once it reaches 1000.
			i = timer_200ms.getCounter();
			if (autoSendFlag) {
				LogUtil.log(TAG, "MSG_TIMER_TICK_200MS.autoSend");
				if (i >= 1000) {
					timer_200ms.setCouter(0);
				}
			}
			break;
		case SN_MainMsg.MSG_TIMER_TICK_20S: // trigger upload of uncommitted data
			if (timer_20s == null)
				return;

			// Uploads are posted only when a token and session exist and no upload is running.
			if(SCDataBaseUtils.getTokenAndSession()==null){
				return;
			}
			
			if(isUploadBusy){
				return;
			}
			
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_UPLOAD_DATAS);
			break;
		case SN_MainMsg.MSG_TIMER_TICK_1S:
			if (timer_1s == null)
				return;
			// The counter is read once, and all three checks below use this value even if an
			// earlier one resets the timer.
			i = timer_1s.getCounter();

			if (isSearching() && foundDeviceflag && i > CONTINUE_SEARCHING_TIMEOUT) {
				LogUtil.log(TAG, "MSG_TIMER_TICK_1S.AutoConnect");
				foundDeviceflag = false;
				cancelDiscovery();
				timer_1s.setCouter(0);
			}

			if (autoReconnectFlag) {
				// Example: with an address remembered, counters 0, 10 and 20 all pass, while 3600
				// and above never do.
				if (connected_device_address != null && (i % 10) == 0 && i < 3600) {
					LogUtil.log(TAG, "MSG_TIMER_TICK_1S.Reconnect");
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE);
					autoReconnectFlag = false;
					timer_1s.setCouter(0);
				}
			}

			if (bleConnectingTimeoutFlag) {
				if (isConnecting() && i > 5) {
					LogUtil.log(TAG, "MSG_TIMER_TICK_1S.Connecting");
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
					bleConnectingTimeoutFlag = false;
					timer_1s.setCouter(0);
				}
			}

			break;
		case SN_MainMsg.MSG_COMMUNICATION_UPLOAD_DATAS: // upload uncommitted data
			
			// The busy flag is set here on the handler thread. The work runs on a new thread so
			// database and network calls do not block this Looper, and that thread returns early
			// when nothing is uncommitted.
			isUploadBusy = true;
			if(Consts.mode == 0){
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						ArrayList<SC_BloodSuger> array = SCDataBaseUtils.getUnCommitedDatas();
						
						if (array == null || array.size() == 0)
							return;
						
						AuthenticateUtils.uploadDatas(array);
	
					}
				}).start();
			}
			 
			break;
		case SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS: // error status reported by the meter
			// A missing error code is reported as SC_UNDEFINED_ERROR.
			i = msg.getData().getInt("msgarg", SC_ErrorStatus.SC_UNDEFINED_ERROR);
			sendErrorStatus(i);

			break;

		case SN_MainMsg.MSG_COMMUNICATION_DATA_SYNC: // synchronized measurement data
			// Only a registered listener receives sync data, and only then is the record's data
			// number sent back through sendSycCmdFeedback.
			result = (BloodSugarData) (msg.getData().getSerializable("msgarg"));

			if (registerCurrentCallBack != null) {
				registerCurrentCallBack.onReceiveSyncData(result);
				SN_ReportLib.sendSycCmdFeedback(result.getDataNum());
			}
			break;

		case SN_MainMsg.MSG_COMMUNICATION_PEEDING: // measuring started
			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}

			// The one-shot read callback, the MC status broadcast with value 1 and the registered
			// listener all get the pending state.
			if(currentCallBack!=null){
				currentCallBack.onStatusChange(SC_BlueToothStatus.SC_PENDING_TEST);
			}
			sendMCStatus(1);
			
			if(registerCurrentCallBack!=null){
				registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_PENDING_TEST);
			}
			break;
		case SN_MainMsg.MSG_COMMUNICATION_START_TESTING: // measuring finished
			if (!SCDataBaseUtils.isTokenValid()) {
				sendErrorStatus(16);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
				return;
			}
			
			// The same fan-out as the pending case, with MC status 2 and SC_TESTING.
			if(currentCallBack!=null){
				currentCallBack.onStatusChange(SC_BlueToothStatus.SC_TESTING);
			}
			
			sendMCStatus(2);
			
			if(registerCurrentCallBack!=null){
				registerCurrentCallBack.onStatusChange(SC_BlueToothStatus.SC_TESTING);
			}

			break;

		default:
			break;
		}
	}

}
