/*
 * Turns the stream of bytes received from the meter into framed commands and then into app
 * messages and blood-sugar records. addRevBuffer writes incoming bytes into a 1000-byte ring
 * buffer. run polls that buffer every 10 ms through receiveParse, which hands each byte to
 * SN_ReceiveProtobufLib.parserReceivedBytes. receiveParseByte is a byte-at-a-time state machine:
 * it finds a frame, checks its sum and passes the body to processReceivedCommand.
 * processReceivedCommand picks the enum constant whose id matches and reports results through
 * SN_MainMsg, the history callback and SCDataBaseUtils. All parser and buffer state is static, so
 * every caller shares one stream.
 */
package com.dortano.services;

import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;

import java.util.ArrayList;
import java.util.Date;

public enum SN_ReceiveLib {

    // 数据指令定义，这个库内的指令是上行，也就是手机APK接收到的主控指令。
    HAND_CONNECT (8,(byte)0x01),
    ERROR_STATE (6,(byte)0x02),
    PENDING_TEST (6,(byte) 0x03),
    READ_CURRENT_RESULT (16,(byte)0x04),
    READ_HISTORY_RESULT(255,(byte)0x05),
    SETTING_TIME (16,(byte)0x06),
    READ_MACHINEID (16,(byte)0x07),
    CLEAR_HISTORY_DATAS (6,(byte)0x08),
    MODIFY_CORRECTION_CODE (6,(byte)0x09),
    START_TEST (6,(byte)0x0A),
    SHUTDOWN_MACHINE (6,(byte)0x0B),
    SHUTDOWN_BLUETOOTH (6,(byte)0x0C),
    DATA_SYNC (16,(byte)0x0E),
    /**
     * Fallback when no constant's id matches byte 3 of a frame; it falls to the default branch, so
     * the frame is reported as unhandled.
     */
    VALID_COMMAND(255,(byte)0xFF);

    /**
     * Frame layout in order: two sync bytes, a length byte, body bytes, then one checksum byte.
     */
    private enum ParseState {
        SYN_FE,
        SYN_VR,
        LEN,
        PBODY,
        CHKSUM
    }

    /**
     * Expected frame length per constant; this file exposes it only through getLibLen and never
     * checks frames against it.
     */
    private final int cmd_len;
    private final byte cmd_id;
    /**
     * Shared by all callers, so bytes from two sources must not be fed through receiveParseByte at
     * the same time.
     */
    private static ParseState parseState = ParseState.SYN_FE;

    /**
     * Index 0 holds the length byte, 1-2 the machine id, 3 the command id and 4 onward the
     * payload; accepted lengths are at most 127, so 200 bytes is enough.
     */
    private static byte[] cmdParseBuffer = new byte[200];
    /**
     * Ring buffer: addRevBuffer writes at recAddPointer and receiveParse reads at revProcPointer;
     * the two are equal when no bytes are waiting.
     */
    private static byte[] revBuffer = new byte[1000];
    private static int revProcPointer = 0;
    private static int recAddPointer = 0;

    // 用于记录分解出来的完整指令的长度
    private static int  cmdCount = 0;

    private static boolean isRunning = false;

    /**
     * Rebuilt from bytes 1-2 of every frame that passes its checksum.
     */
    private static int MACHINE_ID = 0;


    SN_ReceiveLib(int len, byte id) {
        cmd_id = id;
        cmd_len = len;
    }

    public int getLibLen() {
        return cmd_len;
    }

    public byte getLibId() {
        return cmd_id;
    }

