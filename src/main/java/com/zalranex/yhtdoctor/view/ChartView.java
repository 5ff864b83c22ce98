/*
 * Plots numeric values as points joined by a line, writing each value's original text above its
 * point and its label below the axis. SetInfo parses the values, keeps the raw strings and labels,
 * records the display width, and asks for layout and a redraw. onMeasure uses that width, and
 * onDraw scales the values between their minimum and maximum to fill the plot area.
 */
package com.zalranex.yhtdoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.View;

/** Line chart of a series of values over their x labels, with the unit at the top left. */
public class ChartView extends View {
    private final String unit;
    private final float dp;
    private final Paint axis = new Paint(Paint.ANTI_ALIAS_FLAG), line = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * values and texts share indices, and labels may be shorter than either.
     */
    private float[] values = new float[0];
    private String[] texts = new String[0], labels = new String[0];
    private int displayWidth;

    public ChartView(Context context, String unit) {
        super(context);
        this.unit = unit;
        dp = context.getResources().getDisplayMetrics().density;
        axis.setColor(Color.GRAY);
        line.setColor(0xff009fd2);
        line.setStrokeWidth(2 * dp);
        line.setStyle(Paint.Style.STROKE);
        text.setColor(Color.BLACK);
        text.setTextSize(11 * dp);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void SetInfo(String[] values, String[] xLabels, Display display) {
        this.values = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                // A value that doesn't parse is plotted as 0, while texts still shows the string
                // as given.
                this.values[i] = Float.parseFloat(values[i].trim());
            } catch (NumberFormatException e) {
                this.values[i] = 0;
            }
        }
        texts = values;
        labels = xLabels;
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        displayWidth = size.x;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the chart takes the display width recorded by SetInfo. The
        // height defaults to 200 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? displayWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (200 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 40 * dp, right = getWidth() - 20 * dp, top = 30 * dp, bottom = getHeight() - 30 * dp;
        canvas.drawLine(left, bottom, right, bottom, axis);
        canvas.drawLine(left, top, left, bottom, axis);
        if (unit != null) canvas.drawText(unit, left, top - 12 * dp, text);
        if (values.length == 0) return;
        float min = values[0], max = values[0];
        for (float v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // Equal values would give a zero range. Using 1 avoids dividing by zero and puts every
        // point on the lowest level, 10 dp above the axis.
        float range = max - min == 0 ? 1 : max - min;
        // Points sit 10 dp inside each end of the plot. With a plot 300 dp wide and five values,
        // step is (300 - 20) / 4 = 70 dp, giving x at 10, 80, 150, 220 and 290 dp past left.
        float step = values.length > 1 ? (right - left - 20 * dp) / (values.length - 1) : 0;
        Path path = new Path();
        for (int i = 0; i < values.length; i++) {
            // A single point has no step, so it is moved to the middle of the plot.
            float x = left + 10 * dp + step * i + (values.length > 1 ? 0 : (right - left) / 2 - 10 * dp);
            float y = bottom - 10 * dp - (values[i] - min) / range * (bottom - top - 20 * dp);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            // The text paint uses the default fill style, so it draws solid dots.
            canvas.drawCircle(x, y, 3 * dp, text);
            canvas.drawText(texts[i], x, y - 6 * dp, text);
            if (i < labels.length && labels[i] != null) canvas.drawText(labels[i], x, bottom + 16 * dp, text);
        }
        canvas.drawPath(path, line);
    }
}
