/*
 * Helpers the Robolectric tests share: build a signed-in MainActivity and wait for its list, read
 * the toolbar title the tests poll, and fire a toolbar menu item by id.
 */
package com.zalroria.magnet

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import stubs.Stubs

/** MainActivity of a user signed in with the stubs' user, its list of folder 1 loaded. */
fun signedIn(app: Application): MainActivity {
    App.setSession(app, Stubs.session())
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The title 4-1 marks folder 1's list as loaded; the assert fails if it never shows.
    assertTrue(Stubs.idleUntil { title(main) == "4-1" })
    return main
}

fun title(main: Activity) = main.findViewById<TextView>(R.id.toolbar_title).text.toString()

fun tapMenu(main: Activity, id: Int) =
    main.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
