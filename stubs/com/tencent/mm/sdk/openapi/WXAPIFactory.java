// Stand-in for the WeChat SDK's WXAPIFactory (the WeChat service is not reached): the IWXAPI it makes remembers
// each registered app id, readable through getRegisteredAppIds().
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final List<String> registered = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return id -> {
            synchronized (registered) { registered.add(id); }
            return true;
        };
    }

    public static List<String> getRegisteredAppIds() {
        synchronized (registered) { return new ArrayList<>(registered); }
    }
}
