/*
 * Checks the SDK's Bluetooth search in two ways. A search started through the singleton handler
 * must report that it is searching. Restarting the LE scanner must restart its timeout rather than
 * keep the earlier start's. SDK messages go to a capturing handler through SN_MainMsg, and
 * Robolectric's main looper is advanced by exact durations.
 */
package com.dortano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortano.bluetoothle.SN_BluetoothLeScan;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK's device search: its connection state, and the LE scan's 20 s period. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSearchTest {

    @Test
    public void searchReportsSearching() {
        SN_MainHandler sdk = SN_MainHandler.getBlueToothInstance();
        sdk.initSDK(RuntimeEnvironment.getApplication());
        try {
            sdk.searchBlueToothDevice(info -> { });
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sdk.isSearching());
        } finally {
            // The handler is a shared singleton, so it is closed even when the assertion fails.
            sdk.close();
        }
    }

    @Test
    public void restartedLeScanRunsItsFullPeriod() {
        List<Integer> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        // Routes the SDK's messages to this handler so their what codes can be checked.
        SN_MainMsg.setHandler(handler);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        SN_BluetoothLeScan scan = new SN_BluetoothLeScan(handler, adapter);
        scan.scanLeDevice(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        scan.scanLeDevice(false);
        scan.scanLeDevice(true);
        // At 15 s after the restart, and 25 s after the first start, 4100 has not arrived.
        // Stopping therefore cancelled the first start's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(sent.contains(4100));
        // Only the restarted scan's callback is registered with the adapter.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Another 5 s makes 20 s since the restart, and 4100 is now sent.
        assertTrue(sent.contains(4100));
    }
}
