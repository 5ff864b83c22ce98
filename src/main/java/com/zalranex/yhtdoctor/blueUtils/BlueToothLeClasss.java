/*
 * Manages one BLE GATT connection to a blood pressure, glucose or oxygen meter and turns the
 * meter's packets into app broadcasts. connect stores the Context and opens the GATT link with
 * mGattCallback. The callback sends bare action broadcasts for connection, discovery and
 * descriptor-write events, and hands read or changed characteristic values to broadcastUpdate,
 * which parses the bytes according to BlueGattOnesun.DeviceState. connect must run before
 * setNotification, wirteCharacteristic or any callback, since all of them use mBluetoothGatt or
 * mContext. Receivers get an int state in EXTRA_DATA and, for most states, a HashMap in
 * EXTRA_DATAVALUE.
 */
package com.zalranex.yhtdoctor.blueUtils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接后的操作
 */
@SuppressLint("NewApi")
public class BlueToothLeClasss {
	// BluetoothAdapter初始化，蓝牙连接管理器
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private Context mContext;

	// 血压计状态：00 ---Ready  01---正在测量  02---测量血压数值回传  03---测量结果回传  04---电源电量不足或故障  05---血压计关闭
	public final static int BLOODPRESSURE_READY = 0;
	public final static int BLOODPRESSURE_START = 1;
	public final static int BLOODPRESSURE_PRESSURE = 2;
	public final static int BLOODPRESSURE_RESULT = 3;
	public final static int BLOODPRESSURE_ERROR = 4;
	public final static int BLOODPRESSURE_CLOSE = 5;
	
	//血氧：回传测量结果  设置传送血氧值报警设定值 
	public final static int BLOODOXYGEN_RESULT = 0;
	public final static int BLOODOXYGEN_GETALARM = 1;
	//血糖：回传测量结果 

	public final static int BLOODGLUCOSE_RESULT = 0;
	
	
	/**
	 * EXTRA_DATA holds the int state code and EXTRA_DATAVALUE the parsed HashMap, when one is
	 * sent.
	 */
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	public final static String EXTRA_DATAVALUE = "com.example.bluetooth.le.EXTRA_DATAVALUE";
	
