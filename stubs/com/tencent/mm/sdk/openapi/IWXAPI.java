// Stand-in for the WeChat SDK's IWXAPI (the WeChat service is not reached): registerApp only.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
