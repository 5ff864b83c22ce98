/*
 * Builds short device commands and queues them for sending. Each command method builds or omits a
 * payload and calls sendCmdParser. That method frames the payload as 'S', 'N', the payload and a
 * checksum byte, and has SN_ReportProtoBufLib.pushDataToMC wrap the result in a push frame. It
 * then appends that frame to the static ring buffer through addSendBuffer. Only when sendCmdParser
 * returns true does the method post MSG_COMMUNICATION_SEND_COMMAND through SN_MainMsg. sendBuffer
 * and sendAddPointer are static and public, and every caller writes to them, including
 * SN_ReportProtoBufLib.
 */
package com.dortano.services;

import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.SN_Math;

import java.util.Calendar;
import java.util.Date;

/**
 * Each constant holds a payload length (first argument) and a command id byte (second); the length
 * fixes how many payload bytes are framed.
 */
public enum SN_ReportLib {

    REQUEST_SN_VERSION(0x02,(byte) 0x00),

    REQUEST_SN_MODEL(0x02,(byte) 0xFB),

    SEND_TIME_TO_SN(0x04,(byte) 0xEB),

    HAND_CONNECT(0x08,(byte) 0x01),

    READ_CURRENT_RESULT(0x06,(byte) 0x04),

    READ_HISTORY_RESULT(0x06,(byte) 0x05),

    SETTING_TIME(0x09,(byte) 0x06),

    READ_MACHINEID(0x06,(byte) 0x07),

    CLEAR_HISTORY_DATAS(0x06,(byte) 0x08),

    MODIFY_CORRECTION_CODE(0x06,(byte) 0x09),

    SHUTDOWN_MACHINE(0x06,(byte) 0x0B),

    SHUTDOWN_BLUETOOTH(0x06,(byte) 0x0C),

    SEND_SYC_CMD(0x07,(byte) 0x0E),

    VALID_COMMAND(0xFF,(byte) 0xFF);

    private final byte cmd_id;
    private final int cmd_len;

    /**
     * Arguments arrive as (len, id), the reverse of the field order.
     */
    SN_ReportLib(int len, byte id){
        this.cmd_id = id;
        this.cmd_len = len;
    }

    public int getLibLen() { return this.cmd_len; }

    public byte getLibId() {return this.cmd_id; }

    public static final int MAX_SEND_BUFFER_LEN = 10000;

    /**
     * Ring buffer of outgoing frames; sendAddPointer is where the next frame is written.
     */
    public static byte[] sendBuffer = new byte[MAX_SEND_BUFFER_LEN];
    public static int sendProcPointer = 0;
    public static int sendAddPointer = 0;

    /**
     * Returns false without queueing anything when the token is invalid or when len is outside
     * 2..buff.length+1. With a null buff, a zero-filled array of len-1 bytes is used; a buff of
     * len-1 bytes leaves the last payload byte zero.
     */
    private static boolean sendCmdParser(SN_ReportLib reportLib, byte[] buff) {

        if (!SCDataBaseUtils.isTokenValid()){
            return false;
        }
        // The packet is len+5 bytes. 'S' and 'N' sit at 0 and 1, the payload at 2 to len+1 and the
        // checksum at len+2, followed by two zero bytes.
        int len = reportLib.getLibLen();
        if (buff == null){
            buff = new byte[len-1];
        }
        if(buff != null && (len >= 2) && (len <= (buff.length+1))){

            byte[] bytes = new byte[len+5];

            bytes[0] = (byte) 'S';
            bytes[1] = (byte) 'N';

            // Copies at most len bytes; for HAND_CONNECT, with len 8 and an 8-byte payload, all 8
            // bytes land at indexes 2 to 9.
            for (int i=0; i<len && i<buff.length; i++){
                bytes[i+2] = buff[i];
            }
            // SN_Math.checkSum is passed offset 2 and end 2+len of the packet.
            bytes[len+2] = SN_Math.checkSum(bytes,2,2+len);   //校验和
            // The queued bytes are the wrapped push frame, not this bare packet.
            byte[] buffer = SN_ReportProtoBufLib.pushDataToMC(bytes);
            addSendBuffer(buffer,buffer.length);
            return true;
        }

        return false;
    }

