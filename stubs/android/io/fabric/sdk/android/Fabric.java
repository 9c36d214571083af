// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), a library that no registry serves
// any more. Only the members the app calls are here.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Keeps the kits it is given; it starts nothing, as there is no Fabric service to talk to.
 */
public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }
}
