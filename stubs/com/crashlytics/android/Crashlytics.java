// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): the kit started through
// Fabric.with(..). log(..) keeps the lines in memory (there is no crash backend to send them to).
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "CrashlyticsCore";

    private final List<String> logLines = new ArrayList<>();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(String msg) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Fabric.getLogger().e(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) "
                    + "prior to calling Crashlytics.log");
            return;
        }
        synchronized (crashlytics.logLines) {
            crashlytics.logLines.add(msg);
        }
    }

    /** The lines logged so far (stand-in only). */
    public List<String> getLogLines() {
        synchronized (logLines) {
            return Collections.unmodifiableList(new ArrayList<>(logLines));
        }
    }
}
