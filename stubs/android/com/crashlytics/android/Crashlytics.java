// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a library that no registry
// serves any more. Only the members the app calls are here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit. It reports nothing: the crash-report service has nothing to send to here.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
