/*
 * Renders the numeric labels of a horizontal chart axis. adjustPosition picks the value range,
 * taking it from the visible content edges when zoomed, and hands it to measureLabel, which stores
 * the rounded label height in the config. drawLabels maps each entry value to a pixel x through
 * the shared transformer, skips values outside the viewport and draws the formatted text, caching
 * a DecimalLabelFormatter on the axis.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DecimalFormat;

public final class AxisLabelRenderer extends AxisRendererBase {

  public XAxisConfig config;
  public float[] labelPositions;
  public float[] pathPoints;
  public RectF bounds;
  public Path axisPath;

  /**
   * The arguments act as the range start and end. They pass through unchanged unless the zoom
   * branch replaces them with the values at the content's top-left and top-right corners.
   */
  @Override
  public final void adjustPosition(float axisCenterX, float axisCenterY) {
    ChartViewport axis = (ChartViewport) this.viewport;
    RectF mainRect = axis.contentRect;
    RectF axisRect = axis.contentRect;
    if (mainRect.width() > 10f) {
      float left = axis.scaleX;
      float top = axis.minScaleX;
      // only when the chart is zoomed in: take the range from the visible content edges
      if (left > top || top > 1f) {
        float left2 = axisRect.left;
        float top2 = axisRect.top;
        ValueTransformer trans = this.transformer;
        // Pooled points are recycled once their x values are copied, so neither may be kept past
        // that.
        PointD c3 = PointD.obtain(0, 0);
        trans.pixelsToValues(left2, top2, c3);
        float right = axisRect.right;
        float top3 = axisRect.top;
        PointD c4 = PointD.obtain(0, 0);
        trans.pixelsToValues(right, top3, c4);
        axisCenterX = (float) c3.x;
        axisCenterY = (float) c4.x;
        PointD.recycle(c3);
        PointD.recycle(c4);
      }
    }
    measureLabel(axisCenterX, axisCenterY);
  }
  
  @Override
  public final void measureLabel(float offsetX, float offsetY) {
    super.measureLabel(offsetX, offsetY);
    XAxisConfig data = this.config;
    String point = data.getLongestLabel();
    Paint gauge = this.labelPaint;
    gauge.setTypeface(null);
    gauge.setTextSize(data.textSize);
    // Width comes from the longest label, and height from the fixed sample "Q", so the height does
    // not depend on the label text.
    TextSize bounds = ChartUtils.calcTextSize(gauge, point);
    float measuredWidth = bounds.width;
    float measuredHeight = ChartUtils.calcTextHeight(gauge, "Q");
    // Rotated bounding box at angle 0: since cos 0 = 1 and sin 0 = 0, it equals the plain size, so
    // 42.3 by 11.6 px gives labelRotatedHeight 12. Both TextSize objects return to the pool at the
    // end.
    float pointAtOneSide = Math.abs((float) Math.cos(0) * measuredWidth);
    float pointAtOtherSide =
            pointAtOneSide + Math.abs((float) Math.sin(0) * measuredHeight);
    pointAtOneSide = Math.abs((float) Math.sin(0) * measuredWidth);
    float pointAtSomeSide =
            pointAtOneSide + Math.abs((float) Math.cos(0) * measuredHeight);
    RecyclePool instrus = TextSize.POOL;
    TextSize pMeter = (TextSize) instrus.get();
    pMeter.width = pointAtOtherSide;
    pMeter.height = pointAtSomeSide;
    Math.round(measuredWidth);
    Math.round(measuredHeight);
    Math.round(pMeter.width);
    data.labelRotatedHeight = Math.round(pMeter.height);
    instrus.recycle(pMeter);
    instrus.recycle(bounds);
  }

  public final void drawLabels(Canvas c, float labelYPos, AnchorPoint boundId) {
    ChartAxis axis = this.config;
    // Interleaved x,y pairs: entry values fill the even slots and the odd slots stay 0, since only
    // the transformed x is read.
    float[] positions = new float[axis.entryCount * 2];
    for (int i = 0; i < positions.length; i += 2) {
      float[] data = axis.entries;
      positions[i] = data[i / 2];
    }
    ValueTransformer trans = this.transformer;
    trans.valuesToPixels(positions);
    for (int i = 0; i < positions.length; i += 2) {
      float xPos = positions[i];
      ChartViewport axisRenderer = (ChartViewport) this.viewport;
      boolean isVisibleX = axisRenderer.isWithinLeft(xPos);
      if (isVisibleX && axisRenderer.isWithinRight(xPos)) {
        LabelFormatter formConter = axis.valueFormatter;
        if (formConter != null) {
          if (formConter instanceof DecimalLabelFormatter) {
            DecimalLabelFormatter lbl = (DecimalLabelFormatter) formConter;
            // a decimal formatter built for another precision is rebuilt
            if (lbl.decimalDigits != axis.decimals) {
              formConter = null;
            }
          }
        }
        // Example: decimals 2 builds ###,###,###,##0.00, so 1234.5 prints as 1,234.50, while
        // decimals 0 adds no point. The formatter is stored on the axis for later labels.
        if (formConter == null) {
          int digit = axis.decimals;
          DecimalLabelFormatter d = new DecimalLabelFormatter();
          formConter = d;
          d.decimalDigits = digit;
          StringBuffer decimals = new StringBuffer();
          for (int j = 0; j < digit; j++) {
            if (j == 0) {
              decimals.append(".");
            }
            decimals.append("0");
          }
          String r = "###,###,###,##0" + decimals.toString();
          d.format = new DecimalFormat(r);
          axis.valueFormatter = formConter;
        }
        String conv = formConter.getFormattedValue(axis.entries[i / 2]);
        Paint.FontMetrics fontMetrics = ChartUtils.fontMetricsBuffer;
        Paint p = this.labelPaint;
        float fontHeight = p.getFontMetrics(fontMetrics);
        Rect bounds = ChartUtils.textBoundsBuffer;
        p.getTextBounds(conv, 0, conv.length(), bounds);
        // These offsets put the text's top-left at the anchor: subtracting bounds.left drops the
        // side bearing, and negating ascent lowers the baseline by the height above it.
        float defaultOffsetX = 0f - bounds.left;
        float defaultOffsetY = -fontMetrics.ascent + 0f;
        // The shared paint is switched to LEFT for the offset math and restored after drawing.
        Paint.Align defaultAlignment = p.getTextAlign();
        p.setTextAlign(Paint.Align.LEFT);
        // Anchor fractions shift the label by its own size: x 0.5 with a 40 px wide label moves it
        // 20 px left, centring it on xPos.
        if (boundId.x != 0f || boundId.y != 0f) {
          defaultOffsetX -= bounds.width() * boundId.x;
          defaultOffsetY -= fontHeight * boundId.y;
        }
        defaultOffsetX += xPos;
        defaultOffsetY += labelYPos;
        c.drawText(
            conv,
            defaultOffsetX,
            defaultOffsetY,
            p);
        p.setTextAlign(defaultAlignment);
      }
    }
  }
  
  public AxisLabelRenderer(ChartViewport axis, ValueTransformer t, ChartAxis a) {
    super(axis, t, a);
  }
}
