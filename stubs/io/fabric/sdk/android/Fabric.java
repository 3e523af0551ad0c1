// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): Fabric.with(..) keeps the
// kits it is given (Crashlytics) for Crashlytics.log(..), and getLogger() logs to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static volatile Fabric singleton;

    private static final Logger logger = new Logger() {
        @Override
        public void e(String tag, String text) {
            Log.e(tag, text);
        }
    };

    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    private Fabric(Kit... kits) {
        for (Kit kit : kits) {
            this.kits.put(kit.getClass(), kit);
        }
    }

    /** Starts the kits; the context is not needed by the stand-in kits. */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    public static <T extends Kit> T getKit(Class<T> cls) {
        Fabric fabric = singleton;
        return fabric == null ? null : cls.cast(fabric.kits.get(cls));
    }

    public static Logger getLogger() {
        return logger;
    }
}
