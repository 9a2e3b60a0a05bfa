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

import com.github.mikephil.charting.c.c;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.g.b.e;

public class LineChart extends View {
    private final c description = new c();
    private final h xAxis = new h();
    private final com.github.mikephil.charting.c.i axisLeft = new com.github.mikephil.charting.c.i();
    private final com.github.mikephil.charting.c.i axisRight = new com.github.mikephil.charting.c.i();
    private j data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c getDescription() {
        return description;
    }

    public h getXAxis() {
        return xAxis;
    }

    public com.github.mikephil.charting.c.i getAxisLeft() {
        return axisLeft;
    }

    public com.github.mikephil.charting.c.i getAxisRight() {
        return axisRight;
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    public j getData() {
        return data;
    }

    // animateX: the stand-in draws at once.
    public void a(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (e set : data.getDataSets()) {
            for (com.github.mikephil.charting.d.i entry : set.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        if (!Float.isNaN(axisLeft.minimum)) {
            minY = axisLeft.minimum;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float left = textSize, top = textSize, right = getWidth() - textSize, bottom = getHeight() - 2 * textSize;
        float spanX = Math.max(maxX - minX, 1), spanY = Math.max(maxY - minY, 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (e set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (com.github.mikephil.charting.d.i entry : set.getValues()) {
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
        for (float x = (float) Math.ceil(minX); x <= maxX; x++) {
            String label = xAxis.formatter == null ? String.valueOf(x) : xAxis.formatter.a(x, xAxis);
            if (label != null) {
                canvas.drawText(label, left + (x - minX) / spanX * (right - left), getHeight() - textSize / 2, textPaint);
            }
        }
    }
}
