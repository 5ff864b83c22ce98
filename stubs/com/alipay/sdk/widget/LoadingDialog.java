// Stand-in for Alipay SDK's loading dialog: a framework progress dialog with a message.
package com.alipay.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
    }
}
