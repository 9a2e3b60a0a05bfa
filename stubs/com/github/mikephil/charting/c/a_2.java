// Stand-in for MPAndroidChart's axis base (named here as the app calls it): the chart library is
// not served by any package registry. The stand-in chart draws no grid or axis lines and no
// y-axis labels, so those settings are not kept.
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.e.d;

public abstract class a_2 {
    public d formatter;
    public float minimum = Float.NaN;

    // setValueFormatter
    public void a(d formatter) {
        this.formatter = formatter;
    }

    // setAxisMinimum
    public void a(float minimum) {
        this.minimum = minimum;
    }

    // setDrawGridLines
    public void a(boolean enabled) {
    }

    // setDrawAxisLine
    public void b(boolean enabled) {
    }

    // setLabelCount
    public void a(int count, boolean force) {
    }
}