    /**
     * Needs one call per byte in arrival order; a wrong sync byte or a bad length sends the parser
     * back to looking for the first sync byte, so noise between frames is dropped.
     */
    public static void receiveParseByte(byte rx_char) {

        switch(parseState) {
            case SYN_FE:
                if(rx_char == 0x53) parseState = ParseState.SYN_VR;
                break;
            case SYN_VR:
                if(rx_char == 0x4E) {
                    parseState = ParseState.LEN;
                }
                else {
                    parseState = ParseState.SYN_FE;
                }
                break;
            case LEN:
                // rx_char is a signed byte, so this accepts lengths 4..127 only; a raw 0x80 or
                // more reads as negative and is rejected.
                if(rx_char >= 4) {
                    cmdCount = 0;
                    cmdParseBuffer[cmdCount++] = rx_char;
                    parseState = ParseState.PBODY;
                } else{
                    parseState = ParseState.SYN_FE;
                }
                break;
            case PBODY:
                cmdParseBuffer[cmdCount++] = rx_char;
                // cmdCount counts the length byte too: with length 6 the buffer fills indices
                // 0..5, and the next byte goes to CHKSUM.
                if(cmdCount >= cmdParseBuffer[0])
                    parseState = ParseState.CHKSUM;
                break;
            case CHKSUM:
                parseState = ParseState.SYN_FE;
                // The sum covers the length byte and body (cmdCount bytes) but not the sync bytes;
                // on a mismatch the frame is silently dropped.
                byte crc = checkSum(cmdParseBuffer,0,cmdCount);
                if(rx_char == crc) {
                    // Big-endian: bytes 0x01, 0x02 give 0x0102 = 258.
                    MACHINE_ID = (((cmdParseBuffer[1] << 8) & 0xFF00) | (cmdParseBuffer[2] & 0xFF));
                    receiveCmdParser(cmdParseBuffer,cmdCount);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds in a byte, so the sum wraps modulo 256, e.g. 0xF0 + 0x20 gives 0x10.
     */
    private static byte checkSum(byte[] byte_array,int start,int len) {
        byte checkSum = 0;
        for(int i=start;i<start+len;i++) {
            checkSum += byte_array[i];
        }
        return checkSum;
    }

    private static boolean receiveCmdParser(byte[] cmdBuffer,int len) {

        boolean result = false;
        // Compares the counted length with the declared one stored at index 0; after the PBODY
        // state ends, both are equal.
        if((byte)len == cmdBuffer[0]) {
            result = processReceivedCommand(cmdBuffer);
            result = true;
        }
        return result;
    }

    private static boolean processReceivedCommand(byte[] cmdBuffer) {
        // Linear search over values(); the first constant with a matching id wins.
        byte cmdId = cmdBuffer[3];
        SN_ReceiveLib cmd_lib = VALID_COMMAND;

        for(SN_ReceiveLib lib : values()) {
            if(cmdId == lib.getLibId()) {
                cmd_lib = lib;
                break;
            }
        }

        switch (cmd_lib) {
            case HAND_CONNECT:
                 // Reports 1 only when payload bytes 4-7 are the characters C, A, R, E in that
                 // order, otherwise 0.
                 if (cmdBuffer[4]=='C'&&cmdBuffer[5]=='A'&&cmdBuffer[6]=='R'&&cmdBuffer[7]=='E'){
                     SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND,1);
                 }else {
                     SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND,0);
                 }
                break;
            case ERROR_STATE:
                // A flag of 0x01 in byte 4 adds 3 to the code in byte 5: flag 1 with code 2 gives
                // 5, flag 0 with code 2 gives 2.
                byte error_status = 0;
                if(cmdBuffer[4] == (byte)0x01) {
                    error_status = 3;
                }
                else {
                    error_status = 0;
                }
                error_status += cmdBuffer[5];
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS, error_status);
                break;
            case READ_CURRENT_RESULT:
                Date creatTime;
                float bloodSugarValue,temperature;
                byte code;
                // A 16-byte frame carries seconds and puts the code after temperature at byte 11;
                // any other length is read as the 10-byte layout with no seconds.
                if ((cmdBuffer[0] & 0xFF) == 16) {
                    byte[] temp = new byte[12];
                    System.arraycopy(cmdBuffer, 4, temp, 0, 12);
                    int year = (temp[0] & 0xFF) + 100;
                    int months = temp[1] & 0xFF;
                    int days = temp[2] & 0xFF;
                    int hours = temp[3] & 0xFF;
                    int minutes = temp[4] & 0xFF;
                    int seconds = temp[5] & 0xFF;

                    // The deprecated Date constructor counts years from 1900 and months from 0, so
                    // the +100 above makes a raw year byte n mean year 2000+n.
                    creatTime = new Date(year, months - 1, days, hours, minutes, seconds);

                    int hBloodSugar = temp[6] & 0xFF;
                    int lBloodSugar = temp[7] & 0xFF;
                    // Big-endian tenths: 0x01, 0x2C gives 300, stored as 30.0.
                    bloodSugarValue = (float) (((hBloodSugar << 8) + lBloodSugar) / 10.0);
                    code = temp[11];
                    int hCodeTemperature = temp[9] & 0xFF;
                    int lCodeTemperature = temp[10] & 0xFF;
                    temperature = (float) (((hCodeTemperature << 8) + lCodeTemperature) / 10.0);
                } else {
                    byte[] temp = new byte[10];
                    System.arraycopy(cmdBuffer, 4, temp, 0, 10);
                    int year = (temp[0] & 0xFF) + 100;
                    int months = temp[1] & 0xFF;
                    int days = temp[2] & 0xFF;
                    int hours = temp[3] & 0xFF;
                    int minutes = temp[4] & 0xFF;

                    creatTime = new Date(year, months - 1, days, hours, minutes);

                    int hBloodSugar = temp[5] & 0xFF;
                    int lBloodSugar = temp[6] & 0xFF;
                    bloodSugarValue = (float) (((hBloodSugar << 8) + lBloodSugar) / 10.0);
                    code = temp[7];
                    int hCodeTemperature = temp[8] & 0xFF;
                    int lCodeTemperature = temp[9] & 0xFF;
                    temperature = (float) (((hCodeTemperature << 8) + lCodeTemperature) / 10.0);
                }
                BloodSugarData currentData = new BloodSugarData();
                currentData.setCreatTime(creatTime);
                currentData.setBloodSugarValue(bloodSugarValue);
                currentData.setCode(code);
                currentData.setTemperature(temperature);
                currentData.setIsHistory("-1");
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND,currentData);

                // Blocks the parsing thread for one second after dispatching the message and
                // before the database write; bytes arriving meanwhile wait in revBuffer.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The result is stored locally only when Consts.mode is 0; the message above is
                // sent in every mode.
                if (Consts.mode == 0){
                    SCDataBaseUtils.addCurrentDataToDataBase(currentData,false,null);
                }
                break;

            case READ_HISTORY_RESULT:
                ArrayList<BloodSugarData> dataList = new ArrayList<>();
                // A package count of 0 means there is no history; the callback gets an empty list
                // with counts 0, 0 and is not cleared.
                if (cmdBuffer[4] == 0x00){
                    dataList.clear();
                    if (SN_MainHandler.historyCallBack != null) {
                        SN_MainHandler.historyCallBack.onReceiveSucess(dataList, 0, 0);
                    }
                    break;
                }
                int packageCnts = cmdBuffer[4];
                int cnt = cmdBuffer[5];
                byte nums = cmdBuffer[6];
                // Each record is 8 bytes starting at index 7, so nums=2 needs a frame length of at
                // least 23; a negative or oversized count rejects the frame.
                if (nums < 0 || 7 + nums * 8 > (cmdBuffer[0] & 0xFF)) {
                    return false;
                }
                byte[] temp;
                temp = new byte[nums * 8];
                dataList.clear();
                System.arraycopy(cmdBuffer, 7, temp, 0, nums * 8);
                BloodSugarData historyData;
                for (int j = 0; j < nums; j++) {
                    byte[] arrayTemp = new byte[8];
                    System.arraycopy(temp, j * 8, arrayTemp, 0, 8);
                    historyData = byteArrayToBean(arrayTemp);
                    dataList.add(historyData);
                }
                // The callback gets the list only while the token is valid, but the database write
                // below does not depend on it.
                if (SCDataBaseUtils.isTokenValid()) {
                    if (SN_MainHandler.historyCallBack != null) {
                        SN_MainHandler.historyCallBack.onReceiveSucess(dataList, cnt, packageCnts);
                    }
                }
                if (Consts.mode == 0){
                    SCDataBaseUtils.addHistoryToDataBase(dataList,true,null);
                }
                // The package whose index equals the total is the last one, so the callback is
                // released; earlier packages leave it in place.
                if (cnt == packageCnts) {
                    SN_MainHandler.historyCallBack = null;
                }
                break;

            case SETTING_TIME:
                break;

            case DATA_SYNC:
                int dataNum;
                // creatTime and bloodSugarValue were declared in the READ_CURRENT_RESULT case;
                // case labels share one block scope, so they are reassigned here.
                if ((cmdBuffer[0] & 0xFF) == 16) {
                    byte[] syncBytes = new byte[12];
                    System.arraycopy(cmdBuffer, 4, syncBytes, 0, 12);
                    // The first two payload bytes are a big-endian record number: 0x00, 0x05 gives
                    // 5.
                    dataNum = ((syncBytes[0] & 0xFF) << 8) + (syncBytes[1] & 0xFF);
                    int year = (syncBytes[2] & 0xFF) + 100;
                    int months = syncBytes[3] & 0xFF;
                    int days = syncBytes[4] & 0xFF;
                    int hours = syncBytes[5] & 0xFF;
                    int minutes = syncBytes[6] & 0xFF;
                    int seconds = syncBytes[7] & 0xFF;

                    creatTime = new Date(year, months - 1, days, hours, minutes, seconds);

                    int hBloodSugar = syncBytes[8] & 0xFF;
                    int lBloodSugar = syncBytes[9] & 0xFF;
                    bloodSugarValue = (float) (((hBloodSugar << 8) + lBloodSugar) / 10.0);
                } else {
                    byte[] syncBytes = new byte[10];
                    System.arraycopy(cmdBuffer, 4, syncBytes, 0, 10);
                    dataNum = ((syncBytes[0] & 0xFF) << 8) + (syncBytes[1] & 0xFF);
                    int year = (syncBytes[2] & 0xFF) + 100;
                    int months = syncBytes[3] & 0xFF;
                    int days = syncBytes[4] & 0xFF;
                    int hours = syncBytes[5] & 0xFF;
                    int minutes = syncBytes[6] & 0xFF;

                    creatTime = new Date(year, months - 1, days, hours, minutes);

                    int hBloodSugar = syncBytes[7] & 0xFF;
                    int lBloodSugar = syncBytes[8] & 0xFF;
                    bloodSugarValue = (float) (((hBloodSugar << 8) + lBloodSugar) / 10.0);
                }
                BloodSugarData syncData = new BloodSugarData();
                syncData.setCreatTime(creatTime);
                syncData.setBloodSugarValue(bloodSugarValue);
                syncData.setIsHistory("-1");
                syncData.setDataNum(dataNum);
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_DATA_SYNC, syncData);
                break;
            case CLEAR_HISTORY_DATAS:
                // The success flag is in byte 5 here, while the next two cases read it from byte
                // 4.
                if (cmdBuffer[5]==0x01){
                         SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND,1);
                     }else {
                         SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND,0);
                     }
                break;
            case MODIFY_CORRECTION_CODE:
                if (cmdBuffer[4]==0x01){
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND,1);
                }else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND,0);
                }
                break;
            case SHUTDOWN_MACHINE:
                if (cmdBuffer[4]==0x01){
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND,1);
                }else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND,0);
                }
                break;
            case READ_MACHINEID:
                byte[] dateBytes = new byte[5];
                // Sends the five raw bytes from index 11 onward; the fields parsed below are not
                // part of the message.
                System.arraycopy(cmdBuffer, 11, dateBytes, 0, 5);
                int year = (dateBytes[0] & 0xFF) ;
                int months = dateBytes[1] & 0xFF;
                int days = dateBytes[2] & 0xFF ;
                int hours = dateBytes[3] & 0xFF ;
                int minutes = dateBytes[4] & 0xFF ;
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_READID_COMMAND,dateBytes);
                break;
            case START_TEST:
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_START_TESTING);
                break;
            case PENDING_TEST:
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_PEEDING);
                break;

            // Reached for VALID_COMMAND and for constants with no case, such as
            // SHUTDOWN_BLUETOOTH, so processReceivedCommand returns false for them.
            default:return false;
        }
        return true;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void stop() { isRunning = false; }

    /**
     * Blocks the calling thread until stop() clears the flag; it resets both ring pointers first,
     * so bytes buffered before the call are discarded.
     */
    public static void run() {

        isRunning = true;
        recAddPointer = 0;
        revProcPointer = 0;
        while(isRunning) {
            try {
                // Stopping takes effect only after the current sleep and drain, so up to about 10
                // ms later.
                Thread.sleep(RECEIVE_DATA_DELAY);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            receiveParse();
        }

    }

    /**
     * Drains every byte between the read and write pointers in the order they were written.
     */
    private static void receiveParse() {

        while(revProcPointer != recAddPointer) {
            SN_ReceiveProtobufLib.parserReceivedBytes(revBuffer[revProcPointer++]);
            // Wraps the read pointer at the buffer end so it follows addRevBuffer's wrap.
            if(revProcPointer >= MAX_REV_BUFFER_LEN) revProcPointer = 0;
        }

    }

    private static final int MAX_REV_BUFFER_LEN = 1000;
    private static final int MAX_REV_LEN = 200;
    private static final int RECEIVE_DATA_DELAY = 10;
    private final static String TAG = "SN_ReceiveLib";

    /**
     * 函数名称: 数据压栈
     * 功能描述: 数据存到缓存中准备解析
     * 参数描述: 1:需要存入的数据 2:数据长度
     * 返回值描述: none
     */
    public static void addRevBuffer(byte[] recData, int revLen) {
        // With recAddPointer 990 and revLen 20 this test fails: 10 bytes go to 990..999 and 10 to
        // 0..9, and the pointer becomes 10.
        if(recAddPointer + revLen <= MAX_REV_BUFFER_LEN) {
            System.arraycopy(recData,0,revBuffer,recAddPointer,revLen);
            recAddPointer += revLen;
        }
        else {
            // addLenHead is the overflow past the end and addLenEnd the part that still fits
            // before it; each call assumes revLen is no larger than the buffer.
            int addLenHead = recAddPointer + revLen - MAX_REV_BUFFER_LEN;
            int addLenEnd = revLen - addLenHead;
            System.arraycopy(recData,0,revBuffer,recAddPointer,addLenEnd);
            System.arraycopy(recData,addLenEnd,revBuffer,0,addLenHead);
            recAddPointer = addLenHead;
        }

    }

    /**
     * Decodes one 8-byte history record: year, month, day, hour, minute, then big-endian tenths of
     * blood sugar; the eighth byte is not read.
     */
    public static BloodSugarData byteArrayToBean(byte[] recData) {
        byte[] temp = new byte[8];
        System.arraycopy(recData, 0, temp, 0, 8);
        int year = (temp[0] & 0xFF) + 100;
        int months = temp[1] & 0xFF;
        int days = temp[2] & 0xFF;
        int hours = temp[3] & 0xFF;
        int minutes = temp[4] & 0xFF;

        // Same Date offsets as in processReceivedCommand; seconds are not set, and the record is
        // marked as history with "1" rather than "-1".
        Date creatTime = new Date(year, months - 1, days, hours, minutes);

        int hBloodSugar = temp[5] & 0xFF;
        int lBloodSugar = temp[6] & 0xFF;
        float bloodSugarValue = (float) (((hBloodSugar << 8) + lBloodSugar) / 10.0);
        BloodSugarData data = new BloodSugarData();
        data.setCreatTime(creatTime);
        data.setBloodSugarValue(bloodSugarValue);
        data.setIsHistory("1");
        return data;
    }

    public static byte mcount = 0;
}
