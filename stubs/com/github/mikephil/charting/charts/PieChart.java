/* Stand-in for MPAndroidChart, which no registry serves: a plain pie chart with optional hole, centre text and value labels. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.realm.implementation.RealmPieDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private static final float HOLE_RADIUS_FRACTION = 0.5f;
    private static final float CENTER_TEXT_SIZE_DP = 12f;
    private static final float ENTRY_LABEL_SIZE_DP = 13f;

    private boolean drawEntryLabels = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private CharSequence centerText = "";

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Whether each entry's label (e.g. "Good") is drawn under its value. */
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }

    public void setHoleColor(int color) { holeColor = color; invalidate(); }

    /** Spans in the text (colours, relative sizes) are kept when drawing. */
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }

    public CharSequence getCenterText() { return centerText; }

    @Override
    protected void drawChart(Canvas canvas, int width, int height) {
        PieData data = getData();
        // With no data this stub draws nothing, whereas the library's chart draws its no-data
        // text.
        if (data == null || width <= 0 || height <= 0) return;
        RealmPieDataSet<?> dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float density = getResources().getDisplayMetrics().density;

        float cx = width / 2f, cy = height / 2f;
        float radius = Math.min(width, height) / 2f * 0.9f;
        float holeRadius = drawHole ? radius * HOLE_RADIUS_FRACTION : 0f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float sum = 0f;
        int visibleSlices = 0;
        for (Entry e : entries) {
            if (e.getY() > 0f) { sum += e.getY(); visibleSlices++; }
        }
        // Angular gap for the slice space, skipped when a single slice fills the pie.
        float gap = visibleSlices > 1
                ? (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius) : 0f;

        // Slices, clockwise from 12 o'clock.
        float[] middleAngles = new float[entries.size()];
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float value = Math.max(0f, entries.get(i).getY());
            float sweep = sum > 0f ? value / sum * 360f : 0f;
            middleAngles[i] = angle + sweep / 2f;
            if (sweep > 0f) {
                float g = sweep > gap ? gap : 0f;
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawArc(oval, angle + g / 2f, sweep - g, true, slicePaint);
            }
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, slicePaint);
        }

        if (centerText.length() > 0) {
            centerTextPaint.setColor(Color.BLACK);
            centerTextPaint.setTextSize(CENTER_TEXT_SIZE_DP * density);
            int textWidth = (int) (2f * (drawHole ? holeRadius : radius) * 0.9f);
            if (textWidth > 0) {
                StaticLayout layout = new StaticLayout(centerText, centerTextPaint, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        // Value labels (and entry labels below them) at the middle of each slice's ring.
        if (sum <= 0f) return;
        float labelRadius = drawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
        IValueFormatter formatter = data.getValueFormatter();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            double rad = Math.toRadians(middleAngles[i]);
            float x = cx + (float) (labelRadius * Math.cos(rad));
            float y = cy + (float) (labelRadius * Math.sin(rad));
            // The formatter gets a null ViewPortHandler and data set index 0, whereas the library
            // passes the chart's own view port handler.
            String valueText = formatter != null
                    ? formatter.getFormattedValue(entry.getY(), entry, 0, null)
                    : String.valueOf(entry.getY());
            boolean hasValue = !TextUtils.isEmpty(valueText);
            boolean hasLabel = drawEntryLabels && !TextUtils.isEmpty(entry.getLabel());
            if (hasValue) {
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextSize(data.getValueTextSize() * density);
                float lineY = hasLabel ? y : centeredBaseline(y);
                canvas.drawText(valueText, x, lineY, textPaint);
                y += textPaint.getFontSpacing();
            }
            if (hasLabel) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(ENTRY_LABEL_SIZE_DP * density);
                canvas.drawText(entry.getLabel(), x, hasValue ? y : centeredBaseline(y), textPaint);
            }
        }
    }

    /** Baseline that centres one line of textPaint's text vertically on y. */
    private float centeredBaseline(float y) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return y - (fm.ascent + fm.descent) / 2f;
    }
}
