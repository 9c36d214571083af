// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), a library that no registry serves
// any more. Only the members the app calls are here.
package io.fabric.sdk.android;

/**
 * A component started by Fabric.with, e.g. Crashlytics.
 */
public abstract class Kit {
}
