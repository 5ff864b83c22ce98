/*
 * Manages one RFCOMM link to a remote Bluetooth device: pairing, connecting, starting the data
 * threads and tearing everything down. Each slow step runs on its own thread and reports its
 * outcome through SN_MainMsg messages, not return values. The expected order is pairDevice (which
 * ends by sending MSG_CONNECTION_CONNECT_DEVICE), then connectDevice, then startCom once
 * connected, then disconnect. Once communication starts, one thread feeds socket bytes into
 * SN_ReceiveLib, one runs SN_ReceiveLib, and one drains the SN_ReportLib send ring buffer. All of
 * these threads share the socket and the isRunning flag.
 */
package com.dortano.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.common.SN_Device;
import com.dortano.handler.SN_MainMsg;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.ClsUtils;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙连接
 *
 */
public class SN_BluetoothConnection 
{
	private static final String TAG = "SN_BluetoothConnection";

	/**
	 * Service record UUID that both socket factories look up on the remote device through SDP.
	 */
	private static final UUID CONNECT_UUID = UUID
			.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");

	// Getting the Bluetooth adapter
	private BluetoothAdapter 		mBtAdapter 				= null;
	
	/**
	 * Static, so every instance uses the context passed to the most recently constructed one.
	 */
	private static Context       	mContext 				= null;
	
	private connectThread 	 		clientConnectThread 	= null;
    
	private BluetoothDevice  		btDevice 				= null;
	
	private Thread 					pairDeviceThread    	= null;
	
	private Thread               	readBufferThread    	= null;
	
	private Thread               	procRevBufferThread     = null;
	
	private Thread               	procSendBufferThread    = null;
	
    private BluetoothSocket      	socket 					= null;
	
    /**
     * Keeps the send and read loops alive. Those threads set it to true themselves, and disconnect
     * clears it to make them exit.
     */
    private boolean              	isRunning 			 	= false;
    
    /**
     * Guards against registering or unregistering btReceiver twice.
     */
    private boolean              	isBroadcastReceiverRunning = false;
    
    public SN_BluetoothConnection (final Context context, final BluetoothAdapter btAdapter)
    {
    	mContext 				= context;
    	mBtAdapter 				= btAdapter;
	}

