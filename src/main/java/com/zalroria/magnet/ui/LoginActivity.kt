/*
 * Signs the user in against a login server and, on success, stores the returned session through
 * App and closes with RESULT_OK. The typed credentials travel in a Basic auth header on a single
 * GET request. A non-empty reply is read as JSON, and its "data" string becomes the session. An
 * empty reply shows a failure toast instead.
 */
package com.zalroria.magnet.ui

import android.os.Bundle
import android.view.MenuItem
import com.zalroria.magnet.App
import com.zalroria.magnet.databinding.ActivityLoginBinding
import miveren.hlibs.android.Web
import miveren.hlibs.android.activity.HActivity
import miveren.hlibs.android.display.HToast
import miveren.hlibs.android.helper.Ui
import miveren.hlibs.android.json.JObject

class LoginActivity : HActivity() {
    private lateinit var bindingLayout: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)

        hideNavigationBars()

        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }

        title = ""
        bindingLayout.buttonLogin.setOnClickListener {
            // A null field counts as empty text, so a user name with no password sends "user:" as
            // the credential.
            val username: CharSequence = bindingLayout.editTextUsername.text ?: ""
            val password: CharSequence = bindingLayout.editTextPassword.text ?: ""

            Web("https://login-server.example/")
                .addHeader("api", "true")
                .addBasicAuth("$username:$password")
                .GET {
                    // An empty body is the only failure signal checked here. Any other body must
                    // be JSON carrying a "data" string.
                    if (it != "") {
                        val json = JObject(it)
                        val session = json.getString("data")
                        App.setSession(this, session)
                        Ui.r {
                            setResult(RESULT_OK)
                            finish()
                        }
                    } else {
                        HToast.Make(this, "Login failed!")
                    }
                }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            super.onOptionsItemSelected(item)
        }
        return true
    }
}
