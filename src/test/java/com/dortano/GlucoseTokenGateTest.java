/*
 * Runs the SDK against a local HTTP server that refuses every licence request, together with a
 * shadowed glucose meter, and checks that a refused licence leaves the meter unusable. The @Before
 * method starts the server and points the backend.base property at it. The test connects to a
 * bonded device and waits for one auth request, then inserts a strip and waits for the error
 * broadcast. waitFor drives the main looper while the SDK works, and @After closes the shared SDK
 * instance and the server so later tests start clean.
 */
package com.dortano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.handler.SN_MainHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalranex.yhtdoctor.devices.GlucoseMeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The licence check: the meter asks for authentication, the licence server refuses, the SDK gates the meter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GlucoseMeter.ShadowMeterDevice.class)
public class GlucoseTokenGateTest {
    private HttpServer licence;
    private final List<String> authRequests = new CopyOnWriteArrayList<>();

    @Before
    public void startRefusingLicenceServer() throws Exception {
        // Port 0 takes a free port, which is read back below to build the property.
        licence = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        licence.createContext("/SDK/v1/getSDKAuth", exchange -> {
            authRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every request gets the same refusal body with HTTP 200, so the refusal is carried by
            // statusCode, not by the HTTP status.
            byte[] body = "{\"statusCode\":\"01\",\"msg\":\"认证失败\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        licence.start();
        System.setProperty("backend.base", "http://127.0.0.1:" + licence.getAddress().getPort());
    }

    @After
    public void stop() {
        SN_MainHandler.getBlueToothInstance().close();
        licence.stop(0);
        System.clearProperty("backend.base");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about 10 s, running queued main-looper work in each
        // round. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void refusedLicenceEndsInError16AndStoresNoReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        List<Integer> errors = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A value of -1 records a broadcast that lacks the error extra.
                errors.add(intent.getIntExtra(SN_MainHandler.EXTRA_ERROR_STATUS, -1));
            }
        }, new IntentFilter(SN_MainHandler.ACTION_SN_ERROR_STATE));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:12:34");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        GlucoseMeter meter = GlucoseMeter.current = new GlucoseMeter();

        SN_MainHandler sdk = SN_MainHandler.getBlueToothInstance();
        sdk.initSDK(app);
        sdk.connectBlueTooth(device, status -> { });
        waitFor(() -> authRequests.size() == 1 && sdk.isConnected());
        // The request identifies the device by its Bluetooth address written without colons.
        assertTrue(authRequests.get(0).contains("\"deviceId\":\"001583001234\""));

        meter.insertStrip();
        // Error status 16 must be broadcast, and the SDK must return to idle with the meter
        // unlinked.
        waitFor(() -> errors.contains(16) && sdk.isIdleState() && !meter.linked());
        // After the refusal the meter stays unauthenticated and rejects a measurement. Nothing is
        // stored: no token and session, and no uncommitted readings.
        assertFalse(meter.authenticated());
        assertFalse(meter.measure(6.1f));
        assertNull(SCDataBaseUtils.getTokenAndSession());
        assertEquals(0, SCDataBaseUtils.getUnCommitedDatas().size());
    }
}
