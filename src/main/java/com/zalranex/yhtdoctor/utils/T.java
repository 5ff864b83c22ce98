/*
 * Shows a message as a short Android toast in the given context.
 */
package com.zalranex.yhtdoctor.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
