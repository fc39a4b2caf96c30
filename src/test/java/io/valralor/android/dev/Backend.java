package io.valralor.android.dev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Test helper: starts the backend stand-in and waits on the main looper for Volley's answers.
 */
public class Backend {

  public static void start() {
    backend.BackendStub.start();
  }

  /** Runs the main looper for half a second, so that answers on their way arrive. */
  public static void settle() throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("timed out");
  }
}
