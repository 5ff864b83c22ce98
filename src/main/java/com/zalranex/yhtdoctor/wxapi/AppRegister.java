/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat SDK API object and
 * registers the WeConstants app id with it.
 */
package com.zalranex.yhtdoctor.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WeConstants.APP_ID);
	}
}