    /**
     * Runs the blocking socket connect off the caller's thread.
     */
    @SuppressLint("NewApi")
	private class connectThread extends Thread
    {
		@Override
		public void run() 
		{
			try
			{
				LogUtil.log(TAG, "connectThread.run");

		        BluetoothSocket temp = null;
		        // The insecure factory exists only from API 10. It skips the authenticated,
		        // encrypted link requirement that the older call imposes.
		        if (Build.VERSION.SDK_INT >= 10) 
		        {
		        	temp = btDevice.createInsecureRfcommSocketToServiceRecord(CONNECT_UUID);
				}
		        else 
		        {
		        	temp = btDevice.createRfcommSocketToServiceRecord(CONNECT_UUID);
				}

		        LogUtil.log(TAG, "connectThread.run connect");
		        // The socket is stored before connect() so disconnect can close it while connect()
		        // is still blocking.
		        socket = temp;
				// Blocks until connected or failed; either outcome is reported through SN_MainMsg,
				// MSG_CONNECTION_CONNECTED on success and MSG_CONNECTION_CONNECT_ERROR on any exception.
				socket.connect();

				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECTED);
			} 
			catch (Exception e){
				LogUtil.log(TAG, "connectThread.run Exception:" + e);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
			}
		}
    }
    
    // BroadcastReceiver for ACL connection and bond state changes
	private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        final String action = intent.getAction();

	        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) 
	        {
	        	LogUtil.log(TAG, "ACTION_ACL_CONNECTED");
	        }
	        else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) 
	        {
	        	LogUtil.log(TAG, "ACTION_ACL_DISCONNECT_REQUESTED");
	        }
	        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
	        {
	        	LogUtil.log(TAG, "ACTION_ACL_DISCONNECTED");	        	
	            // Only a full ACL disconnect is reported onward. The other actions are just
	            // logged.
	            SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
	        }
	        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) 
	        {
	            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            
	            LogUtil.log(TAG, "ACTION_BOND_STATE_CHANGED:" + device.getBondState());
	            device.getBondState();
	        }
	    }
	};

	/**
	 * Called by both connectDevice and pairDevice. The flag makes repeated calls register the
	 * receiver only once.
	 */
	private void initial() 
	{
	    // Register the BroadcastReceiver
		if (!isBroadcastReceiverRunning) 
		{
			mContext.registerReceiver(btReceiver, makeIntentFilter()); 
			isBroadcastReceiverRunning = true;
		}
	}
	
	/**
	 * Unregisters the receiver only. The socket and threads are left to disconnect.
	 */
	public void close() 
	{
	    // Unregister the BroadcastReceiver
		if (isBroadcastReceiverRunning) 
		{
			mContext.unregisterReceiver(btReceiver); 
			isBroadcastReceiverRunning = false;
		}
	}
	
	private static IntentFilter makeIntentFilter() 
	{
    	final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        
        return intentFilter;
    }
	
	//连接上设备获得Socket
	public boolean connectDevice(final BluetoothDevice device) 
	{
		boolean result = false;
		
		// clientConnectThread is not cleared when run finishes, so later calls return false until
		// stopconnectDevice or disconnect clears it.
		if (clientConnectThread != null) 
    	{
    		LogUtil.log(TAG, "connectThread is Running");
		}
		else 
		{
			initial();
			
			btDevice = device;
			clientConnectThread = new connectThread();
			clientConnectThread.start();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Interrupting does not abort a blocking socket connect. This mainly drops the reference so
	 * connectDevice can start a new attempt.
	 */
	public void stopconnectDevice() 
	{
		if (clientConnectThread != null) 
		{
			clientConnectThread.interrupt();
			clientConnectThread = null;
		}
	}
	
	/**
	 * Runs on a new thread so the stream and socket closes never block the caller.
	 */
	public void disconnect() 
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				LogUtil.log(TAG, "shutdownClient");
				
		    	if(SN_ReceiveLib.isRunning()) 
				{
					SN_ReceiveLib.stop();
				}
		    	
				// Clearing isRunning first makes the send and read loops exit at their next check,
				// even if their interrupt is swallowed.
				if (isRunning) 
				{
					isRunning = false;
				}
				
				stopconnectDevice();
				
				if (pairDeviceThread != null) 
				{
					pairDeviceThread.interrupt();
					pairDeviceThread = null;
				}
				
				if (procRevBufferThread != null) 
				{
					procRevBufferThread.interrupt();
					procRevBufferThread = null;
				}
				
				if (procSendBufferThread  != null) 
				{
					procSendBufferThread.interrupt();
					procSendBufferThread = null;
				}
				
				if (readBufferThread != null) 
				{
					readBufferThread.interrupt();
					readBufferThread = null;
				}
				
				// Closing the socket unblocks a read() in progress with an IOException. The read
				// thread then breaks without closing the stream again, because isRunning is
				// already false.
				if(socket != null) 
				{
					try 
					{
				        InputStream i = socket.getInputStream();
						OutputStream o = socket.getOutputStream();
						i.close();
						o.close();
						socket.close();
					} 
					catch (IOException e) 
					{
						LogUtil.log(TAG, "shutdownClient Exception:" + e);
					}

					socket  = null;
				}				
			}
		}.start();
	}
	
	//配对设备
	public void pairDevice(final BluetoothDevice remoteDevice) 
	{	
		// Replaces any earlier pairDeviceThread reference without stopping that thread.
		pairDeviceThread = new Thread() 
		{
			public void run() 
			{
				try 
				{
					initial();
					
					int				tryCounter = 0;
					String			address	   = remoteDevice.getAddress();//获取远程设备硬件地址

					String 			setPin = null;

					LogUtil.log(TAG, "pairDevice:" + address);
					// Runs at most four rounds of set-PIN then create-bond, sleeping 5 s after
					// each, so giving up takes about 20 s.
					while (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) 
					{
						if (tryCounter >=4) 
						{
							break;
						}
						
						// Rounds 0 and 1 use the first PIN and rounds 2 and 3 the second. For
						// example, tryCounter 2 sets "1234".
						if(tryCounter<2)
						{
							setPin = "0000";
						}
						else
						{
							setPin = "1234";
						}
						
						ClsUtils.setPin(remoteDevice.getClass(), remoteDevice,setPin);
						
						ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);								
					
						tryCounter++;
						Thread.sleep(5000);
					}

					if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) 
					{
						if (tryCounter >= 4) 
						{
							SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
						}
					}
					
					// Sent on every path without an exception, so after four failed tries MSG_CONNECTION_PAIR_FAILED is
					// followed by MSG_CONNECTION_CONNECT_DEVICE.
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_DEVICE);
				} 
				catch (Exception e) 
				{
					// Also reached when disconnect interrupts the sleep. In that case only
					// MSG_CONNECTION_PAIR_FAILED is sent.
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
					LogUtil.log(TAG, "setPiN failed:" + e); 
					e.printStackTrace(); 
				}
			}
		};
		
		pairDeviceThread.start();
	}

	/**
	 * 此函数只取消非remoteDevice的配对
	 * @param remoteDevice
	 */
	public void unpairDevice(final BluetoothDevice remoteDevice) 
	{
		// Removes the bond of every paired device for which SN_Device.processNewDevice(device, 0)
		// returns true, except the one whose address matches remoteDevice. An exception ends the
		// loop early and is only logged.
		new Thread() 
		{
			public void run() 
			{
				Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
				try 
				{
					LogUtil.log(TAG, "unpairDevice");
					if (pairedDevices.size() > 0) 
					{
						for (BluetoothDevice tempDevice : pairedDevices) 
						{
							if (SN_Device.processNewDevice(tempDevice, 0)) 
							{
								if (!tempDevice.getAddress().equals(remoteDevice.getAddress())) 
								{										
									ClsUtils.removeBond(tempDevice.getClass(), tempDevice);
								}
							}
						}
					}
				} 
				catch (Exception e) 
				{
					LogUtil.log(TAG, "unpairDevice.Exception:" + e);
				}
			}
		}.start();
	}
	    
	/**
	 * True only when all three data threads exist, isRunning is set and SN_ReceiveLib reports
	 * running.
	 */
	public boolean isComRunning() 
	{
		boolean result = false;
		
		if (readBufferThread != null 		&& 
				procRevBufferThread != null && 
					procSendBufferThread != null && 
						isRunning) 
		{
			result = SN_ReceiveLib.isRunning();
		}
		
		return result;
	}
	
    /**
     * Does nothing if isComRunning is already true. Any partial state, such as a missing thread,
     * causes a full set of new threads to start.
     */
    public void startCom() 
    {  	
    	if (isComRunning() == false) 
    	{  		
    		procRevBufferThread = new Thread() 
    		{ 
    			public void run() 
    			{	    				
	    			SN_ReceiveLib.run();
	    		}
    		};
    		procRevBufferThread.start();
    		
    		procSendBufferThread = new Thread() 
    		{ 
    			public void run() 
    			{	    				
					// Resetting both indices empties the ring buffer, so any bytes queued before
					// startCom are dropped.
					SN_ReportLib.sendAddPointer 	= 0;
					SN_ReportLib.sendProcPointer 	= 0;
		    		isRunning 						= true;
		    		int len, bufferPointer, endIndex;
					
		    		// Drain the send ring buffer; the pointer only advances after a successful write
		    		while (isRunning) 
	    			{	
		    			try 
		    			{
							Thread.sleep(SEND_DATA_DELAY);
						} 
		    			catch (InterruptedException e) 
		    			{
							e.printStackTrace();
						}
		    			
		    			bufferPointer = SN_ReportLib.sendProcPointer;
		    			if (SN_ReportLib.sendProcPointer != SN_ReportLib.sendAddPointer ) 
		    			{
		    				// Wrapped case: the unsent bytes run from sendProcPointer to the end
		    				// and then from 0 to sendAddPointer. For example, with a capacity of
		    				// 100, proc 90 and add 10, len = 100 − 90 + 10 = 20.
		    				if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer ) 
		    				{
		    					len = SN_ReportLib.MAX_SEND_BUFFER_LEN - SN_ReportLib.sendProcPointer + SN_ReportLib.sendAddPointer;
		    					endIndex = SN_ReportLib.sendAddPointer;
							}
		    				else
		    				{
		    					len = SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer;
		    					endIndex = SN_ReportLib.sendAddPointer;
		    				}
		    				
		    				// If the write fails, sendProcPointer is left where it was, so the
		    				// same bytes are retried on the next 10 ms pass.
		    				if (SendCommand(SN_ReportLib.sendBuffer, bufferPointer, len)) 
		    				{
		    					SN_ReportLib.sendProcPointer = endIndex;
							}
						}
	    			}
	    		}
    		};
    		procSendBufferThread.start();
    		
    		readBufferThread = new Thread() 
    		{ 
    			public void run() 
    			{
    				// Each read delivers at most 1024 bytes. SN_ReceiveLib receives only the count
    				// that read() reported.
    				byte[] buffer = new byte[1024];
    				int    bufferLen;
    				isRunning = true;
    				
    				InputStream mmInStream = null;
    				while (isRunning) 
    				{
    					// Exits the loop, with a toast, if no socket exists or the link was
    					// stopped.
    					if (socket == null || !isRunning) 
    					{
							EventHandler.showToast(mContext, "没有连接，请先连接设备");
    						break;
						}
    					
    					try 
    					{
							Thread.sleep(RECEIVE_DATA_DELAY);
						} 
    					catch (InterruptedException e) 
    					{
							e.printStackTrace();
						} 
    					
						try
						{
			                mmInStream = socket.getInputStream();
			                bufferLen = mmInStream.read(buffer);
			                SN_ReceiveLib.addRevBuffer(buffer, bufferLen);
			            } 
						catch (IOException e) 
						{
							try {
								// When disconnect has already cleared isRunning it owns the close,
								// so the stream is closed here only on a spontaneous I/O failure.
								if (isRunning) 
								{
									mmInStream.close();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
			                break;
			            }
					}
    			}
    		};
			readBufferThread.start();
			// MSG_CONNECTION_START_COM is sent as soon as the threads are started, before the send thread has set
			// isRunning.
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_COM);
    	}
    }

    private final static int RECEIVE_DATA_DELAY = 10;
    
    private final static int SEND_DATA_DELAY = 10;
    
    /**
     * Writes len bytes of the circular buffer command starting at index p, copying through a
     * temporary array when the run wraps past the end. It returns false and shows a toast when
     * there is no socket or isRunning is false.
     */
    private boolean SendCommand(byte command[], int p, int len) 
    {
    	boolean result = false;
    	
    	if (socket != null && isRunning) 
    	{
			try 
			{
                OutputStream os = socket.getOutputStream();

                // Example: with command.length 100, p 90 and len 20, bytes 90–99 fill cache[0..9]
                // and bytes 0–9 fill cache[10..19].
                if (p + len > command.length) 
                {
                	byte cache[] = new byte[len];
                	System.arraycopy(command, p, cache, 0, command.length - p);
                	System.arraycopy(command, 0, cache, command.length - p, p + len - command.length);
                	os.write(cache);
				}
                else
				{
                	os.write(command, p, len);
				}
            	
            	result =true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
    	else 
    	{
			EventHandler.showToast(mContext, "没有连接，请先连接设备");
    	}
    	
    	return result;
    }
}
