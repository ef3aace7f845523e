/*
 * Stand-in for the chart library's BarChart (not available here). It draws every entry as a bar
 * scaled to the largest value, in its data set's colour with the value above it, and a legend row
 * (swatch and label) per data set below the bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null data leaves this view blank, whereas the library's chart draws its no-data message
        // instead.
        if (data == null || data.dataSets.isEmpty()) {
            return;
        }
        float text = Math.max(10f, getHeight() / 20f);
        paint.setTextSize(text);
        int rows = (data.dataSets.size() + 1) / 2;
        float legendTop = getHeight() - rows * text * 1.4f;
        float chartTop = text * 1.5f, chartBottom = legendTop - text / 2;
        float max = 1, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (BarDataSet set : data.dataSets) {
            for (BarEntry e : set.entries) {
                max = Math.max(max, e.y);
                minX = Math.min(minX, e.x);
                maxX = Math.max(maxX, e.x);
            }
        }
        float slot = getWidth() / (maxX - minX + 1);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.dataSets) {
            for (BarEntry e : set.entries) {
                float cx = (e.x - minX + 0.5f) * slot;
                float top = chartBottom - e.y / max * (chartBottom - chartTop);
                paint.setColor(set.color);
                canvas.drawRect(cx - slot * 0.35f, top, cx + slot * 0.35f, chartBottom, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(String.format(Locale.US, "%.0f", e.y), cx, top - text / 4, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.dataSets.size(); i++) {
            BarDataSet set = data.dataSets.get(i);
            float x = (i % 2) * getWidth() / 2f + text / 2, y = legendTop + (i / 2 + 1) * text * 1.4f;
            paint.setColor(set.color);
            canvas.drawRect(x, y - text, x + text, y, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(set.label, x + text * 1.4f, y, paint);
        }
    }
}
