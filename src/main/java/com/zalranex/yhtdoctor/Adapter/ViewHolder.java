/*
 * Holds four row TextViews; the adapters here nest their own ViewHolder classes.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.widget.TextView;

class ViewHolder {
    TextView money;
    TextView date;
    TextView week;
    TextView type_text;
}
