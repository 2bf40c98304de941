/*
 * Part of the plain stand-in for MPAndroidChart 2.x, which no registry serves. A chart renderer
 * is not rebuilt: these classes keep what the app gives them so the screen works and the data can
 * be read back.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Keeps the data and each setting the app hands it, draws nothing, and only the data, description,
 * legend and axes can be read back.
 */
public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private String description;
    private String noDataTextDescription;
    private MarkerView markerView;
    private boolean drawBorders, drawGridBackground, touchEnabled, dragEnabled, scaleEnabled, pinchZoom;
    private int gridBackgroundColor;
    private int animateXMillis;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getLineData() {
        return data;
    }

    /** Drops the chart's values, as the library does. */
    public void clearValues() {
        data = null;
    }

    /**
     * Empty here, whereas the library recomputes the chart's value ranges from the data.
     */
    public void notifyDataSetChanged() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * This only stores the duration, whereas the library animates the chart along the x axis over
     * that time.
     */
    public void animateX(int durationMillis) {
        animateXMillis = durationMillis;
    }
}
