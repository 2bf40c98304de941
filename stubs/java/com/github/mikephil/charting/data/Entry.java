/*
 * Part of the plain stand-in for MPAndroidChart 2.x, which no registry serves. A chart renderer
 * is not rebuilt: these classes keep what the app gives them so the screen works and the data can
 * be read back.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }
}
