/*
 * Reassembles frames from a byte stream, one byte per call, then decodes each frame's body as
 * protobuf and acts on it by command id. A frame is the sync bytes 0xFE 0x01, then a big-endian
 * two-byte total length that counts the 8-byte header, then a two-byte command id and a two-byte
 * sequence number, then length-8 body bytes. The parser state, byte counter, length, sequence,
 * decoded command and body buffer are all static. Bytes must therefore arrive in stream order, and
 * two streams must not be interleaved. Once a body is complete, paserReceiveBodyByProtobuf reads
 * the cmd and nSeq left by the earlier states.
 */
package com.dortano.services;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dortano.Dao.AuthenticateUtils;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

public enum SN_ReceiveProtobufLib {

    /**
     * Ids of incoming requests; these three are the only ones the body dispatch handles.
     */
    REQ_AUTH(0x2711), REQ_SENDDATA(0x2712), REQ_INIT(0x2713),

    RESQ_AUTH(0x4E21), RESQ_SENDDATA(0x4E22), RESQ_INIT(0x4E23),

    ECI_PUSH_DATA(0x7531),

    /**
     * Fallback for any id not listed above; the body dispatch ignores it.
     */
    VALID_COMMAND(0xFFFF);

    private int cmd_id;

    SN_ReceiveProtobufLib(int cmdID) { this.cmd_id = cmdID; }

    public int getLibId() { return this.cmd_id; }

    /**
     * Command decoded from the current frame's CMDID field, read when the body is dispatched.
     */
    private static SN_ReceiveProtobufLib cmd = VALID_COMMAND;

    /**
     * Linear scan over values(); an unknown id such as 0x1234 yields VALID_COMMAND.
     */
    private static SN_ReceiveProtobufLib ValueToType(int cmd) {

        for (SN_ReceiveProtobufLib type : SN_ReceiveProtobufLib.values()){
            if (cmd == type.getLibId()){
                return type;
            }
        }

        return VALID_COMMAND;
    }

    private static enum ParseState{
        SYN_FE, SYN_VR,LEN,CMDID,NSEQ,PBODY,CHKSUM
    };

    private static final String TAG = "SN_ReceiveProtobufLib";

    private static final int MAX_REV_LEN = 200;

    private static ParseState parseState = ParseState.SYN_FE;

    /**
     * Reused for every frame and never cleared, so bytes beyond the current body are left from
     * earlier frames.
     */
    private static byte[] cmdparse = new byte[MAX_REV_LEN];

    /**
     * Counts bytes inside the current two-byte field or body and is reset to 0 when that field
     * ends.
     */
    private static int cmdcnt = 0;
    private static int length = 0;
    private static int nSeq = 0;

    public static void parserReceivedBytes(byte temp){
        switch (parseState){
            case SYN_FE:
                if( temp == (byte) 0xfe){
                    parseState = ParseState.SYN_VR;
                }

                break;
            case SYN_VR:
                if( temp == (byte) 0x01){
                    parseState = ParseState.LEN;
                }else{
                    // Any second byte other than 0x01 sends the parser back to hunting for 0xFE.
                    parseState = ParseState.SYN_FE;
                }
                break;
            case LEN:
                cmdcnt++;
                if (cmdcnt == 1){
                    length = (temp & 0xff);
                }else if (cmdcnt == 2){
                    cmdcnt = 0;
                    // High byte first: 0x00 then 0x0C gives length 12, which means a 4-byte body.
                    length = (length & 0xff) << 8;
                    length += (temp & 0xff);
                    //数据少于8字节或包体超过接收缓冲区即不正确
                    if (length < 8 || length - 8 > MAX_REV_LEN){
                        parseState = ParseState.SYN_FE;
                    }else{
                        parseState = ParseState.CMDID;
                    }
                }
                break;
            case CMDID:
                cmdcnt++;
                if (cmdcnt == 1){
                    // nSeq briefly holds the command id's high byte and is cleared once the id is
                    // built.
                    nSeq = (temp & 0xff);
                }else if (cmdcnt == 2){
                    cmdcnt = 0;
                    // For example, 0x27 then 0x11 gives 0x2711, which maps to REQ_AUTH.
                    int value = (nSeq & 0xff) << 8;
                    value += (temp & 0xff);
                    nSeq = 0;
                    cmd = ValueToType(value);
                    parseState = ParseState.NSEQ;
                }
                break;
            case NSEQ:
                cmdcnt++;
                if (cmdcnt == 1){
                    nSeq = (temp & 0xff);
                }else if (cmdcnt == 2){
                    cmdcnt = 0;
                    nSeq = (nSeq & 0xff) << 8;
                    nSeq += (temp & 0xff);
                    cmdcnt = 0;
                    // A length of exactly 8 means there is no body, so dispatch runs at once with
                    // len 0.
                    if (length == 8){
                        parseState = ParseState.SYN_FE;
                        paserReceiveBodyByProtobuf(cmdparse,0);
                    }else{
                        parseState = ParseState.PBODY;
                    }
                }
                break;
            case PBODY:
                // With length 12, bytes fill cmdparse[0..3] and dispatch fires when cmdcnt reaches
                // 4.
                cmdparse[cmdcnt++] = temp;
                if (cmdcnt == length - 8){
                    // The state is reset before dispatch, so the next byte fed starts a new sync
                    // search.
                    parseState = ParseState.SYN_FE;
                    paserReceiveBodyByProtobuf(cmdparse,cmdcnt);
                    // Cleared after dispatch so the next frame's LEN field counts from 1.
                    cmdcnt = 0;
                }
                break;
            case CHKSUM:

                break;
        }
    }

    /**
     * Acts on the static cmd and nSeq of the frame just completed; len is the body size.
     */
    private static void paserReceiveBodyByProtobuf(byte[] buff, int len) {
        switch (cmd){
            case REQ_AUTH:
                // Logs all of cmdparse, not only the first len bytes.
                LogUtil.log(TAG,SN_Math.byteArrayToHexString(buff));
                // Only the sequence number is passed on; the body is not parsed.
                AuthenticateUtils.authHttpRequest(nSeq);
                break;
            case REQ_SENDDATA:
                try {
                    // Copying exactly len bytes keeps parseFrom from reading stale bytes left in
                    // the larger buffer.
                    byte[] buffer = new byte[len];
                    System.arraycopy(buff,0,buffer,0,len);
                    SNProtobuf.SendDataRequest sendDataQuest = SNProtobuf.SendDataRequest.parseFrom(buffer);
                    // The request's data field is fed byte by byte into the byte-stream parser
                    // behind paserByteStream.
                    SN_ReportProtoBufLib.paserByteStream(sendDataQuest.getData().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    // A malformed body is printed and the frame is dropped.
                    e.printStackTrace();
                }
                break;
            case REQ_INIT:
                try {
                    byte[] buffer = new byte[len];
                    System.arraycopy(buff,0,buffer,0,len);
                    SNProtobuf.InitRequest initq = SNProtobuf.InitRequest.parseFrom(buffer);
                    // The challenge is answered with the same sequence number as the request.
                    SN_ReportProtoBufLib.InitResponse(initq.getChallenge().toByteArray(),nSeq);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            // Response ids, ECI_PUSH_DATA and VALID_COMMAND are ignored.
            default:
                break;
        }
    }
}
