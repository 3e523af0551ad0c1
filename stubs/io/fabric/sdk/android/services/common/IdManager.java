// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): only the DeviceIdentifierType enum,
// whose protobuf index the crash report encoder writes.
package io.fabric.sdk.android.services.common;

public class IdManager {

    public enum DeviceIdentifierType {
        WIFI_MAC_ADDRESS(1),
        BLUETOOTH_MAC_ADDRESS(2),
        FONT_TOKEN(53),
        ANDROID_ID(100),
        ANDROID_DEVICE_ID(101),
        ANDROID_SERIAL(102),
        ANDROID_ADVERTISING_ID(103);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
