/*
 * Wraps a context so its resources resolve against a chosen locale, for use from an activity's
 * attachBaseContext. The static wrap method sets the locale on the base context's configuration,
 * builds a configuration context from it and returns that inside this wrapper.
 */
package miveren.hlibs.android.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * <pre>
 * <b>Step 1:</b> Update Locale:
 *
 *    Locale.setDefault(HLocale.DEFAULT.locale);
 *    Configuration config = ZBaseActivity.this.getResources().getConfiguration();
 *    config.setLocale(HLocale.DEFAULT.locale);
 *    ZBaseActivity.this.createConfigurationContext(config);
 *
 * <b>Step 2:</b> Update ContextWrapper:
 *
 *    @Override
 *    protected void attachBaseContext(Context newBase) {
 *      super.attachBaseContext(ContextWrapper.wrap(newBase, HLocale.DEFAULT.locale));
 *    }
 *
 * </pre>
 */
public class ContextWrapper extends android.content.ContextWrapper {

  public ContextWrapper(Context base) {
    super(base);
  }

  @TargetApi(Build.VERSION_CODES.N)
  public static ContextWrapper wrap(Context context, Locale newLocale) {
    Context localizedContext;

    Configuration config = context.getResources().getConfiguration();

    // From API 24 a single-entry locale list is also set, both on the configuration and as the
    // process-wide default list, so newLocale becomes the only preferred locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      config.setLocale(newLocale);

      LocaleList localeList = new LocaleList(newLocale);
      LocaleList.setDefault(localeList);
      config.setLocales(localeList);

      localizedContext = context.createConfigurationContext(config);
    } else {
      config.setLocale(newLocale);
      localizedContext = context.createConfigurationContext(config);
    }

    // Calls on the returned wrapper are delegated to the localized context.
    return new ContextWrapper(localizedContext);
  }
}
