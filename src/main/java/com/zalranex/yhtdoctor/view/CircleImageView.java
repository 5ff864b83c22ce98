package com.zalranex.yhtdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** THROWAWAY placeholder so the core branch compiles; the views helper's CircleImageView replaces it. */
public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
