/*
 * Android Service that owns one BluetoothGatt link. A client binds, takes the instance from
 * LocalBinder, calls initialize and then connect. The GATT callback broadcasts the connection and
 * starts service discovery, and StartReceive and SendCommand can find their characteristics only
 * after the services-discovered broadcast. Every value that is read or notified is appended to
 * SN_ReceiveLib's buffer and announced with a data broadcast, and unbinding closes the link.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dortano.services.SN_ReceiveLib;
import com.dortano.utils.LogUtil;

import java.util.UUID;

/**
 * BLE 连接服务：连接血糖仪的 GATT，收到的数据交给 SN_ReceiveLib，发送的数据写入写特征；
 * 状态以 "hud_bluetooth_le.*" 广播给 SN_BluetoothLeConnection。
 * 在 AndroidManifest 中声明，其 meta-data 提供 AccessKey 与 SecretKey。
 */
@SuppressLint("NewApi")
public class SN_BluetoothLeService extends Service {
	private final static String TAG = "SN_BluetoothLeService";
	// 血糖仪的 AirSync 服务：FEC7 写，FEC8 通知
	private static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor, which is written to make the device
	 * start or stop pushing values.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until connect and again after close, so the methods check it before use.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public SN_BluetoothLeService getService() {
			return SN_BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing on unbind keeps the GATT link from outliving its last client.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate("hud_bluetooth_le.ACTION_GATT_CONNECTED");
				// Discovery must finish before the service's characteristics can be looked up.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate("hud_bluetooth_le.ACTION_GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate("hud_bluetooth_le.ACTION_GATT_SERVICES_DISCOVERED");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				receive(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			receive(characteristic);
		}
	};

	private void receive(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			// Empty or missing values are skipped, but the data broadcast is sent in either case.
			SN_ReceiveLib.addRevBuffer(data, data.length);
		}
		broadcastUpdate("hud_bluetooth_le.ACTION_DATA_AVAILABLE");
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// initialize must succeed before connect, because connect refuses to run while the adapter
		// is null.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		if (mBluetoothGatt != null) {
			// A previous link is released first, so only one GATT client is held at a time.
			mBluetoothGatt.close();
		}
		// getRemoteDevice throws for a malformed address, and autoConnect false asks for a direct
		// connection now.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		LogUtil.log(TAG, "connectGatt " + address);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Keeps the BluetoothGatt so that the disconnected callback still arrives, whereas
			// close releases it.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		// Returns null when there is no link or before discovery has found the service.
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(SERVICE_UUID);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/**
	 * 打开通知，开始接收血糖仪数据
	 */
	public boolean StartReceive() {
		BluetoothGattCharacteristic c = characteristic(NOTIFY_UUID);
		if (c == null) {
			// False means that discovery has not completed or that the device lacks the notify
			// characteristic.
			return false;
		}
		setCharacteristicNotification(c, true);
		return true;
	}

	/**
	 * 发送一包（不超过 20 字节）数据
	 */
	public boolean SendCommand(byte[] packet) {
		BluetoothGattCharacteristic c = characteristic(WRITE_UUID);
		if (c == null) {
			return false;
		}
		c.setValue(packet);
		// The boolean only reports whether the write was started, not whether the device received
		// it.
		return mBluetoothGatt.writeCharacteristic(c);
	}

	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// This call only routes changes to onCharacteristicChanged on this side; the descriptor
		// write below is what tells the device to send.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
