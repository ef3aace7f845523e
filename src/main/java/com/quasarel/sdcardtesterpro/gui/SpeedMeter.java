/*
 * The speed dial: a 270 degree arc from the lower left, a needle at currentDegree and the speed text
 * in the centre. It also keeps the last pass's elapsed time, average speed and processed data.
 */
package com.quasarel.sdcardtesterpro.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedMeter extends View {
    /**
     * Needle angle in degrees past the arc's start. It is public and written directly. None of the
     * fields here call invalidate when changed, so new values show only on the next draw.
     */
    public int currentDegree;
    /**
     * Stored and returned only; onDraw does not scale anything by it.
     */
    private int maxValue = 200;
    private String valueString = "0 MB/s";
    private int elapsedTime;
    private float avgSpeed;
    private long processedDataSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxDegree() {
        return 270;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(int seconds) {
        this.elapsedTime = seconds;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getProcessedDataSize() {
        return processedDataSize;
    }

    public void setProcessedDataSize(long mb) {
        this.processedDataSize = mb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/12 of the shorter side, and the radius is inset by a full stroke so the
        // thick arc stays inside the view. For example, a 240 px side gives stroke 20 and radius
        // 100.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        RectF arc = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        // Canvas angles run clockwise from three o'clock, so 135° is the lower left. Sweeping 270°
        // ends at 405°, which is the lower right.
        canvas.drawArc(arc, 135, getMaxDegree(), false, paint);
        paint.setColor(0xFFFF8C00);
        // Clamping at 270 keeps the orange fill from running past the grey track. Values below
        // zero are not clamped.
        canvas.drawArc(arc, 135, Math.min(currentDegree, getMaxDegree()), false, paint);
        // The needle uses the same start angle as the arc. With y growing downward, cos and sin
        // move it clockwise in step with the fill. Its length is 80% of the radius.
        double a = Math.toRadians(135 + Math.min(currentDegree, getMaxDegree()));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(stroke / 3);
        canvas.drawLine(cx, cy, (float) (cx + Math.cos(a) * r * 0.8), (float) (cy + Math.sin(a) * r * 0.8), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 9);
        // The text sits below the centre at 0.6 of the radius, inside the open gap at the bottom
        // of the arc.
        canvas.drawText(valueString, cx, cy + r * 0.6f, paint);
    }
}
