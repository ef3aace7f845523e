/*
 * A line graph of speed over time: a title on top, a 5x5 grid with axis labels, each series as a
 * polyline in its style and an optional legend box at the right edge. When scrollable, a horizontal
 * drag pans the visible x window; when scalable, a pinch narrows or widens it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View that draws every added GraphSeries into a plot box inset from its edges, keeping a
 * visible x window in viewStart and viewWidth. Touch input changes that window: the scale detector
 * sets viewWidth, drags shift viewStart, and clampWindow keeps both inside dataRange. Each change
 * calls invalidate, and onDraw then recomputes the x range and the y maximum from all samples.
 * Except for addSeries and setTitle, the setters only store options without invalidating, so
 * callers use refresh to redraw.
 */
public class SpeedLineGraph extends View {
    /**
     * Read directly in onDraw; getGraphViewStyle returns this live instance, so edits show on the
     * next draw.
     */
    public static final class Style {
        public int gridColor = Color.DKGRAY;
        public int horizontalLabelsColor = Color.WHITE;
        public int verticalLabelsColor = Color.WHITE;
        public int legendWidth = 250;
        public float legendTextSize = 30f;
    }

    private final List<GraphSeries> series = new ArrayList<>();
    private final Style style = new Style();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private String title = "";
    private boolean showLegend, scrollable, scalable, manualMaxY;
    private LegendPosition legendAlign = LegendPosition.MIDDLE;
    /**
     * Multiplies each sample speed when the automatic y maximum is found; 1.1 leaves 10% head room
     * above the top sample.
     */
    private float maxYOverflow = 1f;
    /**
     * Replaces the computed y maximum only while manualMaxY is true.
     */
    private double manualYMaxBound;
    private SpeedLabelFormatter labelFormatter = new SpeedLabelFormatter();
    /** Visible x window; a width of 0 means the whole data range. */
    private double viewStart, viewWidth;
    private float lastTouchX;

