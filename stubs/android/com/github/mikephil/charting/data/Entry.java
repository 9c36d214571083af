// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart), a library that no registry
// the build can use serves. Only the members the app calls, with the v2 signatures.
package com.github.mikephil.charting.data;

/**
 * One value; xIndex is its position in the x labels (for a pie: the slice number).
 */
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

    public int getXIndex() {
        return xIndex;
    }
}
