/*
 * Program-wide settings kept in static fields: server addresses, a timeout of 20000, keys,
 * location strings and the debug mode with its levels; non-final fields may be reassigned at run
 * time by any caller.
 */
package com.dortano.common;

public class Consts {
	public static final String SERVER_URL_GLOBAL = "http://www.glucose-cloud.example:8765";
	public static final String SERVER_URL_BASE = "http://router.ablecloud.cn:5000/SDK/v1/getSDKAuth";
	public static final boolean isDebugMode = false;
	
	public static int TIME_OUT = 20*1000;
	public static String SERVER_URL = SERVER_URL_BASE;
	/**
	 * Built once when the class loads, from the value SERVER_URL holds then, so later changes to
	 * SERVER_URL do not reach it.
	 */
	public static final String SERVER_URL_CHECK_VERSION = SERVER_URL + "/sys/getAppVersion.json";
	public static final String SERVER_URL_SENDDATA = "";
	public static String  AccessKey = "";
	public static String  SecretKey = "";
	public static String  Longitude = "";
	public static String  Latitude = "";
	
	
	
	public static final String DBG_INFO = "dbgInfo";
	
	/**
	 * 数据检测 模式值：
	 * 0：不打印 日志也不记录数值；
	 * 1：控制台 打印日志；
	 * 2：典型数值载入到Debug模式。
	 */
	public static int mode = 0;
	public static final int DEBUGMODE_WB = 1;	//Debug,调用控制台
	public static final int DEBUGMODE_TD = 2;	//Debug,typical data
	public static final int DEBUGMODE = 3;	//全监测调用模式
}
