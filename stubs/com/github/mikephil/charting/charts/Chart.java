/* Stand-in for MPAndroidChart, which no registry serves: a View that draws its data, with bitmap export and no animation or touch handling. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class Chart<T extends ChartData<?>> extends View {
    /** Bitmap size used by getChartBitmap before the view has been laid out. */
    private static final int FALLBACK_SIZE = 600;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private T data;

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    /** The stand-in has no touch handling. */
    public void setTouchEnabled(boolean enabled) { }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() { return data; }

    /** No animation engine: the chart is simply redrawn in its final state. */
    public void animateY(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    /** Draws the chart into a width x height area at the canvas origin. */
    protected abstract void drawChart(Canvas canvas, int width, int height);

    /** The chart on its background (white if none) in a new bitmap of the view's size, or 600x600 before layout. */
    public Bitmap getChartBitmap() {
        int width = getWidth() > 0 ? getWidth() : FALLBACK_SIZE;
        int height = getHeight() > 0 ? getHeight() : FALLBACK_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) {
            Rect oldBounds = new Rect(background.getBounds());
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
            background.setBounds(oldBounds);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        drawChart(canvas, width, height);
        return bitmap;
    }

    /**
     * Writes getChartBitmap() as JPEG fileName + ".jpg" into the public Pictures folder, creating
     * it. Returns true when written, false on any failure.
     */
    public boolean saveToGallery(String fileName, int quality) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            try (OutputStream out = new FileOutputStream(new File(dir, fileName + ".jpg"))) {
                return getChartBitmap().compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
