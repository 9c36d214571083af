// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart), a library that no registry
// the build can use serves. Only the members the app calls, with the v2 signatures.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * The x labels (one per slice) and the data set of a pie. The value-text setters apply to the
 * data set, as in the library.
 */
public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextSize(float size) {
        dataSet.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }

    public void setValueTypeface(Typeface tf) {
        dataSet.setValueTypeface(tf);
    }
}
