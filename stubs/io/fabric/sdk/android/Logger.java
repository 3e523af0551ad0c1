// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): Fabric's logger.
package io.fabric.sdk.android;

public interface Logger {

    void e(String tag, String text);
}
