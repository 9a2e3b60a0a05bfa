// Stand-in for MPAndroidChart's y axis (named here as the app calls it): the chart library is not
// served by any package registry.
package com.github.mikephil.charting.c;

public class i extends a_2 {
}
