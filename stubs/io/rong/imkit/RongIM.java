// Stand-in for RongCloud IMKit's RongIM (the IM service is not rebuilt): init, connect, receive listener, current
// user info and disconnect, handed to the RongIMClient and RongContext stand-ins.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    public static void init(Context context) { RongContext.init(context); RongIMClient.init(context); }

    public static RongIM getInstance() { return INSTANCE; }

    public static void connect(String token, RongIMClient.ConnectCallback callback) { RongIMClient.connect(token, callback); }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public void setCurrentUserInfo(UserInfo userInfo) { RongContext.getInstance().putUserInfo(userInfo); }

    public void setMessageAttachedUserInfo(boolean state) { } // the stand-in sends no messages to attach it to

    public void disconnect() { RongIMClient.getInstance().disconnect(); }
}
