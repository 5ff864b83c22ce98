// Stand-in for Alipay SDK's AuthTask (the sign-in service is not reached): only the lock that H5AuthActivity
// notifies when it finishes, for a caller that started it with the extra "url" and waits on the lock.
package com.alipay.sdk.app;

public class AuthTask {
    public static final Object lock = new Object();
}
