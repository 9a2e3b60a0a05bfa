// Stand-in for MPAndroidChart's axis base: the chart library is not served by any package
// registry. The stand-in chart draws no grid or axis lines and no y-axis labels, so those settings
// are not kept.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    public IAxisValueFormatter formatter;
    public float minimum = Float.NaN;

    /**
     * A null formatter stays null here; MPAndroidChart substitutes its default formatter instead.
     */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
