/*
 * Part of the plain stand-in for MPAndroidChart 2.x, which no registry serves. A chart renderer
 * is not rebuilt: these classes keep what the app gives them so the screen works and the data can
 * be read back.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of the entries plus the label and style settings; getEntryForIndex is the only way
 * to read anything back.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private ValueFormatter valueFormatter;
    private int color;
    private float lineWidth, circleSize, valueTextSize, cubicIntensity;
    private int highLightColor, valueTextColor, circleColorHole;
    private boolean drawHighlightIndicators = true, drawCubic;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = new ArrayList<Entry>(yVals);
        this.label = label;
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return yVals.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        this.drawHighlightIndicators = enabled;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }

    public void setCubicIntensity(float intensity) {
        this.cubicIntensity = intensity;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }
}
