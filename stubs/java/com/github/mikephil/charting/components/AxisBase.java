/*
 * Part of the plain stand-in for MPAndroidChart 2.x, which no registry serves. A chart renderer
 * is not rebuilt: these classes keep what the app gives them so the screen works and the data can
 * be read back.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int axisLineColor;
    private float axisLineWidth;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }
}
