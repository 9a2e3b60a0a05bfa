// Stand-in for MPAndroidChart's x axis (named here as the app calls it): the chart library is not
// served by any package registry. Its labels are drawn at the bottom.
package com.github.mikephil.charting.c;

public class h extends a_2 {

    public enum a_2 {
        BOTTOM
    }

    // setPosition
    public void a(a_2 position) {
    }
}
