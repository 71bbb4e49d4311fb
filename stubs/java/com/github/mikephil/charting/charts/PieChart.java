/*
 * Stand-in for MPAndroidChart 3.0.0-beta1's com.github.mikephil.charting.charts.PieChart (not served
 * by any registry): a plain View that draws the slices of its PieData in proportion, with the data
 * set's colours, a hole with the centre text, and each value (in percent when asked) through the
 * data's formatter. A tap selects the slice under it. Settings it does not draw are kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class PieChart extends View {

    private PieData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private boolean usePercentValues;
    private String description = "";
    private final float[] extraOffsets = new float[4];
    private float dragDecelerationFrictionCoef = 0.9f;
    private CharSequence centerText;
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true;
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private int noDataTextColor = Color.BLACK;
    private String noDataText = "No data";
    private boolean drawEntryLabels = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    // centre and radius of the last drawing, for taps
    private float cx, cy, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** null selects nothing; else the first highlight's entry is drawn shifted out. */
    public void highlightValues(Highlight[] highlights) {
        highlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The stand-in draws the animation's last frame at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * The easing, like the duration, is ignored. The real chart animates the values over
     * durationMillis with that easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /**
     * Nothing in this stub reads the returned legend, whereas the real chart lays out and draws
     * its legend from this object.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    private float total() {
        float total = 0;
        for (PieEntry e : data.dataSet.entries) total += e.getY();
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (data == null || data.dataSet.entries.isEmpty()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(12 * dp);
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.dataSet;
        List<PieEntry> entries = set.entries;
        boolean outside = set.yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float total = total();
        textPaint.setTextSize(data.valueTextSize * dp);
        textPaint.setTypeface(data.valueTypeface);
        String[] texts = new String[entries.size()];
        float textWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            PieEntry e = entries.get(i);
            if (total <= 0 || e.getY() <= 0) continue;
            float value = usePercentValues ? e.getY() / total * 100f : e.getY();
            texts[i] = data.valueFormatter != null
                    ? data.valueFormatter.getFormattedValue(value, e, 0, viewPortHandler) : String.valueOf(value);
            if (drawEntryLabels && e.getLabel() != null) texts[i] = e.getLabel() + " " + texts[i];
            textWidth = Math.max(textWidth, textPaint.measureText(texts[i]));
        }
        float left = getPaddingLeft() + extraOffsets[0] * dp, right = getWidth() - getPaddingRight() - extraOffsets[2] * dp;
        float top = getPaddingTop() + extraOffsets[1] * dp, bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * dp;
        cx = (left + right) / 2;
        cy = (top + bottom) / 2;
        float shift = set.selectionShift * dp;
        radius = Math.min(right - left, bottom - top) / 2 - shift;
        if (outside) { // room for the value lines and their texts
            radius = Math.min(((right - left) / 2 - textWidth - 2 * dp) / (1 + set.valueLinePart1Length + set.valueLinePart2Length),
                    ((bottom - top) / 2 - textPaint.getTextSize()) / (1 + set.valueLinePart1Length));
        }
        if (radius <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? 360f * entries.get(i).getY() / total : 0;
            float gap = (float) Math.toDegrees(set.sliceSpace * dp / radius);
            if (sweep > gap) {
                float out = highlight != null && (int) highlight.getX() == i ? shift : 0;
                double mid = Math.toRadians(angle + sweep / 2);
                float x = cx + (float) Math.cos(mid) * out, y = cy + (float) Math.sin(mid) * out;
                oval.set(x - radius, y - radius, x + radius, y + radius);
                paint.setColor(set.colors.isEmpty() ? Color.GRAY : set.colors.get(i % set.colors.size()));
                canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            }
            angle += sweep;
        }

        if (drawHoleEnabled) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        textPaint.setColor(data.valueTextColor);
        paint.setColor(data.valueTextColor);
        paint.setStrokeWidth(dp);
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? 360f * entries.get(i).getY() / total : 0;
            String text = texts[i];
            if (text != null) {
                double mid = Math.toRadians(angle + sweep / 2);
                float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
                if (outside) {
                    float r1 = radius * set.valueLinePart1OffsetPercentage / 100f, r2 = radius * (1 + set.valueLinePart1Length);
                    float x2 = cx + cos * r2, y2 = cy + sin * r2;
                    float x3 = x2 + Math.signum(cos + 1e-6f) * radius * set.valueLinePart2Length;
                    canvas.drawLine(cx + cos * r1, cy + sin * r1, x2, y2, paint);
                    canvas.drawLine(x2, y2, x3, y2, paint);
                    textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, x3 + (cos >= 0 ? 2 : -2) * dp, y2 + textPaint.getTextSize() / 3, textPaint);
                } else {
                    float r = drawHoleEnabled ? radius * (100f + holeRadius) / 200f : radius * 0.7f;
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, cx + cos * r, cy + sin * r, textPaint);
                }
            }
            angle += sweep;
        }

        int width = (int) (drawHoleEnabled ? radius * holeRadius / 100f * 1.9f : radius);
        if (drawCenterText && centerText != null && width > 0) {
            textPaint.setTextSize(12 * dp);
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextAlign(Paint.Align.LEFT);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /** A tap on a slice selects it (a second tap, or one beside the slices, selects nothing). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled. rotationEnabled and the drag friction are never read, whereas the
        // real chart turns under a drag and keeps spinning with that friction when rotation is
        // enabled.
        if (!highlightPerTapEnabled || data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int i = indexAt(event.getX(), event.getY());
            boolean again = highlight != null && (int) highlight.getX() == i;
            highlightValues(i < 0 || again ? null : new Highlight[]{new Highlight(i)});
            if (listener != null) {
                if (highlight == null) listener.onNothingSelected();
                else listener.onValueSelected(data.dataSet.entries.get(i), highlight);
            }
        }
        return true;
    }

    private int indexAt(float x, float y) {
        double distance = Math.hypot(x - cx, y - cy);
        if (distance > radius || drawHoleEnabled && distance < radius * holeRadius / 100f) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        angle = ((angle - rotationAngle) % 360 + 360) % 360;
        float total = total();
        List<PieEntry> entries = data.dataSet.entries;
        for (int i = 0; i < entries.size(); i++) {
            angle -= total > 0 ? 360f * entries.get(i).getY() / total : 0;
            if (angle < 0) return i;
        }
        return -1;
    }
}
