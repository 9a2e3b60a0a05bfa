// Stand-in for MPAndroidChart's line data set (named here as the app calls it): the chart library
// is not served by any package registry. The stand-in chart draws each set as a plain line in its
// colour and width, so the other styling is not kept.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class k implements e {

    public enum a_2 {
        CUBIC_BEZIER
    }

    private final List<i> values;
    private final String label;
    private int color = 0xFF8CEAFF;
    private float lineWidth = 2.5f;

    public k(List<i> values, String label) {
        this.values = values;
        this.label = label;
    }

    // setColor
    public void c(int color) {
        this.color = color;
    }

    // setLineWidth
    public void d(float width) {
        lineWidth = width;
    }

    // setMode
    public void a(a_2 mode) {
    }

    // setCubicIntensity
    public void b(float intensity) {
    }

    // setDrawFilled
    public void c(boolean filled) {
    }

    // setDrawCircles
    public void b(boolean enabled) {
    }

    // setCircleRadius
    public void c(float radius) {
    }

    // setCircleColor
    public void g(int color) {
    }

    // setFillColor
    public void h(int color) {
    }

    // setFillAlpha
    public void i(int alpha) {
    }

    // setDrawHorizontalHighlightIndicator
    public void d(boolean enabled) {
    }

    // setHighLightColor
    public void a(int color) {
    }

    // setDrawValues
    public void a(boolean enabled) {
    }

    @Override
    public List<i> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
