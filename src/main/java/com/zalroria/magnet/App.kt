/*
 * Sets up the process when the app starts, and keeps user settings in companion fields that are
 * mirrored in the default SharedPreferences. attachBaseContext runs first: it installs MultiDex
 * and configures ACRA crash reports. onCreate then puts Conscrypt in front of the security
 * providers, turns on dynamic colors, loads the saved settings and picks the night mode. Each
 * setter changes its field first and then writes the same key, so other code reads the new value
 * at once and loadConfig restores it on the next start.
 */
package com.zalroria.magnet

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.google.android.material.color.DynamicColors
import miveren.hlibs.R
import java.security.Security
import org.acra.config.httpSender
import org.acra.config.toast
import org.acra.data.StringFormat
import org.acra.ktx.initAcra
import org.acra.sender.HttpSender
import org.conscrypt.Conscrypt

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Position 1 puts Conscrypt ahead of the platform providers, so security lookups that name
        // no provider are served by Conscrypt first.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        DynamicColors.applyToActivitiesIfAvailable(this);
        // loadConfig has to run before updateDayNight, or forceLight would still hold its default
        // instead of the saved value.
        loadConfig(this)
        updateDayNight()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // ACRA is configured here instead of in onCreate, so a crash during onCreate is still
        // reported.
        initAcra {
            buildConfigClass = BuildConfig::class.java
            reportFormat = StringFormat.JSON
            toast {
                // The library's message format gets this app's name, so two different R classes
                // are used on this line.
                text = getString(R.string.an_error_when_running, getString(com.zalroria.magnet.R.string.app_name))
            }
            httpSender {
                // Reports are POSTed as compressed JSON to the API base plus "save-error".
                uri = "${API}save-error"
                httpMethod = HttpSender.Method.POST
                compress = true
                dropReportsOnTimeout = false
            }
        }
    }

    companion object {
        /**
         * The trailing slash lets endpoint paths be appended directly.
         */
        const val API = "https://notify.app.example/"
        var folderId = 1
        var tokenLogin = ""
        /**
         * Defaults here match the defaults in loadConfig, so the values before loading are the
         * same as on a fresh install.
         */
        var forceLight = false
        var pageItems = 10
        /**
         * isBTProxy and cutOutTheme are never loaded or saved in this class, so they start as
         * false in every new process.
         */
        var isBTProxy = false
        var btAddress = ""
        var buttonLocation = "Bottom Right"
        var cutOutTheme = false
        fun loadConfig(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).apply {
                // getString returns a nullable String, so the elvis operator keeps the field
                // non-null.
                tokenLogin = getString("tokenLogin", "") ?: ""
                forceLight = getBoolean("forceLight", false)
                pageItems = getInt("pageItems", 10)
                btAddress = getString("btAddress", "") ?: ""
                buttonLocation =
                    getString("buttonLocation", "Bottom Right") ?: "Bottom Right"
                folderId = getInt("folderId", 1)
            }
        }

        fun setFolder(context: Context, id: Int) {
            folderId = id
            // apply() writes asynchronously, but the field above already holds the new id.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("folderId", folderId).apply()
        }

        fun setSession(context: Context, token: String) {
            tokenLogin = token
            // An empty token removes the key instead of storing it, so loadConfig falls back to
            // its default.
            if (token == "") {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .remove("tokenLogin").apply()
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("tokenLogin", token).apply()
            }
        }

        fun setPageItems(context: Context, item: Int) {
            pageItems = item
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pageItems", item).apply()
        }

        fun setForceLight(context: Context, isLight: Boolean) {
            forceLight = isLight
            // The night mode switches at once, before the preference is written.
            updateDayNight()
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("forceLight", forceLight).apply()
        }

        // Light when forced, always dark before API 28, otherwise follow the system setting
        private fun updateDayNight() {
            when {
                forceLight -> {
                    setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> {
                    setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                else -> {
                    setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }

        fun setBTAddress(context: Context, address: String) {
            btAddress = address
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("btAddress", btAddress).apply()
        }

        fun setButtonLocation(context: Context, buttonLocation: String) {
            // The parameter hides the field, so the Companion qualifier is needed to assign it.
            Companion.buttonLocation = buttonLocation
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("buttonLocation", buttonLocation).apply()
        }
    }
}
