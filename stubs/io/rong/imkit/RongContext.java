// Stand-in for RongCloud IMKit's RongContext (the IM service is not rebuilt): keeps the UserInfo objects that were set.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();
    private final Map<String, UserInfo> userInfos = new HashMap<>();
    private Context context;

    public static RongContext getInstance() { return INSTANCE; }

    static void init(Context context) { INSTANCE.context = context.getApplicationContext(); }

    public Context getContext() { return context; }

    public UserInfo getUserInfoFromCache(String userId) {
        synchronized (userInfos) { return userInfos.get(userId); }
    }

    void putUserInfo(UserInfo info) {
        synchronized (userInfos) { userInfos.put(info.getUserId(), info); }
    }
}
