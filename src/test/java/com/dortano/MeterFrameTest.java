/*
 * Feeds link frames built by GlucoseMeter into the SDK's receive parsers and checks what reaches
 * the SDK's handler or send buffer. A meter frame wrapped in a link frame must give exactly one
 * handler message. A corrupted checksum must give none, and so must a history reply nobody asked
 * for. A burst fed to the threaded parser must come out whole, and an init request must be
 * answered in SN_ReportLib's send buffer with the challenge's CRC32.
 */
package com.dortano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReceiveProtobufLib;
import com.dortano.services.SN_ReportLib;
import com.google.protobuf.ByteString;
import com.zalranex.yhtdoctor.devices.GlucoseMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/** The SDK's framing: link frames with protobuf bodies around 'S' 'N' meter frames with a checksum. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeterFrameTest {
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void captureHandlerMessages() {
        SN_MainMsg.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain makes a copy because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
    }

    private void feed(byte[] frame) {
        // Feeding one byte at a time tests the parser's state across calls. Idling then delivers
        // any messages it posted.
        for (byte b : frame) SN_ReceiveProtobufLib.parserReceivedBytes(b);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meterFrameReachesTheHandler() {
        feed(GlucoseMeter.sendData(1, GlucoseMeter.sn(0x02, 0x00, 0x04))); // error state: above 33.3 mmol/L
        assertEquals(1, messages.size());
        assertEquals(8205, messages.get(0).what);
        // The frame's last payload value, 4, comes out as the msgarg of message 8205.
        assertEquals(4, messages.get(0).getData().getInt("msgarg"));
    }

    @Test
    public void corruptedChecksumIsRejected() {
        byte[] sn = GlucoseMeter.sn(0x02, 0x00, 0x04);
        // Changing the last byte of the meter frame breaks its checksum, so the frame must give no
        // message.
        sn[sn.length - 1]++;
        feed(GlucoseMeter.sendData(1, sn));
        assertTrue(messages.isEmpty());
    }

    @Test
    public void repliesReachTheirOwnHandlers() {
        // With no history callback, the empty-history reply has no receiver and gives no message.
        SN_MainHandler.historyCallBack = null;
        feed(GlucoseMeter.sendData(1, GlucoseMeter.sn(0x05, 0))); // empty history, nobody asked: dropped
        feed(GlucoseMeter.sendData(2, GlucoseMeter.sn(0x07, 1, 2, 3, 4, 5, 6, 7, 24, 5, 17, 9, 30)));
        assertEquals(1, messages.size());
        assertEquals(SN_MainMsg.MSG_COMMUNICATION_READID_COMMAND, messages.get(0).what);
    }

    @Test
    public void aBurstOfFramesIsParsedWhole() throws Exception {
        Thread parser = new Thread(SN_ReceiveLib::run);
        parser.start();
        while (!SN_ReceiveLib.isRunning()) Thread.sleep(1);
        try {
            byte[] frame = GlucoseMeter.sendData(1, GlucoseMeter.sn(0x02, 0x00, 0x04));
            for (int i = 0; i < 60; i++) { // about 1200 bytes, as a history transfer sends them
                Thread.sleep(5);
                SN_ReceiveLib.addRevBuffer(frame, frame.length);
            }
            // Polls for about a second until all 60 messages arrive.
            for (int i = 0; i < 100 && messages.size() < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(60, messages.size());
        } finally {
            // Stopping and joining keeps the parser thread from outliving the test.
            SN_ReceiveLib.stop();
            parser.join();
        }
    }

    @Test
    public void initRequestIsAnsweredWithTheChallengesCrc() throws Exception {
        byte[] challenge = {1, 2, 3, 4, 5};
        // Resetting the pointer leaves only this reply in the send buffer.
        SN_ReportLib.sendAddPointer = 0;
        feed(GlucoseMeter.link(0x2713, 7, SNProtobuf.InitRequest.newBuilder().setChallenge(ByteString.copyFrom(challenge)).build().toByteArray()));
        byte[] out = Arrays.copyOf(SN_ReportLib.sendBuffer, SN_ReportLib.sendAddPointer);
        // Bytes 2 and 3 hold the length of the whole frame, big-endian.
        assertEquals(out.length, (out[2] & 0xFF) << 8 | (out[3] & 0xFF));
        assertEquals(0x4E23, (out[4] & 0xFF) << 8 | (out[5] & 0xFF));
        // Byte 7 echoes the 7 given in the request.
        assertEquals(7, out[7]);
        CRC32 crc = new CRC32();
        crc.update(challenge);
        SNProtobuf.InitResponse response = SNProtobuf.InitResponse.parseFrom(Arrays.copyOfRange(out, 8, out.length));
        // getValue returns the CRC as an unsigned long. The cast keeps its low 32 bits so it can
        // match the int field.
        assertEquals((int) crc.getValue(), response.getChalleangeAnswer());
        assertTrue(response.getBaseResponse().hasErrCode());
    }
}
