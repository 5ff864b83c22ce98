// Small working replacement of material-dialogs' AlertDialogWrapper: its Builder is the framework's AlertDialog.Builder
// (setTitle, setMessage, setPositiveButton, setNegativeButton, show).
package com.afollestad.materialdialogs;

import android.content.Context;

public class AlertDialogWrapper {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) { super(context); }
    }
}
