/*
 * Edits the preferences held in App: page item count, button location, a Bluetooth address and a
 * light-mode flag. Each field is filled from App's current value when the screen opens. The mode
 * switch, the proxy switch and the logout button write to App at once. Count, location and address
 * are written only by Save, which then returns RESULT_OK and closes.
 */
package com.zalroria.magnet.ui

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.zalroria.magnet.App
import com.zalroria.magnet.R
import com.zalroria.magnet.databinding.ActivitySettingBinding

class SettingActivity : AppCompatActivity() {
    private lateinit var bindingLayout: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)

        setSupportActionBar(bindingLayout.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        title = ""

        bindingLayout.textviewItemCount.setText("${App.pageItems}")
        bindingLayout.switchForceDarkMode.isChecked = App.forceLight
        bindingLayout.switchForceDarkMode.setOnCheckedChangeListener { _, isChecked ->
            App.setForceLight(this, isChecked)
        }
        bindingLayout.buttonSave.setOnClickListener {
            // Empty or non-numeric text keeps the stored count. The dropdown offers 10, 40, 100 or
            // 500, but free typing is still accepted.
            val pageItems = bindingLayout.textviewItemCount.text.toString().toIntOrNull() ?: App.pageItems
            // Location and address are stored exactly as shown on screen, and the address may be
            // any typed text, not only a list entry.
            App.setButtonLocation(this, bindingLayout.spinnerButtonLocation.selectedItem as String)
            App.setPageItems(this, pageItems)
            App.setBTAddress(this, bindingLayout.autoCompleteBTAddress.text.toString())
            setResult(RESULT_OK)
            finish()
        }
        bindingLayout.buttonLogout.setOnClickListener {
            // Clearing the session leaves this screen open.
            App.setSession(this, "")
        }

        // Keep the content below the display cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !App.cutOutTheme) {
            // Top padding is 2 plus the height of the top cutout rectangle in pixels; for example,
            // an 80 px cutout gives 82, and no top cutout gives 2.
            bindingLayout.layoutMain.setPadding(
                0, 2 + (windowManager.defaultDisplay.cutout?.boundingRectTop?.height()
                    ?: 0), 0, 0
            )
        }

        val values = arrayOf("10", "40", "100", "500")
        bindingLayout.textviewItemCount.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, values))

        // The list starts with an empty entry, then holds one "name-address" entry per bonded
        // device; with no Bluetooth adapter only the empty entry remains.
        var devices = arrayListOf<String>("")
        val bondedDevices = BluetoothAdapter.getDefaultAdapter()?.bondedDevices
        bondedDevices?.forEach {
            devices.add("${it.name}-${it.address}")
        }

        bindingLayout.autoCompleteBTAddress.setText(App.btAddress)
        bindingLayout.autoCompleteBTAddress.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, devices.toTypedArray()))
        // The proxy switch is usable only when an address is already stored. Turning it off clears
        // that address at once, though Save later writes the address field's text again.
        bindingLayout.switchUseBTProxy.isEnabled = App.btAddress.length > 0
        bindingLayout.switchUseBTProxy.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                App.setBTAddress(this, "")
            }
        }

        ArrayAdapter.createFromResource(this, R.array.button_location_array, android.R.layout.simple_spinner_item)
            .also { adapter ->
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                bindingLayout.spinnerButtonLocation.adapter = adapter
                // Preselects the entry whose text equals the stored location.
                bindingLayout.spinnerButtonLocation.setSelection(adapter.getPosition(App.buttonLocation))
            }
    }

    /**
     * Home closes the screen; other items go to super, and true is returned either way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            super.onOptionsItemSelected(item)
        }
        return true
    }
}
