package com.zalranex.yhtdoctor.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dortano.protobuf.SNProtobuf;
import com.google.protobuf.ByteString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;

/**
 * Test stand-in for the Bluetooth glucose meter: it answers the SDK's RFCOMM socket (Robolectric's Bluetooth shadows;
 * tests add {@link ShadowMeterDevice} to @Config(shadows)) and speaks the SDK's framing.
 * Link frame: FE 01 lenHi lenLo cmdHi cmdLo seqHi seqLo + protobuf body (len counts the 8 header bytes).
 * Meter frame, carried in SendDataRequest.data: 'S' 'N' len idHi idLo cmd payload.. checksum (8-bit sum of the len
 * bytes from len on). As the AirSync protocol says, the meter first asks for authentication (0x2711); on the app's
 * AuthResponse (0x4E21) it sends InitRequest (0x2713) with a challenge and counts itself authenticated when the
 * InitResponse (0x4E23) answers CRC32(challenge). Strip and test state it reports as they happen.
 */
public class GlucoseMeter {
    /** The meter the next RFCOMM socket connects to. */
    public static GlucoseMeter current;

    private final ConcurrentLinkedQueue<byte[]> outbox = new ConcurrentLinkedQueue<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final byte[] challenge = {0x11, 0x22, 0x33, 0x44};
    private volatile boolean linked, authenticated;
    private int seq = 1;

    @Implements(BluetoothDevice.class)
    public static class ShadowMeterDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (current != null) current.attach(socket);
            return socket;
        }
    }

    /** Link frame around a protobuf body. */
    public static byte[] link(int cmd, int seq, byte[] body) {
        int len = body.length + 8;
        byte[] f = Arrays.copyOf(new byte[] {(byte) 0xFE, 1, (byte) (len >> 8), (byte) len,
                (byte) (cmd >> 8), (byte) cmd, (byte) (seq >> 8), (byte) seq}, len);
        System.arraycopy(body, 0, f, 8, body.length);
        return f;
    }

    /** Meter frame 'S' 'N' len 00 04 cmd payload checksum. */
    public static byte[] sn(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = 'S';
        f[1] = 'N';
        f[2] = (byte) (payload.length + 4);
        f[4] = 4;
        f[5] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) f[6 + i] = (byte) payload[i];
        for (int i = 2; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }

    /** A meter frame as the meter sends it: SendDataRequest (0x2712). */
    public static byte[] sendData(int seq, byte[] snFrame) {
        return link(0x2712, seq, SNProtobuf.SendDataRequest.newBuilder().setData(ByteString.copyFrom(snFrame)).build().toByteArray());
    }

    public boolean linked() {
        return linked;
    }

    public boolean authenticated() {
        return authenticated;
    }

    /** A strip goes in: the meter reports PENDING_TEST (0x03). */
    public boolean insertStrip() {
        return send(sendData(seq++, sn(0x03, 0, 0)));
    }

    /** A test runs: START_TEST (0x0A), then the current result (0x04: yy MM dd hh mm ss gHi gLo 0 tHi tLo code). */
    public boolean measure(float mmol) {
        int g = Math.round(mmol * 10);
        return send(sendData(seq++, sn(0x0A, 0, 0)))
                && send(sendData(seq++, sn(0x04, 24, 5, 17, 9, 30, 0, g >> 8, g & 0xFF, 0, 0, 250, 1)));
    }

    private boolean send(byte[] frame) {
        if (!linked) return false;
        outbox.add(frame);
        return true;
    }

    private void attach(final BluetoothSocket socket) {
        final ShadowBluetoothSocket shadow = Shadow.extract(socket);
        new Thread(() -> {  // one thread does all the meter's reads and writes: the pipes want a live peer
            try {
                OutputStream toApp = shadow.getInputStreamFeeder();
                InputStream fromApp = shadow.getOutputStreamSink();
                while (!socket.isConnected()) Thread.sleep(5);
                linked = true;
                // AuthRequest { BaseRequest {}, AuthProto 1, AuthMethod 2 (device MAC, no encryption) }
                toApp.write(link(0x2711, seq++, new byte[] {0x0A, 0x00, 0x20, 0x01, 0x28, 0x02}));
                while (socket.isConnected()) {
                    byte[] frame = outbox.poll();
                    if (frame != null) toApp.write(frame);
                    else if (fromApp.available() > 0) {
                        byte[] b = new byte[fromApp.available()];
                        received.write(b, 0, fromApp.read(b));
                        for (byte[] body; (body = nextFrame()) != null; ) onFrame(body, toApp);
                    } else Thread.sleep(5);
                }
            } catch (Exception e) {
                // the app closed the link
            }
            linked = false;
        }).start();
    }

    /** The next whole link frame from the app (cmd in bytes 4..5), or null. */
    private byte[] nextFrame() {
        byte[] b = received.toByteArray();
        if (b.length < 8 || ((b[2] & 0xFF) << 8 | (b[3] & 0xFF)) > b.length) return null;
        int len = (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
        received.reset();
        received.write(b, len, b.length - len);
        return Arrays.copyOf(b, len);
    }

    private void onFrame(byte[] f, OutputStream toApp) throws Exception {
        int cmd = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
        byte[] body = Arrays.copyOfRange(f, 8, f.length);
        if (cmd == 0x4E21) {
            toApp.write(link(0x2713, seq++, SNProtobuf.InitRequest.newBuilder().setChallenge(ByteString.copyFrom(challenge)).build().toByteArray()));
        } else if (cmd == 0x4E23) {
            CRC32 crc = new CRC32();
            crc.update(challenge);
            authenticated = SNProtobuf.InitResponse.parseFrom(body).getChalleangeAnswer() == (int) crc.getValue();
        }
    }
}
