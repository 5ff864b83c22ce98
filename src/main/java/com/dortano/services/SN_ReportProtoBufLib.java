/*
 * Builds outgoing frames with the same 8-byte header the receive parser reads: 0xFE 0x01, a
 * big-endian total length that counts the header, a command id and a sequence number. AuthResponse
 * and InitResponse encode protobuf replies and queue them through sendCmdParser with the request's
 * sequence number. pushDataToMC instead returns a push frame for its caller to queue.
 * paserByteStream hands forwarded data to SN_ReceiveLib.receiveParseByte one byte at a time.
 */
package com.dortano.services;

import com.google.protobuf.ByteString;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.zip.CRC32;

public enum SN_ReportProtoBufLib {
    RESQ_AUTH(0x4E21), RESQ_SENDDATA(0x4E22), RESQ_INIT(0x4E23),

    ECI_PUSH_DATA(0x7531),

    VALID_COMMAND(0xFFFF);

    private int cmd_id;

    SN_ReportProtoBufLib(int cmdID) { this.cmd_id = cmdID; }

    public int getLibId() { return this.cmd_id; }

    private static SN_ReportProtoBufLib ValueToType(int cmd) {

        for (SN_ReportProtoBufLib type : SN_ReportProtoBufLib.values()){
            if (cmd == type.getLibId()){
                return type;
            }
        }
        return VALID_COMMAND;
    }

    private static final String TAG = "SN_ReportProtoBufLib";

    /**
     * A null body queues nothing and returns false; any other body is framed, appended to
     * SN_ReportLib's ring buffer, logged, and reported as true.
     */
    private static boolean sendCmdParser(SN_ReportProtoBufLib reportLib, byte[] buff, int nseq) {

        int cmdID = reportLib.getLibId();
        int len = 0;
        if(buff != null) {
            // For a 10-byte body, len is 18, written as 0x00 0x12; only the low 16 bits fit in the
            // header.
            len = buff.length + 8;


            byte[] bytes = new byte[len];

            bytes[0] = (byte) 0xFE;
            bytes[1] = (byte) 0x01;

            bytes[2] = (byte) ((len >> 8) & 0xFF);
            bytes[3] = (byte) (len & 0xFF);

            // RESQ_AUTH's 0x4E21 is written as 0x4E then 0x21.
            bytes[4] = (byte) ((cmdID >> 8) & 0xFF);
            bytes[5] = (byte) (cmdID & 0xFF);

            bytes[6] = (byte) ((nseq >> 8) & 0xFF);
            bytes[7] = (byte) (nseq & 0xFF);
            for (int i = 0; i< len-8; i++) {
                bytes[i + 8] = buff[i];
            }

            SN_ReportLib.addSendBuffer(bytes,bytes.length);
            LogUtil.log(TAG,SN_Math.byteArrayToHexString(bytes));
            return true;
        }

        return false;
    }

    public static void AuthResponse(int nseq) {
        try {
            SNProtobuf.AuthResponse aur = SNProtobuf.AuthResponse.newBuilder().setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0).build())
                    .setAesSessionKey(ByteString.copyFrom("","UTF-8")).build();

            // The boolean result is not checked; encoding errors are printed below.
            sendCmdParser(RESQ_AUTH,aur.toByteArray(), nseq);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void InitResponse(byte[] buff, int nseq) {
        try {
            // The challenge answer is the CRC32 of the challenge bytes; the cast keeps the low 32
            // bits, so values above 0x7FFFFFFF become negative ints.
            CRC32 crc = new CRC32();
            crc.update(buff);
            SNProtobuf.InitResponse initr = SNProtobuf.InitResponse.newBuilder().setUserIdHigh(0x1234)
                    .setUserIdLow(0x5678).setChalleangeAnswer((int) crc.getValue()).setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0)).build();
            sendCmdParser(RESQ_INIT,initr.toByteArray(), nseq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void paserByteStream(byte[] buffer) {
        for (int i=0; i<buffer.length; i++){
            SN_ReceiveLib.receiveParseByte(buffer[i]);
        }
    }

    public static byte[] pushDataToMC(byte[] buff) {
        SNProtobuf.RecvDataPush rec = SNProtobuf.RecvDataPush.newBuilder().setBasePush(SNProtobuf.BasePush.newBuilder().build())
                .setData(ByteString.copyFrom(buff))
                .setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr)
                .build();
        byte[] datas = rec.toByteArray();
        // For a 20-byte encoded message, len is 28, written as 0x00 0x1C.
        int len = datas.length + 8;
        byte[] sendBuffer = new byte[len];
        sendBuffer[0] = (byte)0xFE;
        sendBuffer[1] = (byte)0x01;
        sendBuffer[2] = (byte)((len & 0xFFFF)>>8);
        sendBuffer[3] = (byte)(len&0xFF);
        // 0x75 0x31 is ECI_PUSH_DATA's id, and the sequence bytes are zero.
        sendBuffer[4] = (byte)0x75;
        sendBuffer[5] = (byte)0x31;
        sendBuffer[6] = (byte)0x00;
        sendBuffer[7] = (byte)0x00;
        System.arraycopy(datas,0,sendBuffer,8,datas.length);

        LogUtil.log(TAG,SN_Math.byteArrayToHexString(sendBuffer));
        // The frame is returned, not queued; SN_ReportLib.sendCmdParser queues it.
        return sendBuffer;
    }
}
