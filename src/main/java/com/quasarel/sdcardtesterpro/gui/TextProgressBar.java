/*
 * A ProgressBar that draws a text label over itself after the normal bar drawing. setText and
 * setTextColor update the label state and call drawableStateChanged. onDraw and setText are
 * synchronized on the view, so the label cannot be replaced while it is being drawn.
 */
package com.quasarel.sdcardtesterpro.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    public String text;
    public Paint textPaint;
    public final Rect textBounds;

    public TextProgressBar(Context context) {
        super(context);
        this.text = "";
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textBounds = new Rect();
    }

    public TextProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.text = "";
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textBounds = new Rect();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        // The text size and baseline both use 90% of the view height; for a height of 40 the size
        // is 36 and the baseline sits at y 36.
        this.textPaint.setTextSize((float) (getHeight() * 0.9));
        // With CENTER alignment, x at half the width centres the text horizontally.
        canvas.drawText(this.text, getWidth() / 2, (float) (getHeight() * 0.9), this.textPaint);
    }

    public synchronized void setText(String text) {
        // The text must not be null, because onDraw calls length() on it.
        this.text = text;
        drawableStateChanged();
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
        drawableStateChanged();
    }
}
