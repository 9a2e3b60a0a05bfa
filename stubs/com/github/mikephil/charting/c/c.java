// Stand-in for MPAndroidChart's chart description (named here as the app calls it): the chart
// library is not served by any package registry. The stand-in chart draws no description.
package com.github.mikephil.charting.c;

public class c {

    // setEnabled
    public void c(boolean enabled) {
    }
}