    public static void RequestSNVersion(){

        // REQUEST_SN_VERSION has len 2, so with a null buffer its payload is two zero bytes.
        if(sendCmdParser(REQUEST_SN_VERSION,null)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,"查询HUD VERSION");
        }
    }

    public static void RequestSNModel(){

        if(sendCmdParser(REQUEST_SN_MODEL,null)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,"查询HUD MODEL");
        }
    }

    public static void SendTimeToSN(int currentHour,int currentMinute,int currentSecond){

        byte[] timeBuffer = new byte[3];
        // Out-of-range values (hour 24 or more, minute or second 60 or more) send nothing and post
        // no message.
        if ((currentHour < 24) && (currentMinute < 60) && (currentSecond < 60)){
            timeBuffer[0] = (byte) currentHour;
            timeBuffer[1] = (byte) currentMinute;
            timeBuffer[2] = (byte) currentSecond;
            if(sendCmdParser(SEND_TIME_TO_SN,timeBuffer)){
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,"同步时间 "+currentHour+":"+currentMinute+":"+currentSecond);
            }
        }

    }

    public static void sendIsConnectedCmd() {
        // The first byte repeats HAND_CONNECT's length 8, and the fourth repeats its id 0x01.
        byte[] response = { 0x08, 0x00, 0x04, 0x01, 0x53, 0x49, 0x4E, 0x4F };
        if (sendCmdParser(HAND_CONNECT,response)){
            // The posted message carries the payload array, not the framed bytes.
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void ReadCurrentDataCmd() {
        byte[] response = { 0x06, 0x00, 0x04, 0x04, 0x00, 0x00};
        if (sendCmdParser(READ_CURRENT_RESULT,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void ReadHistoryDatasCmd() {
        byte[] response = { 0x06, 0x00, 0x04, 0x05, 0x00, 0x00};
        if (sendCmdParser(READ_HISTORY_RESULT,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void setTimeCmd(Date date) {

        byte[] response = { 0x09, 0x00, 0x04, 0x06, 0x00, 0x00, 0x00,0x00,0x00};

        // Calendar.getInstance reads the date in the default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);    //获取年月日时分
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int minute=c.get(Calendar.MINUTE);

        // A year of 2000+n is sent as n, kept to its low 8 bits.
        response[4] = (byte)(year - 2000 & 0xff);
        // Calendar.MONTH counts from 0, so January (0) goes out as 1.
        response[5] = (byte)(month + 1);
        response[6] = (byte)(day);
        // HOUR_OF_DAY gives 0 to 23.
        response[7] = (byte)(hour);
        response[8] = (byte)(minute);
        System.out.println(response[4] + "m:"+response[5]+"D:"+response[6]+"H:"+response[7]+"M:"+response[8]);
        if (sendCmdParser(SETTING_TIME,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void sendSycCmdFeedback(int sycResult) {

        byte[] response = { 0x07, 0x00, 0x04, 0x0E, 0X00, 0x00, 0x00 };

        // The result is sent big-endian in bytes 4 and 5, so 0x0102 becomes 0x01, 0x02. Higher
        // bits are dropped and byte 6 stays 0.
        response[4] = (byte) ((sycResult >> 8) & 0xFF);
        response[5] = (byte) (sycResult & 0xFF);
        if (sendCmdParser(SEND_SYC_CMD,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void ReadMcIDCmd() {

        byte[] response = { 0x06, 0x00, 0x04, 0x07, 0x00, 0x00};
        if (sendCmdParser(CLEAR_HISTORY_DATAS,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void ClearHistoryDatasCmd() {

        byte[] response = { 0x06, 0x00, 0x04, 0x08, 0x00, 0x00};
        if (sendCmdParser(CLEAR_HISTORY_DATAS,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void ModifyCodeCmd(byte code) {

        // The correction code goes in the last payload byte.
        byte[] response = { 0x06, 0x00, 0x04, 0x09, 0x00, code};
        if (sendCmdParser(MODIFY_CORRECTION_CODE,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    public static void shutdowmMcCmd() {

        byte[] response = { 0x06, 0x00, 0x04, 0x0B, 0x02, 0x00};
        if (sendCmdParser(SHUTDOWN_MACHINE,response)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,response);
        }

    }

    /**
     * Appends in place when the frame fits before the end; otherwise splits it across the end and
     * the start of sendBuffer.
     */
    public static void addSendBuffer(byte[] buffer,int bufferLen){
        try {
            // A frame that ends exactly at 10000 still takes this branch and leaves sendAddPointer
            // at 10000; the next call then wraps with a tail length of 0.
            if ((sendAddPointer + bufferLen) <= MAX_SEND_BUFFER_LEN){
                System.arraycopy(buffer,0,sendBuffer,sendAddPointer,bufferLen);
                sendAddPointer += bufferLen;
            }else {
                // wrap around the ring buffer
                int headLen = sendAddPointer + bufferLen - MAX_SEND_BUFFER_LEN;
                // With sendAddPointer 9990 and bufferLen 30, headLen is 20 and tailLen 10. So 10
                // bytes go to 9990..9999, 20 go to 0..19, and the pointer becomes 20.
                int tailLen = bufferLen - headLen;
                System.arraycopy(buffer,0,sendBuffer,sendAddPointer,tailLen);
                System.arraycopy(buffer,tailLen,sendBuffer,0,headLen);
                sendAddPointer = headLen;
            }
        }catch (Exception e){
            // If either copy throws, the error is printed and sendAddPointer keeps its old value,
            // though the first copy may already have written.
            System.out.println("addSendBuffer Exception:"+e+"\nsendAddPointer:"+sendAddPointer+"\nbufferLen:"+bufferLen);
        }
    }
}
