/*
 * Opens HealthListActivity for patient 101 as doctor uid 1, with Bluetooth on and LE supported,
 * and picks a measurement from the Bluetooth popup. Simulated devices then answer: BleMonitor
 * advertises and talks over GATT, and GlucoseMeter stands behind the meter SDK through a
 * Robolectric shadow. Tests read the dialog's text and the backend's measurements table, counting
 * rows from its size at the start so seeded rows are ignored. Separate tests check that
 * BlueGattOnesun closes the earlier GATT client when connecting again, and that a refused glucose
 * licence blocks measuring and storing.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dortano.Dao.SCDataBaseUtils;
import com.google.gson.JsonObject;
import com.dortano.handler.SN_MainHandler;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.blueUtils.BlueGattOnesun;
import com.zalranex.yhtdoctor.devices.BleMonitor;
import com.zalranex.yhtdoctor.devices.GlucoseMeter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Fragment_healthy's Bluetooth button: blood pressure and oxygen over GATT, glucose through the meter SDK. */
@Config(shadows = GlucoseMeter.ShadowMeterDevice.class)
public class HealthBluetoothTest extends AppTest {
    /**
     * choose and again set these fields and shown reads the dialog, so again needs choose first.
     */
    private Dialog dialog;
    private HealthListActivity screen;

    /** Opens the patient's health screen as UserListAdapter does and picks a measurement from the Bluetooth button. */
    private ListView choose(int measurement) {
        // The adapter state and LE feature must be set before the activity is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        login("1");
        screen = Robolectric.buildActivity(HealthListActivity.class,
                new Intent(app, HealthListActivity.class).putExtra("id", "101")).setup().get();
        return again(measurement);
    }

