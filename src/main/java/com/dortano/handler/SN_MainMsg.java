/*
 * Posts numbered messages to one shared Android Handler, which then runs them on its own Looper
 * thread. setHandler must run first: every sendMsg dereferences the stored handler and throws
 * NullPointerException while it is null. Each overload wraps its payload in a Bundle under a fixed
 * key, strings under REVSTR_STR, byte arrays under REVBUF_STR, and ints, objects and lists under
 * REVARG_STR. Message ids come in blocks by base value so each group stays apart.
 */
package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class SN_MainMsg {
	
	private static Handler msgHandler;

	/**
	 * Replacing the handler sends all later messages to the new one; messages already obtained
	 * keep the old one as their target.
	 */
	public static void setHandler(Handler msghandler){
		msgHandler = msghandler;
	}
	
	public static void sendMsg(int msgid){
		// Carries only the id, with no data Bundle set.
		msgHandler.sendMessage(msgHandler.obtainMessage(msgid));
	}
	
	public static void sendMsg(int msgid, String msgstr){
		Bundle bd = new Bundle();
		// Read back with getData().getString(REVSTR_STR).
		bd.putString(REVSTR_STR, msgstr);
		
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bd);
		msgHandler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgid, byte[] msgbuf){
		Bundle bd = new Bundle();
		bd.putByteArray(REVBUF_STR, msgbuf);
		
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bd);
		msgHandler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgid, int arg){
		Bundle bd = new Bundle();
		// Shares REVARG_STR with the object overloads, so the receiver must choose getInt or
		// getSerializable by message id; a mismatched get returns the default, such as 0.
		bd.putInt(REVARG_STR, arg);
		
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bd);
		msgHandler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgid, Serializable object){
		Bundle bd = new Bundle();
		bd.putSerializable(REVARG_STR, object);
		
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bd);
		msgHandler.sendMessage(msg);
	}
	
	/**
	 * Java picks this overload for an ArrayList<Serializable> argument as the more specific one;
	 * an ArrayList<BloodSugarData> does not match it and goes to the Serializable overload, with
	 * the same result.
	 */
	public static void sendMsg(int msgid, ArrayList<Serializable> object){
		Bundle bd = new Bundle();
		bd.putSerializable(REVARG_STR, object);
		
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bd);
		msgHandler.sendMessage(msg);
	}
	
	public static final String REVARG_STR = "msgarg";
	public static final String REVBUF_STR = "msgbuf";
	public static final String REVSTR_STR = "msgstr";
	
	/**
	 * Upgrade ids run 0x4000 to 0x4006; STARTED is +3 and FINISH +4.
	 */
	private static final int MSG_UPGRADE = 0x4000;
	public static final int MSG_UPGRADE_START = MSG_UPGRADE + 0;
	public static final int MSG_UPGRADE_START_TIMEOUT = MSG_UPGRADE + 1;
	public static final int MSG_UPGRADE_CANCEL_TIMEOUT = MSG_UPGRADE + 2;
	public static final int MSG_UPGRADE_FINISH = MSG_UPGRADE + 4;
	public static final int MSG_UPGRADE_STARTED = MSG_UPGRADE + 3;
	public static final int MSG_UPGRADE_ERROR = MSG_UPGRADE + 5;
	public static final int MSG_UPGRADE_PROGRESS_CHANGED = MSG_UPGRADE + 6;

	/**
	 * Connection ids run 0x1000 to 0x100B; offsets in every block stay under 0x1000, the smallest
	 * gap between block bases, so no two groups share an id.
	 */
	private static final int MSG_CONNECTION = 0x1000;
	public static final int MSG_CONNECTION_START_SEARCH = MSG_CONNECTION + 0;
	public static final int MSG_CONNECTION_SEARCH_STARTED = MSG_CONNECTION + 1;
	public static final int MSG_CONNECTION_CANCEL_SEARCH = MSG_CONNECTION + 2;
	public static final int MSG_CONNECTION_SHOW_NEW_DEVICE = MSG_CONNECTION + 3;
	public static final int MSG_CONNECTION_SEARCH_FINISH = MSG_CONNECTION + 4;
	public static final int MSG_CONNECTION_CONNECT_ERROR = MSG_CONNECTION + 5;
	public static final int MSG_CONNECTION_CONNECTED = MSG_CONNECTION + 6;
	public static final int MSG_CONNECTION_DISCONNECT_DEVICE = MSG_CONNECTION + 7;
	public static final int MSG_CONNECTION_DEVICE_DISCONNECTED = MSG_CONNECTION + 8;
	public static final int MSG_CONNECTION_START_COM = MSG_CONNECTION + 9;
	public static final int MSG_CONNECTION_PAIR_FAILED = MSG_CONNECTION + 10;
	public static final int MSG_CONNECTION_CONNECT_DEVICE = MSG_CONNECTION + 11;

	private static final int MSG_TIMER = 0x8000;
	public static final int MSG_TIMER_TICK_200MS = MSG_TIMER + 0;
	public static final int MSG_TIMER_TICK_1S = MSG_TIMER + 1;
	public static final int MSG_TIMER_TICK_20S = MSG_TIMER + 2;

	/**
	 * Communication ids run 0x2000 to 0x2011.
	 */
	private static final int MSG_COMMUNICATION = 0x2000;
	public static final int MSG_COMMUNICATION_SEND_COMMAND = MSG_COMMUNICATION + 0;
	public static final int MSG_COMMUNICATION_RECEIVE_COMMAND = MSG_COMMUNICATION + 1;
	public static final int MSG_COMMUNICATION_REQUEST_SN_VERSION = MSG_COMMUNICATION + 2;
	/**
	 * Same value as REQUEST_SN_VERSION (0x2002), so a switch on msg.what cannot list both as cases
	 * and the two cannot be told apart.
	 */
	public static final int MSG_COMMUNICATION_REQUEST_HUD_VERSION = MSG_COMMUNICATION_REQUEST_SN_VERSION;
	public static final int MSG_COMMUNICATION_SHOW_HUD_TITLE = MSG_COMMUNICATION + 3;
	public static final int MSG_COMMUNICATION_AUTO_SEND_COMMAND = MSG_COMMUNICATION + 4;
	public static final int MSG_COMMUNICATION_ISCONNECT_COMMAND = MSG_COMMUNICATION + 5;
	public static final int MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND = MSG_COMMUNICATION + 6;
	public static final int MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND = MSG_COMMUNICATION + 7; 
	public static final int MSG_COMMUNICATION_TIMER_SET_COMMAND = MSG_COMMUNICATION + 8; 
	public static final int MSG_COMMUNICATION_READID_COMMAND = MSG_COMMUNICATION + 9; 
	public static final int MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND = MSG_COMMUNICATION + 10; 
	public static final int MSG_COMMUNICATION_MODIFY_CODE_COMMAND = MSG_COMMUNICATION + 11; 
	public static final int MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND = MSG_COMMUNICATION + 12; 
	public static final int MSG_COMMUNICATION_ERROR_STATUS = MSG_COMMUNICATION + 13;
	public static final int MSG_COMMUNICATION_DATA_SYNC = MSG_COMMUNICATION + 14;
	public static final int MSG_COMMUNICATION_PEEDING = MSG_COMMUNICATION + 15;
	public static final int MSG_COMMUNICATION_START_TESTING = MSG_COMMUNICATION + 16;
	public static final int MSG_COMMUNICATION_UPLOAD_DATAS = MSG_COMMUNICATION + 17;
}
