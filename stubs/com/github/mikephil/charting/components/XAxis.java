// Stand-in for MPAndroidChart's x axis: the chart library is not served by any package registry.
// Its labels are drawn at the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Position ignored; MPAndroidChart applies it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
