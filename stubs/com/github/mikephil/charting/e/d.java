// Stand-in for MPAndroidChart's axis value formatter (named here as the app calls it): the chart
// library is not served by any package registry.
package com.github.mikephil.charting.e;

import com.github.mikephil.charting.c.a_2;

public interface d {
    // getFormattedValue
    String a(float value, a_2 axis);
}
