// Small working replacement of material-dialogs' GravityEnum: gravity of a dialog's content text.
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), END(Gravity.END);

    final int gravity;

    GravityEnum(int gravity) { this.gravity = gravity; }
}
