package miveren.hlibs.android.helper;

import android.os.Handler;
import android.os.Looper;

public class Ui {

  private static Handler handler;

  /**
   * Runs the runnable on the main thread, from any thread.
   */
  public static void r(Runnable runnable) {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    handler.post(runnable);
  }
}
