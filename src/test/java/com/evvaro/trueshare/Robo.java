package com.evvaro.trueshare;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.StandInBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in backend and waiting for the app's network answers on the main looper. */
public final class Robo {
    private Robo() {
    }

    /** Starts (once) the stand-in backend, forgets earlier answers and requests. */
    public static StandInBackend backend() {
        StandInBackend backend = StandInBackend.start();
        backend.reset();
        return backend;
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the stand-in has seen a request to this path. */
    public static void awaitRequest(StandInBackend backend, String path) {
        await(() -> backend.lastQuery(path) != null);
    }
}