    public SpeedLineGraph(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                double[] range = dataRange();
                // Dividing by the scale factor narrows the window as the fingers spread: a 60 s
                // view with factor 2 becomes 30 s. With no window yet, the whole data range is the
                // starting width.
                double width = (viewWidth > 0 ? viewWidth : range[1] - range[0]) / d.getScaleFactor();
                // Bounded between 1 s and the full data range. dataRange makes that range at least
                // 1 wide, so the bounds never cross.
                viewWidth = Math.max(1, Math.min(width, range[1] - range[0]));
                clampWindow(range);
                invalidate();
                return true;
            }
        });
    }

    public void addSeries(GraphSeries s) {
        series.add(s);
        invalidate();
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public Style getGraphViewStyle() {
        return style;
    }

    public void setScrollable(boolean b) {
        scrollable = b;
    }

    public void setScalable(boolean b) {
        scalable = b;
    }

    public void setLegendAlign(LegendPosition p) {
        legendAlign = p;
    }

    public void setMaxYOverFlowPerCent(float factor) {
        maxYOverflow = factor;
    }

    public void setManualYMaxBound(double max) {
        manualYMaxBound = max;
    }

    public void setManualMaxY(boolean manual) {
        manualMaxY = manual;
    }

    public void setCustomLabelFormatter(SpeedLabelFormatter f) {
        labelFormatter = f;
    }

    public void setTitle(String t) {
        title = t;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void refresh() {
        invalidate();
    }

    /** Smallest and largest x over all series. */
    private double[] dataRange() {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (GraphSeries s : series) {
            for (GraphPoint p : s.samples) {
                min = Math.min(min, p.seconds);
                max = Math.max(max, p.seconds);
            }
        }
        // With no samples the range is 0..1, and a single x value v gives v..v+1. The width is
        // therefore always at least 1, which keeps the divisions by xw in onDraw finite.
        return min > max ? new double[]{0, 1} : new double[]{min, Math.max(max, min + 1)};
    }

    private void clampWindow(double[] range) {
        // Pins the window inside the range: with range 0..100 and width 30, a start of 90 becomes
        // 70 and a start of -5 becomes 0.
        viewStart = Math.max(range[0], Math.min(viewStart, range[1] - viewWidth));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scalable) {
            scaleDetector.onTouchEvent(e);
        }
        // Drags apply only when scrolling is on, a zoom window exists and one finger is down; a
        // width of 0 shows all data, so there is nothing to pan. Otherwise the event is consumed
        // only if scaling is on, and lastTouchX is not updated.
        if (!scrollable || viewWidth <= 0 || e.getPointerCount() > 1) {
            return scalable;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double[] range = dataRange();
            // Converts pixels to seconds by the visible width: a 1000 px view showing 30 s moves
            // the start 3 s earlier on a 100 px drag to the right. The full view width is used,
            // not the plot box, and the max keeps the divisor at least 1 before layout.
            viewStart -= (e.getX() - lastTouchX) / Math.max(1, getWidth()) * viewWidth;
            clampWindow(range);
            invalidate();
        }
        // Recorded on every single-finger event, including DOWN, so the first MOVE measures from
        // the touch-down point.
        lastTouchX = e.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Text size follows the height, with a floor of 12 px, and the margins derive from it: h
        // 660 gives text 30, a left margin of 150 and a top margin of 60.
        float text = Math.max(12f, h / 22f);
        paint.setTextSize(text);
        float left = text * 5, top = text * 2, right = w - text, bottom = h - text * 2;
        // The view is too small to hold the plot box, so nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        double[] range = dataRange();
        double x0 = viewWidth > 0 ? viewStart : range[0];
        double xw = viewWidth > 0 ? viewWidth : range[1] - range[0];
        // Starts at 1, so an empty or all-zero graph still has a positive y scale.
        double yMax = 1;
        for (GraphSeries s : series) {
            for (GraphPoint p : s.samples) {
                yMax = Math.max(yMax, p.speed * maxYOverflow);
            }
        }
        if (manualMaxY) {
            yMax = manualYMaxBound;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(style.horizontalLabelsColor);
        canvas.drawText(title, w / 2, text * 1.2f, paint);
        // Five lines each way at quarter steps, each labelled with the x or y value at that
        // fraction of the window.
        for (int i = 0; i <= 4; i++) {
            float x = left + (right - left) * i / 4, y = bottom - (bottom - top) * i / 4;
            paint.setColor(style.gridColor);
            canvas.drawLine(x, top, x, bottom, paint);
            canvas.drawLine(left, y, right, y, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(style.horizontalLabelsColor);
            canvas.drawText(labelFormatter.formatLabel(x0 + xw * i / 4, true), x, bottom + text * 1.3f, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(labelFormatter.formatLabel(yMax * i / 4, false), left - text / 3, y + text / 3, paint);
        }

        canvas.save();
        // The clip keeps lines that lie outside the x window or above yMax off the labels; restore
        // lifts it before the legend is drawn.
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        for (GraphSeries s : series) {
            Path path = new Path();
            GraphPoint[] points = s.samples;
            for (int i = 0; i < points.length; i++) {
                // Linear map that puts x0 at left and x0+xw at right; points outside the window
                // fall outside the clip.
                float x = (float) (left + (points[i].seconds - x0) / xw * (right - left));
                // Canvas y grows downward, so speed 0 sits on bottom and yMax on top.
                float y = (float) (bottom - points[i].speed / yMax * (bottom - top));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            canvas.drawPath(path, paint);
        }
        canvas.restore();

        if (showLegend && !series.isEmpty()) {
            float row = style.legendTextSize * 1.4f;
            // One row per series plus half a row of padding, with each row 1.4 times the legend
            // text size: 3 series at 30 px give 42*3+21 = 147 px.
            float boxH = row * series.size() + row / 2;
            float boxLeft = right - style.legendWidth;
            // TOP aligns with the plot top, MIDDLE centres in the plot box, and any other value
            // sits on the plot bottom.
            float boxTop = legendAlign == LegendPosition.TOP ? top
                    : legendAlign == LegendPosition.MIDDLE ? (top + bottom - boxH) / 2 : bottom - boxH;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x80000000);
            canvas.drawRect(boxLeft, boxTop, right, boxTop + boxH, paint);
            paint.setTextSize(style.legendTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < series.size(); i++) {
                float y = boxTop + row * (i + 1);
                paint.setColor(series.get(i).style.color);
                // Colour swatch left of the name, 0.8 of the text size tall, with its bottom on
                // the text baseline.
                canvas.drawRect(boxLeft + row / 3, y - style.legendTextSize * 0.8f, boxLeft + row, y, paint);
                paint.setColor(style.horizontalLabelsColor);
                canvas.drawText(series.get(i).description, boxLeft + row * 1.3f, y, paint);
            }
        }
    }
}
