/*
 * Plain int constants with no behaviour. The connection codes 0x10 and 0x11 are 16 and 17, outside
 * the 1 to 8 range of the test states, so the two sets never collide.
 */
package com.dortano.status;

/**
 * ClassName: SC_BlueToothStatus<br>
 * Function: 连接与测试状态码定义（SC_BlueToothCallBack / SC_CurrentDataCallBack 的取值）.
 */
public class SC_BlueToothStatus {

	public static final int SC_CONNECTED = 0x10;
	public static final int SC_CONNECT_FAILED = 0x11;

	public static final int SC_PENDING_TEST = 1;
	public static final int SC_TESTING = 2;
	public static final int SC_TEST_RESULT = 3;
	public static final int SC_SHUTTING_DOWN = 4;
	public static final int SC_SHUT_DOWN = 5;
	public static final int SC_CONNECTING = 6;
	public static final int SC_CONNECT_ERROR = 7;
	public static final int SC_DISCONNECT = 8;
}
