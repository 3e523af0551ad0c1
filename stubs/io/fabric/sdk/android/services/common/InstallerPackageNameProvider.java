// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): answers the package name of the
// installer of this app, "" when none is known.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class InstallerPackageNameProvider {

    private static final String NO_INSTALLER_PACKAGE_NAME = "";

    private String installerPackageName;

    public synchronized String getInstallerPackageName(Context appContext) {
        if (installerPackageName == null) {
            String name = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
            installerPackageName = name == null ? NO_INSTALLER_PACKAGE_NAME : name;
        }
        return installerPackageName;
    }
}
