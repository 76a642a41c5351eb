package miveren.hlibs.android.display;

import android.content.Context;
import android.widget.Toast;

import miveren.hlibs.android.helper.Ui;

public class HToast {

  /**
   * Shows a short toast; it may be called off the main thread.
   */
  public static void Make(Context context, String text) {
    Ui.r(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
  }
}
