package miveren.hlibs.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import miveren.hlibs.android.Web;
import miveren.hlibs.android.inet.Browser;
import miveren.hlibs.java.A1;

/**
 * Asks an update server for the newest release of this package: it answers
 * {"versionCode", "versionName", "url"} to GET url?package=packageName.
 */
public class GetUpdate {

  private final String url;
  private String updateVersion = "";
  private String updateUrl = "";

  private GetUpdate(String url) {
    this.url = url;
  }

  public static GetUpdate Build(String url) {
    return new GetUpdate(url);
  }

  /**
   * Calls back on the main thread with (the server's versionCode is newer than the installed one,
   * the server's versionName).
   */
  public void updateCheck(Activity activity, A1<Boolean, String> callback) {
    String packageName = activity.getPackageName();
    new Web(url + "?package=" + packageName).GET(body -> {
      try {
        JSONObject json = new JSONObject(body);
        int installed = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        boolean newer = json.getInt("versionCode") > installed;
        updateVersion = json.optString("versionName");
        updateUrl = json.optString("url");
        activity.runOnUiThread(() -> callback.a(newer, updateVersion));
      } catch (JSONException | PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    });
  }

  public String getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Offers the update; its button opens the release's url in the browser.
   */
  public void show(Context context, String appName, String version) {
    new MaterialAlertDialogBuilder(context)
        .setTitle(appName)
        .setMessage("Version " + version + " is available.")
        .setPositiveButton("Update", (dialog, which) -> Browser.startTab(context, updateUrl))
        .setNegativeButton("Later", null)
        .show();
  }
}
