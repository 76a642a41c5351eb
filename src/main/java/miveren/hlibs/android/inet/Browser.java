package miveren.hlibs.android.inet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Browser {

  /**
   * Opens the url in the browser.
   */
  public static void startTab(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Opens the share sheet with the text.
   */
  public static void shareLink(Context context, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    Intent chooser = Intent.createChooser(intent, null);
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooser);
  }
}
