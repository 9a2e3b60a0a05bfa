// Stand-in for MPAndroidChart's entry (named here as the app calls it): the chart library is not
// served by any package registry.
package com.github.mikephil.charting.d;

public class i {
    private final float x;
    private final float y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
