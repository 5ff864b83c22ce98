package com.dortano.status;

/**
 * ClassName: SC_ErrorStatus<br>
 * Function: 包含所有信息码定义.
 */
public class SC_ErrorStatus {

	/**
	 * 电池电量低
	 */
	public static final int SC_LOW_POWER = 0x01;
	
	/**
	 * 温度超出范围
	 */
	public static final int SC_OVER_RANGED_TEMPERATURE = 0x02;
	
	/**
	 * 操作命令执行错误
	 */
	public static final int SC_ERROR_OPERATE = 0x03;
	
	/**
	 * 超出最大值
	 */
	public static final int SC_ABLOVE_MAX_VALUE = 0x04;
	
	/**
	 * 低于最小值
	 */
	public static final int SC_BELOW_LEAST_VALUE = 0x05;

	/**
	 * 认证错误
	 */
	public static final int SC_AUTH_ERROR = 0x10;
	
	/**
	 * 未自定义错误
	 */
	public static final int SC_UNDEFINED_ERROR = 0xff;
}
