/*
 * Fills a hellocharts LineChartView with three series of values, or with an empty placeholder
 * chart when there is no data. showTuBiao builds lines from the high, avg and low lists over
 * shared x positions, labels the x axis from the days array and fixes the y range to yLen. With
 * null or empty high values it falls back to resetViewport, which draws a single point on a 0 to
 * 100 y axis.
 */
package com.landarix.flora.util;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class LinearTuUtil {
    /**
     * 初始化折线图
     */

    public static void resetViewport(String x, String y, LineChartView chartView) {
        // Reset viewport height range to (0,100)
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = 3;

        // Placeholder data: one line holding a single point at (0,0), so the axes render without
        // real values.
        List<PointValue> pvs = new ArrayList<>();
        pvs.add(new PointValue(0, 0));
        Line l = new Line(pvs);
        List<Line> ls = new ArrayList<>();
        ls.add(l);
        LineChartData data = new LineChartData(ls);

        Axis axisY = new Axis().setHasLines(false);
        axisY.setMaxLabelChars(10);
        axisY.setName(y);
        List<AxisValue> values = new ArrayList<>();
        // Labels run from 0 up to 90 in steps of 10, because the loop stops before 100;
        // Float.toString makes them read "0.0", "10.0" and so on.
        for (Float i = 0f; i < 100; i += 10f) {
            AxisValue value = new AxisValue(i);
            value.setLabel(i.toString().toCharArray());
            values.add(value);
        }
        axisY.setValues(values);
        axisY.setMaxLabelChars(10);
        axisY.setTextSize(8);

        data.setAxisYLeft(axisY);

        data.setValueLabelBackgroundColor(Color.TRANSPARENT);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.BLACK);
        data.setValueLabelTextSize(8);
        List<AxisValue> axisValues = new ArrayList<>();
        // A single x value at 0 with an empty label, so the x axis shows only its name.
        for (int i = 0; i < 1; i++) {
            AxisValue axisValue = new AxisValue(0f, "".toCharArray());
            axisValues.add(axisValue);
        }
        Axis axisX = new Axis(axisValues);
        axisX.setName(x);
        axisX.setMaxLabelChars(1);
        data.setAxisXBottom(axisX);
        chartView.setLineChartData(data);

        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = 100;
        viewport.left = 0;
        viewport.right = 2;

        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        chartView.setInteractive(true);
        chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        chartView.setVisibility(View.VISIBLE);
        // These calls replace the viewport set just above, so the chart ends with v: x from 0 to
        // 3, y from 0 to 100.
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);

        chartView.resetViewports();
    }

    public static void showTuBiao(int yLen, String x, String y, final LineChartView chartView, List<Float> high, List<Float> avg, List<Float> low, String[] days) {
        if (high == null || high.size() == 0) {
            resetViewport(x, y, chartView);
            return;
        }
        // Row 0 comes from high, row 1 from avg and row 2 from low. The size of high sets the
        // point count, and shorter avg or low lists leave the remaining entries at the array
        // default 0. For example, high [30, 32], avg [25] and low [] give [30, 32], [25, 0] and
        // [0, 0]. avg and low must be non-null.
        int numberOfLines = 3;
        int numberOfPoints = high.size();

        float[][] lineValues = new float[numberOfLines][numberOfPoints];
        ValueShape shape = ValueShape.CIRCLE;
        for (int i = 0; i < numberOfLines; ++i) {
            if (i == 0) {
                for (int j = 0; j < numberOfPoints; ++j) {
                    lineValues[i][j] = high.get(j);
                }
            } else if (i == 1) {
                for (int j = 0; j < numberOfPoints; ++j) {
                    if (j < avg.size())
                        lineValues[i][j] = avg.get(j);
                }
            } else {
                for (int j = 0; j < numberOfPoints; ++j) {
                    if (j < low.size())
                        lineValues[i][j] = low.get(j);
                }
            }
        }

        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, lineValues[i][j]));
            }

            Line line = new Line(values);
            // Colors per row: #ff8000 for high, #99CC00 for avg and #0072e3 for low.
            if (i == 0)
                line.setColor(Color.parseColor("#ff8000"));
            else if (i == 1)
                line.setColor(Color.parseColor("#99CC00"));
            else
                line.setColor(Color.parseColor("#0072e3"));

            line.setStrokeWidth(1);
            line.setShape(shape);
            line.setCubic(true);
            line.setFilled(false);
            line.setHasLabels(true);
            line.setPointRadius(2);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }
        LineChartData data = new LineChartData(lines);

        Axis axisY = new Axis().setHasLines(false);
        axisY.setMaxLabelChars(10);
        axisY.setName(y);
        List<AxisValue> values = new ArrayList<>();
        // Y labels run from 0 in steps of 10 while below yLen: yLen 50 gives 0.0 to 40.0, and yLen
        // 0 gives no labels.
        for (Float i = 0f; i < yLen; i += 10f) {
            AxisValue value = new AxisValue(i);
            value.setLabel(i.toString().toCharArray());
            values.add(value);
        }
        axisY.setValues(values);
        axisY.setMaxLabelChars(10);
        axisY.setTextSize(10);
        data.setAxisYLeft(axisY);

        data.setValueLabelBackgroundColor(Color.TRANSPARENT);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.BLACK);
        data.setValueLabelTextSize(8);

        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < numberOfPoints; ++i) {
            // days needs at least numberOfPoints entries; x position i takes days[i] as its label.
            AxisValue axisValue = new AxisValue(i, days[i].toCharArray());
            axisValues.add(axisValue);
        }
        Axis axisX = new Axis(axisValues);
        axisX.setName(x);
        axisX.setMaxLabelChars(1 + numberOfPoints);
        data.setAxisXBottom(axisX);

        chartView.setLineChartData(data);

        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = yLen;
        viewport.left = 0;
        // The x range spans the first to the last point index; with one point, left and right are
        // both 0.
        viewport.right = numberOfPoints - 1;

        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
        chartView.setInteractive(true);
        chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        chartView.setVisibility(View.VISIBLE);

    }

    private static void resetViewportY(LineChartView chart, Axis axisY) {
        final int yMax = 100;
        List<AxisValue> values = new ArrayList<>();
        for (Float i = 0f; i < yMax; i += 10f) {
            AxisValue value = new AxisValue(i);
            value.setLabel(i.toString().toCharArray());
            values.add(value);
        }
        axisY.setValues(values);
        axisY.setMaxLabelChars(10);
        axisY.setTextSize(10);
    }
}
