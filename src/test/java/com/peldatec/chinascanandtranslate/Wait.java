/*
 * Polls for a condition: each pass runs the main looper's pending tasks and then checks it,
 * sleeping 20 ms between passes so background threads can post their results, and failing the test
 * after 30 seconds.
 */
package com.peldatec.chinascanandtranslate;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background threads and network calls finish: runs the main looper until the
 * condition holds.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition gets one more check after the deadline has passed before the test
            // fails.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
