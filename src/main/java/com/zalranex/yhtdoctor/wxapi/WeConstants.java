/*
 * Holds the WeChat app id and payment merchant number.
 */
package com.zalranex.yhtdoctor.wxapi;

public class WeConstants {
	/** 微信应用 id */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/** 微信支付商户号 */
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
}
