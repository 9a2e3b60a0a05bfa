// Stand-in for MPAndroidChart's LineChart: the chart library is not served by any package
// registry. It keeps the data it is given and draws each data set as a line in its colour, with
// the x axis's labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Extends View directly, whereas MPAndroidChart's charts extend ViewGroup through their Chart base
 * class.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    // The stand-in draws at once.
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // Only the left axis minimum is used, and it applies to every data set; MPAndroidChart
        // scales each set by the axis it depends on and honours the right axis too.
        if (!Float.isNaN(axisLeft.minimum)) {
            minY = axisLeft.minimum;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float left = textSize, top = textSize, right = getWidth() - textSize, bottom = getHeight() - 2 * textSize;
        float spanX = Math.max(maxX - minX, 1), spanY = Math.max(maxY - minY, 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getValues()) {
                float px = left + (entry.getX() - minX) / spanX * (right - left);
                float py = bottom - (entry.getY() - minY) / spanY * (bottom - top);
                if (first) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                first = false;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Every whole x value in range gets a label, whereas MPAndroidChart spaces its labels by
        // label count and granularity.
        for (float x = (float) Math.ceil(minX); x <= maxX; x++) {
            String label = xAxis.formatter == null ? String.valueOf(x) : xAxis.formatter.getFormattedValue(x, xAxis);
            if (label != null) {
                canvas.drawText(label, left + (x - minX) / spanX * (right - left), getHeight() - textSize / 2, textPaint);
            }
        }
    }
}
