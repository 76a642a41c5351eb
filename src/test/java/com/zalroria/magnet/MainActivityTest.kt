package com.zalroria.magnet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.zalroria.magnet.ui.LoginActivity
import com.zalroria.magnet.ui.WebViewActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Stubs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stubs.start()
        App.isBTProxy = false
    }


    private fun card(main: Activity, position: Int): View =
        (main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(position) as FrameLayout).getChildAt(0)

    @Test
    fun signInFailsOnAWrongPasswordThenStoresTheSessionAndLoadsTheList() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        val user = JSONObject(File("stubs/user.json").readText())
        login.findViewById<EditText>(R.id.editTextUsername).setText(user.getString("user"))
        login.findViewById<EditText>(R.id.editTextPassword).setText("wrong")
        login.findViewById<View>(R.id.buttonLogin).performClick()
        assertTrue(Stubs.idleUntil { ShadowToast.getTextOfLatestToast() == "Login failed!" })
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.editTextPassword).setText(user.getString("password"))
        login.findViewById<View>(R.id.buttonLogin).performClick()
        assertTrue(Stubs.idleUntil { login.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(App.tokenLogin, PreferenceManager.getDefaultSharedPreferences(app).getString("tokenLogin", ""))
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(Stubs.idleUntil { title(main) == "4-1" })
    }

    @Test
    fun listShowsTheTitledItemsAsCards() {
        val main = signedIn(app)
        // four items in folder 1, one of them without a title
        assertEquals(3, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val first = card(main, 0)
        assertEquals("New listing", first.findViewById<TextView>(R.id.textView).text.toString())
        assertEquals("A bike for sale near you.", first.findViewById<TextView>(R.id.textView1).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.footerView).text.endsWith(" - chotot-chotot"))
        assertNotNull(card(main, 1).findViewById<ImageView>(R.id.iconView).drawable)
    }

    @Test
    fun longTextIsCutAt2500Characters() {
        val main = signedIn(app)
        val item = JSONObject().put("id", "1").put("title", "Long").put("text", "y".repeat(2600))
            .put("app", "email").put("icon", "").put("receiverTime", "1765000000000")
        main.displayItems(JSONObject().put("data", JSONArray().put(item)).put("totals", 1).toString())
        assertTrue(Stubs.idleUntil { title(main) == "1-1" })
        assertEquals("y".repeat(2500) + "...", card(main, 0).findViewById<TextView>(R.id.textView1).text.toString())
    }

    @Test
    fun tapOnACardOpensItsTargetInTheBrowser() {
        val main = signedIn(app)
        card(main, 0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://market.example/bike", intent.dataString)
    }

    private fun pickFromItemMenu(main: Activity, position: Int, title: String): List<String> {
        card(main, position).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val items = dialog.listView.adapter
        val titles = (0 until items.count).map { items.getItem(it).toString() }
        shadowOf(dialog).clickOnItem(titles.indexOf(title))
        return titles
    }

    @Test
    fun itemMenuViewsCopiesAndShares() {
        val main = signedIn(app)
        val titles = pickFromItemMenu(main, 1, "View")
        assertEquals(listOf("Open", "View", "View Image", "Copy title", "Copy text", "Share", "Share Link"), titles)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, view.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, view).setup().get()
        assertEquals("Tin tuc buoi sang", web.supportActionBar!!.title)
        assertEquals("<h1>Morning</h1><p>News digest</p>",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data)

        pickFromItemMenu(main, 1, "Copy title")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Tin tuc buoi sang", clipboard.primaryClip!!.getItemAt(0).text.toString())

        pickFromItemMenu(main, 1, "Share")
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        @Suppress("DEPRECATION")
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Morning news digest.\nhttps://news.example/morning", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun deleteButtonDeletesTheLoadedIdsAndItsLongPressEmptiesTheFolder() {
        val main = signedIn(app)
        main.findViewById<View>(R.id.fab_delete).performClick()
        // the untitled item's id is deleted with the shown ones
        assertTrue(Stubs.idleUntil { title(main) == "0-1" })

        tapMenu(main, R.id.action_cat_2)
        assertTrue(Stubs.idleUntil { title(main) == "2-5" })
        main.findViewById<View>(R.id.fab_delete).performLongClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Stubs.idleUntil { title(main) == "0-5" })
    }

    @Test
    fun reloadIsDisabledAndDimmedUntilTheListComesBack() {
        val main = signedIn(app)
        val reload = main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_reload)
        tapMenu(main, R.id.action_reload)
        assertFalse(reload.isEnabled)
        assertEquals(100, reload.icon!!.alpha)
        assertTrue(Stubs.idleUntil { reload.isEnabled })
        assertEquals(255, reload.icon!!.alpha)
    }

    @Test
    fun folderEntriesStoreTheirFolderAndLoadIt() {
        val main = signedIn(app)
        tapMenu(main, R.id.action_cat_saved)
        assertTrue(Stubs.idleUntil { title(main) == "1-2" })
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("folderId", 0))

        val folders = mapOf(
            R.id.action_cat_1 to 1, R.id.action_cat_2 to 5, R.id.action_cat_3 to 6, R.id.action_cat_4 to 7,
            R.id.action_cat_5 to 8, R.id.action_cat_8 to 8, R.id.action_cat_9 to 9, R.id.action_cat_all to 3,
            R.id.action_cat_spam to 4, R.id.action_cat_reel to 21
        )
        folders.forEach { (item, folder) ->
            tapMenu(main, item)
            assertEquals(folder, App.folderId)
        }
    }
}