    /** Picks a measurement from the Bluetooth button of the screen already open. */
    private ListView again(int measurement) {
        screen.findViewById(R.id.bluetooth_btn).performClick();
        // The button opens a popup whose item ids select the measurement; the dialog that follows
        // holds the device list and the result text.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(measurement).performClick();
        dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.listView);
    }

    private void pick(ListView list, String name) {
        // Idling lets scan results reach the list; exactly one device row is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name + "\n", texts(list));
        shadowOf(list).performItemClick(0);
    }

    /** The readings stored since the measurements table had n rows: "patient/type:value" each. */
    private String stored(int n) {
        // subList(n, size) keeps only rows added after the first n.
        synchronized (backend) { // the backend adds rows under its own lock
            List<JsonObject> m = backend.table("measurements");
            return m.subList(n, m.size()).stream().map(x -> x.get("patient_id").getAsString() + "/" + x.get("type").getAsString() + ":"
                    + x.get("txt").getAsString()).collect(Collectors.joining(" "));
        }
    }

    private String shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void bloodPressureShowsAndStoresTheMonitorsReading() {
        int n = backend.table("measurements").size();
        ListView list = choose(R.id.a1);
        BleMonitor monitor = new BleMonitor("00:15:83:00:00:01", "BP-01");
        monitor.advertise();
        pick(list, "BP-01");
        monitor.acceptConnection();
        // Idling lets connection setup run, so the monitor's notifications are subscribed before
        // any reading is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.subscribed());
        monitor.pressureStatus();
        assertEquals("正在测量，请保持安静，请稍候", shown());
        monitor.bloodPressure(128, 82, 71);
        assertEquals("测试结果：\n高压：128低压：82心率：71", shown());
        // The reading 128/82/71 is stored as two rows, 128 as type 1 and 71 as type 4; 82 gets no
        // row of its own.
        await(() -> stored(n).equals("101/1:128 101/4:71"));
    }

    @Test
    public void oxygenShowsSpo2AndPulseUntilTheFingerLeavesAndStoresEachMeasurement() {
        int n = backend.table("measurements").size();
        ListView list = choose(R.id.a2);
        BleMonitor monitor = new BleMonitor("00:15:83:00:00:02", "SPO2-01");
        monitor.advertise();
        pick(list, "SPO2-01");
        monitor.acceptConnection();
        assertEquals("设备连接成功", shown());
        monitor.oxygen(97, 72, 5);
        assertEquals("正在测量，请保持安静，请稍候.\n当前脉率值:72\n血氧饱和度:97", shown());
        monitor.fingerOut();
        assertEquals("手指已离开设备", shown());
        // Only SpO2 97 is stored, as type 3; the pulse of 72 gets no row.
        await(() -> stored(n).equals("101/3:97"));

        // A second pick of the same monitor must append a second row after the first.
        dialog.findViewById(R.id.ok).performClick(); // a second measurement is stored too
        list = again(R.id.a2);
        pick(list, "SPO2-01");
        monitor.acceptConnection();
        monitor.oxygen(95, 70, 5);
        await(() -> stored(n).equals("101/3:97 101/3:95"));
    }

    @Test
    public void connectingAgainClosesTheEarlierGattClient() {
        // The instance is shared, so each connectDevice sees the client left by the call before
        // it.
        BlueGattOnesun ble = BlueGattOnesun.getInstance();
        BluetoothDevice a = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:00:03");
        BluetoothDevice b = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:00:04");
        ble.setAttribute(BlueGattOnesun.BLOODGLUCOSE, app);
        ble.connectDevice(null, a);
        ble.connectDevice(null, a);
        // Clients are listed in creation order: index 0 is the first connection to a, closed by
        // the second.
        assertTrue(shadowOf(shadowOf(a).getBluetoothGatts().get(0)).isClosed());
        ble.setAttribute(BlueGattOnesun.BLOODPRESSURE, app);
        ble.connectDevice(null, b);
        // Changing the measurement type and connecting to b still closes a's second client.
        assertTrue(shadowOf(shadowOf(a).getBluetoothGatts().get(1)).isClosed());
    }

    @Test
    public void glucoseEndsAtTheRefusedLicence() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        int measurements = backend.table("measurements").size();
        ListView list = choose(R.id.a3);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:12:34");
        shadowOf(device).setName("Glucose-01");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        GlucoseMeter meter = GlucoseMeter.current = new GlucoseMeter();
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // The device is already named and bonded, so once it is reported the list shows
            // "Glucose-01".
            scan.onLeScan(device, -60, new byte[] {2, 1, 6}); // a dual-mode meter also advertises over LE
        }
        pick(list, "Glucose-01");
        try {
            await(() -> ShadowToast.showedToast("血糖仪已连接！"));
            // 40 steps of 25 ms looper time, each with 10 ms of real sleep, give the licence
            // answer time to arrive; no condition can be awaited until the strip goes in.
            for (int i = 0; i < 40; i++) { // the licence server's answer (a refusal) comes back
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(10);
            }
            // After the strip, the refusal shows and the meter unlinks; measuring then fails, and
            // nothing is stored locally or in the backend.
            meter.insertStrip();
            await(() -> ShadowToast.showedToast("错误认证失败") && !meter.linked());
            assertFalse(meter.authenticated());
            assertFalse(meter.measure(6.1f));
            assertFalse(shown().contains("测试结果"));
            assertEquals(0, SCDataBaseUtils.getUnCommitedDatas().size());
            assertEquals(measurements, backend.table("measurements").size());

            // the SDK's below-range error has its own text
            app.sendBroadcast(new Intent(SN_MainHandler.ACTION_SN_ERROR_STATE).putExtra(SN_MainHandler.EXTRA_ERROR_STATUS, 5));
            // Idling delivers the broadcast so its toast is shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("错误：测试结果小于1.1mmol/L！", ShadowToast.getTextOfLatestToast());
        } finally {
            // Closing in finally releases the SDK's shared Bluetooth instance even when an
            // assertion fails, so later tests do not start with its connection.
            SN_MainHandler.getBlueToothInstance().close();
        }
    }
}
