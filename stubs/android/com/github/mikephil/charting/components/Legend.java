// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart), a library that no registry
// the build can use serves. Only the members the app calls, with the v2 signatures.
package com.github.mikephil.charting.components;

/**
 * Whether the chart draws its legend (a color square and the label of each slice).
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
