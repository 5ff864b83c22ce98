/*
 * Integer codes 0 through 6 that checkError in BlueToothLeClasss returns for meter status numbers;
 * each constant's own comment gives its meaning.
 */
package com.zalranex.yhtdoctor.blueUtils;

public class ErrorCommon {

	//ERROR
	public static final int ERROR_EEPROMCRASH	= 0x0000;/*电子单元错误*/
	public static final int ERROR_heartbeat	 = 0x0001;/*检测不到脉搏信号*/
	public static final int ERROR_disturb 	 = 0x0002;/*强干扰*/
	public static final int ERROR_inflation_long = 0x0003;/*未作出测量结果*/
	public static final int ERROR_result 		 = 0x0004;/*血压超出压力范围*/
	public static final int ERROR_revise 		 = 0x0005;/*气泄出速度过快,系统不能够补偿*/
	public static final int ERROR_powerlow 	 = 0x0006;/*电源电量预警*/

}
