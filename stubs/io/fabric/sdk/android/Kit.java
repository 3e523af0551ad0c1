// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): the base of the kits Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
