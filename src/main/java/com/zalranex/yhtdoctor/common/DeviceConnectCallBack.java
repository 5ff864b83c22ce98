package com.zalranex.yhtdoctor.common;

import java.util.Map;

/**
 * BLE 设备连接与数据回调（由 BleBroadcast 调用）
 */
public interface DeviceConnectCallBack {
	void onDeviceConnect();

	void onDisConnect();

	void onReadGlucose(int model, float glucose);

	/** result 0：测量值（pulseRate、oxygenSaturation、piIndex）；1：手指已离开，resultMap 为 null */
	void onReadOxygen(int result, Map<String, Integer> resultMap);

	void onWrite();

	/** state 0 就绪，1 测量中，2 压力值，3 结果，4 电量不足或故障，5 关闭 */
	void onRead(int state, int pressure, int sys, int dia, int pul, int error);
}
