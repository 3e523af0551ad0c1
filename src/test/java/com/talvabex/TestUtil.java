package com.talvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs the main looper until an asynchronous reply (Volley, the server replacement) has arrived. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started start of the given service (starts of others are passed over), as Android would. */
    public static void runService(Class<? extends Service> type) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!type.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }
}
