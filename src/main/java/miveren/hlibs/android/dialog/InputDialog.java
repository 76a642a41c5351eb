package miveren.hlibs.android.dialog;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import miveren.hlibs.java.A;

public class InputDialog {

  /**
   * Asks a yes/no question; onYes runs when Yes is tapped.
   */
  public static void Confirm(Context context, String title, String message, Runnable onYes) {
    new MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Yes", (dialog, which) -> onYes.run())
        .setNegativeButton("No", null)
        .show();
  }

  public static void Show(Context context, String title, String message) {
    new MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK", null)
        .show();
  }

  /**
   * Asks for a text, starting from text; callback gets what was typed when OK is tapped.
   */
  public static void Input(Context context, String title, String text, A<String> callback) {
    EditText input = new EditText(context);
    input.setText(text);
    new MaterialAlertDialogBuilder(context)
        .setTitle(title)
        .setView(input)
        .setPositiveButton("OK", (dialog, which) -> callback.a(input.getText().toString()))
        .setNegativeButton("Cancel", null)
        .show();
  }
}
