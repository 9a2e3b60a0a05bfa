// Stand-in for MPAndroidChart's line data (named here as the app calls it): the chart library is
// not served by any package registry.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class j {
    private final List<e> dataSets;

    public j(List<e> dataSets) {
        this.dataSets = dataSets;
    }

    public List<e> getDataSets() {
        return dataSets;
    }
}
