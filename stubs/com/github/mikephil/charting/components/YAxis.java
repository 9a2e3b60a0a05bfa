// Stand-in for MPAndroidChart's y axis: the chart library is not served by any package registry.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
