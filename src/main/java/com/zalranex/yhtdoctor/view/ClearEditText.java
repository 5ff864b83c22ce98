/*
 * Shows a clear icon as the right compound drawable only while the field is focused and holds
 * text, and rechecks this on every text or focus change. A touch released over the right padding
 * area while the icon shows empties the text.
 */
package com.zalranex.yhtdoctor.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** EditText with a clear icon at its right end while it has focus and text; tapping the icon empties it. */
public class ClearEditText extends EditText {
    private Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An icon given in the layout as the right drawable is reused; otherwise the platform's
        // clear icon is taken.
        clear = getCompoundDrawables()[2];
        if (clear == null) clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set here
        // to 1.2 times the text size.
        clear.setBounds(0, 0, size, size);
        showClear();
    }

    private void showClear() {
        // The superclass constructor can call onTextChanged before clear is assigned, so this
        // guard is needed.
        if (clear == null) return;
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? clear : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
