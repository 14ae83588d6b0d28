/*
 * Draws a shared line buffer, myPad.lines, as a glowing trace over the normal text rendering.
 * onSizeChanged sizes the three paints to the view height and reallocates the buffer for the new
 * width. onDraw strokes the same segments three times, from the widest and faintest paint to the
 * narrowest and brightest.
 */
package com.ralbedex.dMachine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

public class myTextView extends TextView {

    private Paint paint = new Paint();
    private Paint paint_ = new Paint();
    private Paint paint__ = new Paint();

    public myTextView(Context context) {
        super(context);
    }

    public myTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setStyle(Paint.Style.STROKE);
        // Stroke widths scale with height: at h = 40 the three paints get widths 1, about 1.33 and
        // 2.
        paint.setStrokeWidth(h / 40f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF7FFFFF);

        paint_.setStyle(Paint.Style.STROKE);
        paint_.setStrokeWidth(h / 30f);
        paint_.setStrokeCap(Paint.Cap.ROUND);
        paint_.setColor(0x403FFFFF);

        paint__.setStyle(Paint.Style.STROKE);
        paint__.setStrokeWidth(h / 20f);
        paint__.setStrokeCap(Paint.Cap.ROUND);
        paint__.setColor(0x1000FFFF);

        // Keeps the core line at least 1 pixel wide on very short views.
        if (paint.getStrokeWidth() < 1) paint.setStrokeWidth(1);

        // Each segment takes four floats (x0, y0, x1, y1), so w * 4 allows one segment per pixel
        // column. Filling with -100 puts every unset point outside the view.
        myPad.lines = new float[w * 4];
        Arrays.fill(myPad.lines, -100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the wide faint stroke goes down first, so the brighter, narrower strokes
        // are drawn on top of it.
        canvas.drawLines(myPad.lines, 0, myPad.lines.length, paint__);
        canvas.drawLines(myPad.lines, 0, myPad.lines.length, paint_);
        canvas.drawLines(myPad.lines, 0, myPad.lines.length, paint);
    }
}
