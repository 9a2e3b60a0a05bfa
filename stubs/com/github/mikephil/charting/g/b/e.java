// Stand-in for MPAndroidChart's line data set interface (named here as the app calls it): the
// chart library is not served by any package registry.
package com.github.mikephil.charting.g.b;

import com.github.mikephil.charting.d.i;

import java.util.List;

public interface e {
    List<i> getValues();

    String getLabel();

    int getColor();

    float getLineWidth();
}
