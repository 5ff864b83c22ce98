// Small working replacement of AndPermission (com.yanzhenjie.permission): asks through Activity.requestPermissions,
// sorts the activity's onRequestPermissionsResult into PermissionListener, tells always-denied permissions, and
// offers a dialog that opens the app's settings page.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) { return new Request(activity); }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) listener.onSucceed(requestCode, granted);
        else listener.onFailed(requestCode, denied);
    }

    /** True when one of the permissions is denied and the system will no longer ask for it. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String p : deniedPermissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(p)) return true;
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions;

        Request(Activity activity) { this.activity = activity; }

        public Request requestCode(int requestCode) { this.requestCode = requestCode; return this; }

        public Request permission(String... permissions) { this.permissions = permissions; return this; }

        public void send() { activity.requestPermissions(permissions, requestCode); }
    }

    public static class SettingDialog {
        private final AlertDialog.Builder builder;
        private final DialogInterface.OnClickListener openSettings;

        SettingDialog(Activity activity, int requestCode) {
            openSettings = (d, w) -> activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
            builder = new AlertDialog.Builder(activity).setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, openSettings);
        }

        public SettingDialog setTitle(String title) { builder.setTitle(title); return this; }

        public SettingDialog setMessage(String message) { builder.setMessage(message); return this; }

        public SettingDialog setPositiveButton(String text) { builder.setPositiveButton(text, openSettings); return this; }

        public void show() { builder.show(); }
    }
}
