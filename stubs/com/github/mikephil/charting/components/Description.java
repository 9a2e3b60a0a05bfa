// Stand-in for MPAndroidChart's chart description: the chart library is not served by any package
// registry. The stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
