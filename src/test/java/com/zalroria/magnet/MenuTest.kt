/*
 * Drives the toolbar menu of a signed-in MainActivity under Robolectric against the stub servers
 * and checks what each action leaves behind. The actions covered are notification settings saved
 * per push token and switched off together, filter words deciding what folder 9 shows, settings
 * written to preferences and read back by App.loadConfig, the proxy switch and logout clearing
 * stored values, and the update check. Every test begins in setUp, which starts the stubs, puts
 * App.isBTProxy back to false and grants the Bluetooth permissions. Dialog steps pick up the
 * newest dialog through ShadowDialog, so each must read it right after the tap that opened it.
 */
package com.zalroria.magnet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.zalroria.magnet.ui.SettingActivity
import miveren.hlibs.android.update.GetUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ProxyDevice
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started first, since every activity these tests build waits on answers from the stub
        // servers.
        Stubs.start()
        // App.isBTProxy is held on App rather than on an activity, so it is cleared here to begin
        // every test with no proxy link.
        App.isBTProxy = false
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }


    /**
     * Throws rather than giving null when no dialog has been shown or the newest one is not an
     * androidx AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the plain message of a message dialog; the !! fails on a dialog that has no
     * android.R.id.message view.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun openNotificationSettings(main: Activity): AlertDialog {
        tapMenu(main, R.id.action_notification_settings)
        val dialog = latestDialog()
        // The dialog shows a progress bar while it loads; once that is GONE the switches hold what
        // the server returned for this token.
        assertTrue(Stubs.idleUntil { dialog.findViewById<View>(R.id.progress_bar)!!.visibility == View.GONE })
        return dialog
    }

    @Test
    fun notificationSettingsAreLoadedSavedAndDisabledForThePushToken() {
        // Without the push app the same menu action only shows the "No push service installed!"
        // message, as the next test checks.
        Stubs.installPushApp()
        val main = signedIn(app)
        var dialog = openNotificationSettings(main)
        assertFalse(dialog.findViewById<MaterialSwitch>(R.id.switch_news)!!.isChecked)
        dialog.findViewById<MaterialSwitch>(R.id.switch_news)!!.isChecked = true
        // The positive button saves; StubServer keeps the sent value under its token field, and
        // get-configs later returns it for that token.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The condition is never true, so this lets the whole 1000 span pass for the save to
        // finish; its result is not checked.
        Stubs.idleUntil(1000) { false }

        // Reopening reads back from the server: news is on from the save, while call stays off.
        dialog = openNotificationSettings(main)
        assertTrue(dialog.findViewById<MaterialSwitch>(R.id.switch_news)!!.isChecked)
        assertFalse(dialog.findViewById<MaterialSwitch>(R.id.switch_call)!!.isChecked)
        // The neutral button asks the server to disable notifications; StubServer sets every key
        // but token to false in every stored config, and the app then shows a new dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // The wait ends once a different dialog is the latest, the message dialog checked next.
        assertTrue(Stubs.idleUntil { latestDialog() != dialog })
        assertEquals("All push device notify is disabled!", message(latestDialog()))

        dialog = openNotificationSettings(main)
        assertFalse(dialog.findViewById<MaterialSwitch>(R.id.switch_news)!!.isChecked)
    }

    @Test
    fun notificationSettingsWithoutThePushAppSaySo() {
        val main = signedIn(app)
        tapMenu(main, R.id.action_notification_settings)
        assertEquals("No push service installed!", message(latestDialog()))
    }

    @Test
    fun filtersChooseWhatTheFilteredFolderHolds() {
        val main = signedIn(app)
        // Folder 9 is StubServer's CAT_FILTERED folder, which holds any item whose title or text
        // contains a filter word; with no words set it matches nothing, hence 0-9.
        tapMenu(main, R.id.action_cat_9)
        assertTrue(Stubs.idleUntil { title(main) == "0-9" })
        // "sale;tin" is sent as two words, which the server splits on ';', trims and lower-cases,
        // and three seeded items match; the empty text then clears the words and the folder is
        // empty again.
        for ((text, expected) in listOf("sale;tin" to "3-9", "" to "0-9")) {
            tapMenu(main, R.id.action_filters)
            val dialog = latestDialog()
            // Walks the dialog's views depth first and returns the first EditText, so the field is
            // found without an id.
            fun edit(v: View): EditText? = v as? EditText
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(dialog.window!!.decorView)!!.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(Stubs.idleUntil { title(main) == expected })
        }
    }

    @Test
    fun settingsAreStoredAndTheListReloads() {
        // Bonds the stub device, so the address list on the settings screen can offer it.
        ProxyDevice.install()
        val main = signedIn(app)
        tapMenu(main, R.id.action_settings)
        // Robolectric records the started activity instead of launching it, so SettingActivity is
        // built here from the recorded intent.
        val request = shadowOf(main).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingActivity::class.java, request.intent).setup().get()
        settings.findViewById<AutoCompleteTextView>(R.id.textviewItemCount).setText("1")
        // Checking switchForceDarkMode leaves the default night mode at MODE_NIGHT_NO at once;
        // after the save App.forceLight reads true.
        settings.findViewById<MaterialSwitch>(R.id.switchForceDarkMode).isChecked = true
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Position 1 of the button location spinner is what gets stored as "Middle Left", checked
        // further down.
        settings.findViewById<Spinner>(R.id.spinner_button_location).setSelection(1)
        val devices = settings.findViewById<AutoCompleteTextView>(R.id.autoCompleteBTAddress)
        // Entry 1 of the address list is the bonded device, written as name-address.
        assertEquals("${ProxyDevice.NAME}-${ProxyDevice.ADDRESS}", devices.adapter.getItem(1))
        devices.setText(devices.adapter.getItem(1).toString())
        settings.findViewById<View>(R.id.buttonSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        // Handing RESULT_OK back to main makes it reload the list with the new count of one item
        // per page.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Stubs.idleUntil { list.adapter!!.itemCount == 1 })
        // loadConfig rereads the stored preferences into App's fields, so the checks below see the
        // saved values.
        App.loadConfig(app)
        assertEquals(1, App.pageItems)
        assertTrue(App.forceLight)
        assertEquals("${ProxyDevice.NAME}-${ProxyDevice.ADDRESS}", App.btAddress)
        // Cleared so the MainActivity built below does not link through the bonded device, which a
        // stored address makes it do, as ProxyTest shows.
        App.setBTAddress(app, "")
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Saving with an empty item count keeps the stored count at 1, as the next check shows.
        again.findViewById<AutoCompleteTextView>(R.id.textviewItemCount).setText("")
        again.findViewById<View>(R.id.buttonSave).performClick()
        App.loadConfig(app)
        assertEquals(1, App.pageItems)
        assertEquals("Middle Left", App.buttonLocation)
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fab = next.findViewById<View>(R.id.fab_delete).layoutParams as FrameLayout.LayoutParams
        // "Middle Left" places the delete button at LEFT or CENTER within its FrameLayout.
        assertEquals(Gravity.LEFT or Gravity.CENTER, fab.gravity)
    }

    @Test
    fun proxySwitchOffClearsTheAddressAndLogoutClearsTheSession() {
        // With a session and an address stored before the screen is built, the proxy switch comes
        // up enabled.
        App.setSession(app, "session")
        App.setBTAddress(app, "${ProxyDevice.NAME}-${ProxyDevice.ADDRESS}")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val proxy = settings.findViewById<MaterialSwitch>(R.id.switchUseBTProxy)
        assertTrue(proxy.isEnabled)
        proxy.isChecked = true
        // Switching off after on writes an empty btAddress into the preferences rather than
        // removing the key.
        proxy.isChecked = false
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("btAddress", null))
        // Logout removes tokenLogin from the preferences and empties App.tokenLogin.
        settings.findViewById<View>(R.id.buttonLogout).performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("tokenLogin"))
        assertEquals("", App.tokenLogin)
    }

    /**
     * Depth-first search for the first TextView whose text contains the given text; null when none
     * does.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.contains(text) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aNewerReleaseShowsASnackbarWhoseActionOffersTheUpdate() {
        val main = signedIn(app)
        val root = main.window.decorView
        // The snackbar shows the version of the release the update server sends from
        // stubs/release.json; the wait ends when that text appears.
        assertTrue(Stubs.idleUntil { find(root, "(1.1.165)") != null })
        // The snackbar action is found by its label text and tapped; the dialog it opens has a
        // positive button that starts an ACTION_VIEW of the release's apk url.
        find(root, "Cập nhật")!!.performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Stubs.idleUntil { shadowOf(app).peekNextStartedActivity() != null })
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://updates.example/magnet-1.1.165.apk", intent.dataString)
    }

    @Test
    fun aReleaseNotNewerThanTheInstalledOneIsNoUpdate() {
        // With the installed versionCode set to 165, the release named 1.1.165 is not newer, so
        // updateCheck calls back with false and that name.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 165
        // A bare Activity is enough to host updateCheck here.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var answer: Pair<Boolean, String>? = null
        GetUpdate.Build("https://updates.example/").updateCheck(activity) { newer, name -> answer = newer to name }
        assertTrue(Stubs.idleUntil { answer != null })
        assertEquals(false to "1.1.165", answer)
    }
}
