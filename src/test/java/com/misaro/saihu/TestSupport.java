package com.misaro.saihu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import saihu.backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in fresh from its seed, and running the main
 * looper until a screen shows what it waits for.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void freshBackend() {
        BackendServer.startOnce();
        BackendServer.reset();
    }

    /** Runs the main looper, its clock going on as time passes, until the condition holds (five seconds at most). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
