// Stand-in for MPAndroidChart's axis value formatter: the chart library is not served by any
// package registry.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
