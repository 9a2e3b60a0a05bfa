// Stand-in for MPAndroidChart's line data set interface: the chart library is not served by any
// package registry.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    String getLabel();

    int getColor();

    float getLineWidth();
}
