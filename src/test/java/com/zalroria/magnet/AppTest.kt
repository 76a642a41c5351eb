package com.zalroria.magnet

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import miveren.hlibs.android.Web
import miveren.hlibs.android.helper.ContextWrapper
import org.acra.ACRA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Stubs
import java.security.Security
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun startPutsConscryptFirstLoadsTheStoredSettingsAndShowsTheMainScreen() {
        Stubs.start()
        assertTrue(ACRA.isInitialised)
        Security.removeProvider("Conscrypt")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("forceLight", true).putInt("pageItems", 40).putString("tokenLogin", "stored").commit()
        app.onCreate()
        assertEquals("Conscrypt", Security.getProviders()[0].name)
        assertEquals(40, App.pageItems)
        assertEquals("stored", App.tokenLogin)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.findViewById<RecyclerView>(R.id.recyclerView).adapter)
    }

    @Test
    fun settingsFallBackToTheirDefaultsAndAnEmptySessionRemovesTheToken() {
        App.setSession(app, "session")
        App.loadConfig(app)
        assertEquals("session", App.tokenLogin)
        App.setSession(app, "")
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("tokenLogin"))
        App.loadConfig(app)
        assertEquals("", App.tokenLogin)
        assertEquals(false, App.forceLight)
        assertEquals(10, App.pageItems)
        assertEquals("", App.btAddress)
        assertEquals(1, App.folderId)
        assertEquals("Bottom Right", App.buttonLocation)
    }

    @Test
    fun webCallsBackOnlyOnA2xxAnswer() {
        Stubs.start()
        val answers = mutableListOf<String>()
        Web("https://notify.example/?range=1&folder=1").addTokenAuth("no-session").GET { answers.add("401: $it") }
        Web("https://notify.example/?range=1&folder=1").addTokenAuth(Stubs.session()).GET { answers.add(it) }
        assertTrue(Stubs.idleUntil { answers.isNotEmpty() })
        Thread.sleep(500)
        assertEquals(1, answers.size)
        assertTrue(answers[0].contains("\"totals\":4"))
    }

    @Test
    fun contextWrapperResolvesInTheGivenLocale() {
        val wrapped = ContextWrapper.wrap(app, Locale("vi", "VN"))
        assertEquals(Locale("vi", "VN"), wrapped.resources.configuration.locales[0])
        assertEquals("Magnet", wrapped.getString(R.string.app_name))
    }
}
