/*
 * Shows an HTML string passed in the "html" extra, under the title given in the "title" extra.
 * JavaScript is turned off and text is laid out in a single column.
 */
package com.zalroria.magnet.ui

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.zalroria.magnet.databinding.ActivityWebviewBinding

class WebViewActivity : AppCompatActivity() {
    private lateinit var bindingLayout: ActivityWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)
        setSupportActionBar(bindingLayout.toolbar)

        title = ""

        // A missing "html" extra gives an empty page, and a missing "title" extra sets the title
        // to null.
        val html = intent.getStringExtra("html") ?: ""
        title = intent.getStringExtra("title")

        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }

        bindingLayout.webView.settings.javaScriptEnabled = false
        bindingLayout.webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // The page is loaded as UTF-8 HTML with an empty base URL and a null history URL.
        bindingLayout.webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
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
