package com.zalranex.yhtdoctor.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

/**
 * Test stand-in for the BLE blood-pressure monitor and pulse oximeter blueUtils talks to, on Robolectric's Bluetooth
 * shadows. It advertises to the running LE scans, serves service fff0 with notify characteristic fff1 (with its
 * 2902 descriptor) and write characteristic fff2, accepts the app's GATT connection, and notifies frames in the
 * format BlueToothLeClasss parses (the bytes it does not read are 0): blood pressure, 9 bytes with sys, dia, pulse at
 * 4, 5, 6; the monitor's 8-byte status frame; oximeter, 11 bytes with PI at 3, SpO2 at 8, pulse at 9, status at 10
 * (0 values, 1 finger out). The test gives the phone what the scan needs: Bluetooth on
 * (shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)) and FEATURE_BLUETOOTH_LE.
 */
public class BleMonitor {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;

    public BleMonitor(String address, String name) {
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
        });
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Every running LE scan sees the device. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, new byte[] {2, 1, 6});
        }
    }

    /** Accepts the GATT connection the app asked for. */
    public void acceptConnection() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Whether the app turned notifications on (wrote 2902). */
    public boolean subscribed() {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getDescriptor(CCCD).getValue());
    }

    public void bloodPressure(int sys, int dia, int pulse) {
        send(new byte[] {0, 0, 0, 0, (byte) sys, (byte) dia, (byte) pulse, 0, 0});
    }

    public void pressureStatus() {
        send(new byte[8]);
    }

    public void oxygen(int spo2, int pulse, int pi) {
        send(new byte[] {0, 0, 0, (byte) pi, 0, 0, 0, 0, (byte) spo2, (byte) pulse, 0});
    }

    public void fingerOut() {
        send(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
    }

    private void send(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }
}