	/**
	 * Parsed once when the class loads, so a later SampleGattAttributes.setAttributes call does
	 * not change it; broadcastUpdate instead re-reads SERIEL_CHAR for every packet.
	 */
	public final static UUID UUID_SERIEL_COMMUNICATION = UUID.fromString(SampleGattAttributes.SERIEL_CHAR);
	private static final String TAG = BlueToothLeClasss.class.getSimpleName();
	
	
	/**
	 * Returns true once a connection attempt has started, not when it completes; the outcome
	 * arrives later in onConnectionStateChange. False means no manager, no adapter, a null address
	 * or no device.
	 */
	public boolean connect(String address,Context context) {
		// For a glucose meter any earlier GATT is disconnected and closed and a fresh connection
		// is opened, even for the same address.
		if(BlueGattOnesun.DeviceState==BlueGattOnesun.BLOODGLUCOSE)
		{
			mContext=context;
	        // For API level 18 and above, get a reference to BluetoothAdapter through
	        // BluetoothManager.
	        if (mBluetoothManager == null) {
	            // The manager is fetched once and cached for later calls.
	            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
	            if (mBluetoothManager == null) {
	                return false;
	            }
	        }

	        mBluetoothAdapter = mBluetoothManager.getAdapter();
	        if (mBluetoothAdapter == null || address == null) {
	            return false;
	        }

	        // Drop any previous connection and connect anew.
	        if(mBluetoothGatt!=null) {
	        mBluetoothGatt.disconnect();
	        mBluetoothGatt.close();
	        }
	        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        if (device == null) {
	            return false;
	        }
	        // With autoConnect false, a direct connection attempt is made instead of waiting in
	        // the background for the device.
	        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
	        mBluetoothDeviceAddress = address;
	        return true;
		}
		else
		{
			mContext=context;
	        if (mBluetoothManager == null) {
	            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
	            if (mBluetoothManager == null) {
	                return false;
	            }
	        }

	        mBluetoothAdapter = mBluetoothManager.getAdapter();
	        if (mBluetoothAdapter == null || address == null) {
	            return false;
	        }
	        // Previously connected device.  Try to reconnect.
	        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
	                && mBluetoothGatt != null) {
	        	// Reuses the existing GATT object and returns its connect result directly;
	        	// mBluetoothDeviceAddress stays as it is.
	        	if (mBluetoothGatt.connect())
	            return true;
	        	else 
	            return false;
	        }
	        // A GATT for another address is closed, not only disconnected, before the new one
	        // replaces it.
	        if (mBluetoothGatt != null)
	        	mBluetoothGatt.close();
	        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        if (device == null) {
	            return false;
	        }
	        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
	        mBluetoothDeviceAddress = address;
	        return true;
		}

    }
	

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	        @Override
	        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	        	Log.e("onConnectionStateChange", "connect"+newState);
	            String intentAction;
	            // Intermediate states such as connecting send no broadcast.
	            if (newState == BluetoothProfile.STATE_CONNECTED) {
	                intentAction = "com.onesun.bluetooth.le.ACTION_GATT_CONNECTED";
                    // Service discovery starts before the connected broadcast goes out; its
                    // outcome comes back in onServicesDiscovered.
                    mBluetoothGatt.discoverServices();
                    broadcastUpdate(intentAction);

	            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
	                intentAction = "com.onesun.bluetooth.le.ACTION_GATT_DISCONNECTED";
	                broadcastUpdate(intentAction);
	            }
	        }

	        @Override
	        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	        	Log.e("zb-->", "discovered");
	            if (status == BluetoothGatt.GATT_SUCCESS) {
	                // Sent only on success, so getSupportedGattServices returns the discovered
	                // services once this action arrives.
	                broadcastUpdate("com.onesun.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
	            }
	        }

			@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e(TAG, "onCharacteristicRead");
			Log.e(TAG, "onCharacteristicRead" + characteristic.getUuid().toString());
			System.out.println("onCharacteristicRead");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Read and changed values share the ACTION_DATA_AVAILABLE action and the same
				// parsing path.
				broadcastUpdate("com.onesun.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
			}
		}
	        
	        @Override
	        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
	        		int status) {
	        	Log.e("zb-->", "onDescriptorWrite");
	        	if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Reports that the notification descriptor write started by setNotification
                    // has finished; a failed write sends nothing.
                    broadcastUpdate("com.onesun.bluetooth.le.ACTION_WRITE_DESOK");
                }
	        	
	        }


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.e(TAG, "onCharacteristicChanged");
			// Parsing and broadcasting happen before the console logging below, which decodes the
			// raw bytes as text.
			broadcastUpdate("com.onesun.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            	if(characteristic.getValue()!=null)
            	{
            		System.out.println(characteristic.getStringValue(0));
            	}
            		System.out.println("--------onCharacteristicChanged-----");
            	
		}

	        @Override
	        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
	        		int status) {
	        	Log.e(TAG, "onCharacteristicWrite"+characteristic.getUuid().toString());
	            // Logs only; no broadcast is sent for writes, whatever the status.
	            Log.e(TAG, "--------write success----- status:"+status);
	            System.out.println("--------write success----- status:"+status);
	        }
	        
	        @Override
	        public void onReadRemoteRssi(BluetoothGatt gatt, 
	        		int rssi, int status) {
	        	Log.e(TAG, "onReadRemoteRssi");
	        	System.out.println("rssi = "+rssi);
	        }
	    };

	
	/**
	 * Sends an action with no extras; used for connection, discovery and descriptor events.
	 */
	private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }
	
	/**
	 * Decodes a SERIEL_CHAR packet by device type and broadcasts the state and value. Other
	 * characteristics, other device states or unmatched packets send nothing.
	 */
	private void broadcastUpdate(final String action,
	            final BluetoothGattCharacteristic characteristic) {
		
		final Intent intent = new Intent(action);
	    
	    if(BlueGattOnesun.DeviceState==BlueGattOnesun.BLOODPRESSURE)
	    {
		    if (UUID.fromString(SampleGattAttributes.SERIEL_CHAR).equals(characteristic.getUuid())) {
		        byte[] value = characteristic.getValue();
		        int data_state = -1;
		        // A 9-byte packet is a finished reading: bytes 4, 5 and 6 are systolic, diastolic
		        // and pulse, masked with 0xFF to read as 0 to 255, so byte 0x82 gives 130 and not
		        // -126.
		        if(value.length==9)//血压值
		        {
			        int sys = value[4]&0xFF;
			        int dia = value[5]&0xFF;
			        int pul = value[6]&0xFF;		        
		        	HashMap<String, Integer> data = new HashMap<String,Integer>();
		        	data.put("sys", sys);
		        	data.put("dia", dia);
		        	data.put("pul", pul);
		        	data_state = BLOODPRESSURE_RESULT;
			        intent.putExtra(EXTRA_DATA, data_state);
			        intent.putExtra(EXTRA_DATAVALUE, data);
			        mContext.sendBroadcast(intent);
		        }
		        else if(value.length==8){//电源电量不足或故障
		        	data_state = BLOODPRESSURE_ERROR;
		        	HashMap<String, Integer> data = new HashMap<String,Integer>();
		        	data.put("error", 0);
		        	intent.putExtra(EXTRA_DATA, data_state);
			        intent.putExtra(EXTRA_DATAVALUE, data);
			        mContext.sendBroadcast(intent);
		        }else if (value != null && value.length > 0) {
					// Any other length counts as READY if any byte equals 0xA5; only one broadcast
					// is sent even if several bytes match.
					for(int i=0;i<value.length;i++){
						if((value[i]&0xFF)== 0xA5){
							//intent 标志是准备就绪
							data_state = BLOODPRESSURE_READY;
					        Log.e("zb-->","ready");
					        intent.putExtra(EXTRA_DATA, data_state);
					        mContext.sendBroadcast(intent);
					        
							break;
						}
					}
		        }
		        
		    }
	    }
	    else  if(BlueGattOnesun.DeviceState==BlueGattOnesun.BLOODGLUCOSE)
	    {
	    	 if (UUID.fromString(SampleGattAttributes.SERIEL_CHAR).equals(characteristic.getUuid())) {
				final byte[] data = characteristic.getValue();
				int data_state = -1;
				// Byte 2 selects the glucose packet type; packets shorter than 5 bytes are
				// ignored.
				if (data != null && data.length>=5) {
					if((data[2]&0xFF)==0x00)//初始化成功
					{
						//ready
						try {
							// Waits 800 ms on the callback thread, then asks the meter to start
							// measuring; any exception from the send is swallowed.
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							BlueGattOnesun.getInstance().send(BlueGattOnesun.GLUCOSE_START);
						} catch (Exception e) {
						}
					}else if((data[2]&0xFF)==0x03 && data.length>=11)
					{
						// A result packet needs at least 11 bytes: byte 8 is the model, and bytes
						// 9 and 10 are the low and high parts of the reading.
						int model = data[8]&0xFF;
						int glucoseLow = data[9]&0xFF;
						int glucoseHigh = data[10]&0xFF;
						
						// Example: low 200 and high 1 give (200 + 255) / 18 = 25.277, which rounds
						// half up to one decimal as 25.3; low 90 and high 0 give 5.0.
						float glucose = (glucoseLow+glucoseHigh*255)/18f;
						BigDecimal glucoseDecimal=new BigDecimal((glucose));
						float roundedGlucose=Float.valueOf(glucoseDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString());
						
						// Glucose values travel as strings, unlike the Integer maps sent for the
						// other devices.
						HashMap<String, String> map = new HashMap<String,String>();
						map.put("model", model+"");
						map.put("glucose", roundedGlucose+"");
						data_state = BLOODGLUCOSE_RESULT;
				        intent.putExtra(EXTRA_DATA, data_state);
						intent.putExtra(EXTRA_DATAVALUE, map);
				        mContext.sendBroadcast(intent);
					}
				}
			 }
	    }
	    else  if(BlueGattOnesun.DeviceState==BlueGattOnesun.BLOODOXYGEN)
	    {
	   	 	if (UUID.fromString(SampleGattAttributes.SERIEL_CHAR).equals(characteristic.getUuid())) {
				final byte[] data = characteristic.getValue();
				int data_state = -1;
				// Every oxygen packet needs 11 bytes; byte 10 is the status that picks the packet
				// kind.
				if (data == null || data.length < 11) {
					return;
				}
				int status = data[10]&0xFF;
				if(status==0){
					// Status 0 is a reading: pulse from byte 9, saturation from byte 8 and the
					// index from byte 3, each read unsigned.
					HashMap<String,Integer> result = new HashMap<String,Integer>();
					result.put("pulseRate", data[9]&0xFF);
					result.put("oxygenSaturation", data[8]&0xFF);
					result.put("piIndex", data[3]&0xFF);
					data_state = BLOODOXYGEN_RESULT;
			        intent.putExtra(EXTRA_DATA, data_state);
					intent.putExtra(EXTRA_DATAVALUE, result);
					mContext.sendBroadcast(intent);
				}
				else if(status==1)
				{
					// Status 1 sends the alarm state without a value map; any other status sends
					// nothing.
					data_state = BLOODOXYGEN_GETALARM;
			        intent.putExtra(EXTRA_DATA, data_state);
					mContext.sendBroadcast(intent);
				}
			 }
	    }
	    	
	}

	
	 /**
	  * Maps a device status number to an ErrorCommon code. Statuses 1, 2, 3, 5, 11, 12 and 14 have
	  * codes; any other status returns 0, the same value as ERROR_EEPROMCRASH.
	  */
	 public int checkError(int status)
	 {
		 int err = 0;
		 switch (status) {
		case 1:
			err = ErrorCommon.ERROR_heartbeat;
			break;
		case 2:
			err = ErrorCommon.ERROR_disturb;
			break;
		case 3:
			err = ErrorCommon.ERROR_inflation_long;
			break;
		case 5:
			err = ErrorCommon.ERROR_result;
			break;
		case 11:
			err = ErrorCommon.ERROR_powerlow;
			break;
		case 12:
			err = ErrorCommon.ERROR_revise;
			break;
		case 14:
			err = ErrorCommon.ERROR_EEPROMCRASH;
			break;
		}
		 return err;
	 }
	 
	/**
	 * Turns notifications on or off locally and, if the characteristic has a client configuration
	 * descriptor, writes the matching value to the device; completion comes back in
	 * onDescriptorWrite. Must be called after connect, since mBluetoothGatt is used directly.
	 */
	public void setNotification(BluetoothGattCharacteristic bgc,boolean enable) {
        mBluetoothGatt.setCharacteristicNotification(bgc, enable);
        BluetoothGattDescriptor descriptor = bgc.getDescriptor(UUID
                .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor
                    .setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

	/**
	 * Null before connect; the list fills once service discovery succeeds.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }
	
	/**
	 * Disconnects but keeps the GATT object, so a later non-glucose connect to the same address
	 * reuses it through mBluetoothGatt.connect().
	 */
	public void closeConnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }
    
    /**
     * Starts a new thread on each call to send the characteristic's current value, so the caller
     * must set the value first. The outcome reaches only onCharacteristicWrite, which logs it;
     * with no connection the write is dropped with a warning.
     */
    public void wirteCharacteristic(final BluetoothGattCharacteristic characteristic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                
                if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                    Log.w(TAG, "BluetoothAdapter not initialized");
                } else {
                    mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        }).start();
    }
}
