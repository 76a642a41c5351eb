/*
 * Shows a list of notification items fetched from a server and lets the user open, copy, share,
 * delete and filter them. Every load goes through loadPage, which picks a route: when
 * App.isBTProxy is set the request goes over a Bluetooth RFCOMM link through btProxy, otherwise it
 * goes straight over HTTP with the login token. Both routes hand the response to displayItems,
 * which refills the adapter dataset and rebuilds allIds. cleanPage later sends that id list so
 * that exactly the items last loaded are deleted. btConnect opens the socket, sets the proxy flag
 * and builds btProxy; disConnect clears the flag. The row that was long-pressed is kept in
 * selectedContextData for the context menu handlers.
 */
package com.zalroria.magnet

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.zalroria.magnet.databinding.ActivityMainBinding
import com.zalroria.magnet.ui.LoginActivity
import com.zalroria.magnet.ui.SettingActivity
import com.zalroria.magnet.ui.WebViewActivity
import miveren.hlibs.android.Web
import miveren.hlibs.android.activity.HMainActivity
import miveren.hlibs.android.dialog.InputDialog
import miveren.hlibs.android.display.HToast
import miveren.hlibs.android.helper.Ui
import miveren.hlibs.android.inet.Browser
import miveren.hlibs.android.json.JObject
import miveren.hlibs.android.list.LazyCardViewAdapter
import miveren.hlibs.android.update.GetUpdate
import miveren.hlibs.java.JSON
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import org.json.JSONObject

/**
 * Implements the context menu listener so each list row can register this activity through
 * setOnCreateContextMenuListener in the binder below.
 */
class MainActivity : HMainActivity(), View.OnCreateContextMenuListener {
    private lateinit var bindingLayout: ActivityMainBinding
    private var mActionDelete: MenuItem? = null

    /**
     * Holds the reload menu item only after it has been tapped once. Until then it stays null, and
     * the safe call in displayItems skips re-enabling it.
     */
    private var mActionReload: MenuItem? = null
    private lateinit var listAdapter: LazyCardViewAdapter<JSONObject>
    /**
     * Guards cleanPage against a second delete while one is pending. cleanPage sets it to true and
     * displayItems sets it back to false when a fresh result arrives.
     */
    var isHideButton = false
    /**
     * Set by the row's long-click listener before the context menu is built. onCreateContextMenu
     * and onContextItemSelected read it with !!, so they rely on that order.
     */
    private var selectedContextData: JSONObject? = null

    lateinit var btAdapter: BluetoothAdapter
    private var device: BluetoothDevice? = null
    /**
     * The socket and both streams are assigned only inside btConnect's thread after a successful
     * connect. disConnect touches them inside a try, so calling it before they are set throws
     * UninitializedPropertyAccessException, which is swallowed there.
     */
    lateinit var btSocket: BluetoothSocket
    lateinit var mConnectedOutputStream: OutputStream
    lateinit var mConnectedInputStream: InputStream
    lateinit var btProxy: BTProxy

    companion object {
        /**
         * Service record UUID used when the RFCOMM socket to the bonded device is created.
         */
        private val PROXY_UUID = UUID.fromString("9b93fea6-1c6b-11ed-861d-0242ac120002")

        /**
         * Folder numbers handed to App.setFolder from the options menu before a reload.
         */
        const val CAT_ALL = 3
        const val CAT_SAVED = 2
        const val CAT_SPAM = 4
        const val CAT_FILTERED = 9
        const val CAT_OTHERS = 8
        const val CAT_REEL = 21

        /**
         * CHOTOT's type is the JSON key for the chotot switch both when configs are read and when
         * they are saved, so both paths stay in step through this one value.
         */
        enum class NOTIFICATION_TYPE(val type: String) {
            CHOTOT("14")
        }
    }

    /**
     * Comma-joined ids of the last loaded page. For example, items with ids 7, 9 and 12 give
     * "7,9,12". cleanPage sends this string as the ids parameter.
     */
    private var allIds = ""
    /**
     * Bitmaps fetched over the Bluetooth proxy, keyed by image URL. A key mapped to null marks a
     * fetch that is still in progress. The binder shows that null bitmap, an empty image, instead
     * of the broken-image placeholder it uses for URLs never requested.
     */
    private var imageHolders= mutableMapOf<String,Bitmap?>()

    lateinit var loginLauncher: ActivityResultLauncher<Intent>
    lateinit var settingLauncher: ActivityResultLauncher<Intent>

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, and
     * registering in the initializer meets that. Each launcher reloads the list only when the
     * launched screen returns RESULT_OK.
     */
    init {
        loginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                loadPage()
            }

        }
        settingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                loadPage()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The grant callback is empty, so nothing here waits for the user's answer. The Bluetooth
        // connect attempt later in onCreate can run before the permissions are granted.
        setPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT)) {

        }
        bindingLayout = ActivityMainBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)

        title = ""
        setSupportActionBar(bindingLayout.toolbar)

        bindingLayout.recyclerView.invalidate()
        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }

        // A tap deletes only the items currently shown, through cleanPage. A long press asks first
        // and then deletes the whole folder. Both reset the scroll position first.
        bindingLayout.fabDelete.setOnClickListener {
            resetScroll()
            cleanPage()

        }

        bindingLayout.fabDelete.setOnLongClickListener {
            resetScroll()
            cleanAllData()
            true
        }


        // Moves the delete button to the vertical middle of the left or right edge. Any other
        // value keeps the gravity set in the layout. The side margin is 3 * 4 = 12 raw pixels, not
        // dp.
        if (App.buttonLocation == "Middle Left") {
            (bindingLayout.fabDelete.layoutParams as FrameLayout.LayoutParams).let {
                it.gravity = Gravity.LEFT or Gravity.CENTER
                it.setMargins( 3 * 4, 0, 0, 0)
                bindingLayout.fabDelete.layoutParams = it
            }
        } else if (App.buttonLocation == "Middle Right") {
            (bindingLayout.fabDelete.layoutParams as FrameLayout.LayoutParams).let {
                it.gravity = Gravity.RIGHT or Gravity.CENTER
                it.setMargins(0, 0, 3 * 4, 0)
                bindingLayout.fabDelete.layoutParams = it }
        }

        // The first block hides the delete button, the status bar and the app bar, and the second
        // block shows all three again.
        bindingLayout.recyclerView.bindScroll({
            bindingLayout.fabDelete.hide()
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
            bindingLayout.appBar.hideView()
        }) {
            bindingLayout.fabDelete.show()
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
            bindingLayout.appBar.showView()
        }
        // Binds one row. It sets margins by position, then the click handlers, title and text, the
        // icon, the image and the footer. The first row gets a top margin of 32dp and the last row
        // a bottom margin of 64dp; at density 2.0 these are 64 and 128 pixels. Middle rows get no
        // margin. A null position counts as neither first nor last. When there is a single row,
        // position 0 matches first, so only the top margin is applied.
        listAdapter = LazyCardViewAdapter(R.layout.item_view) { view: View, position: Int?, item: JSONObject ->
            if (position==null || position != 0) {

                if (position==null || position != listAdapter.mDataset.size-1) {
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(0,0,0,0)
                    view.layoutParams = layoutParams
                }else{

                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(0,0,0,(64* resources.displayMetrics.density).toInt())
                    view.layoutParams = layoutParams
                }
            } else {
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )


                layoutParams.setMargins(0,(32* resources.displayMetrics.density).toInt(),0,0)
                view.layoutParams = layoutParams
            }
            // Tags let the shared listeners recover the row's JSON from the clicked view instead
            // of capturing it.
            view.tag = item
            (view.findViewById(R.id.titleView) as CardView).let {
                it.tag = item
                it.setOnClickListener {v->
                    val item: JSONObject = v.tag as JSONObject
                    // Opens the item's "target" URL. getString throws JSONException when the key
                    // is missing.
                    Browser.startTab(this,item.getString("target"))
                }
            }
            view.setOnCreateContextMenuListener(this)
            // Returns false so the long press is not consumed and the context menu registered
            // above still opens afterwards.
            view.setOnLongClickListener {
                v: View ->
                selectedContextData = (v.tag as JSONObject)

                false
            }
            // In proxy mode, tapping the row outside the card fetches its image over the Bluetooth
            // link. The URL is first mapped to null to mark the fetch as pending. The callback
            // then stores the bitmap and sets it on this row's image view.
            if (App.isBTProxy)
                view.setOnClickListener {
                        it:View->
                    val url = (it.tag as JSONObject).getString("image")
                    imageHolders[url]=null
                    btProxy.set(url).IMAGE { _url, _bitmap -> imageHolders[_url]=_bitmap; Ui.r { it.findViewById<ImageView>(R.id.imageView).setImageBitmap(_bitmap) } }
                }

            (view.findViewById(R.id.textView) as TextView).let {
                var title = item.optString("title")
                if (title==null)
                    title=""
                it.text = title
            }
            var text = item.optString("text")
            if (text==null)
                text=""

            (view.findViewById(R.id.textView1) as TextView).let {
                // Long bodies are cut to their first 2500 characters plus "...". For example, a
                // 3000-character text shows 2503 characters.
                if (text.length>2500){
                    text=text.substring(0,2500)
                    text+="..."
                }
                it.text = text
            }


            // When "icon" is non-empty, only the two chotot app names get the campaign drawable
            // and every other app gets a blank icon. Otherwise the drawable is chosen from the
            // "app" value. Both keys must be present, because getString throws JSONException
            // otherwise.
            if (item.getString("icon")!="")  {
                if (item.getString("app")=="com.vn.chotot") {
                    view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_campaign)
                }
                else if (item.getString("app")=="chotot"){
                    view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_campaign)
                } else{
                    view.findViewById<ImageView>(R.id.iconView).setImageBitmap(null)
                }
            } else if (item.getString("app")=="email") {
                view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_email_24)
            }else if (item.getString("app")=="rss") {
                view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_rss_feed)
            } else if (item.getString("app")=="tinhte") {
                view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_tinhte)
            } else if (item.getString("app")=="chotot") {
                view.findViewById<ImageView>(R.id.iconView).setImageResource(R.drawable.ic_baseline_campaign)
            } else {
                view.findViewById<ImageView>(R.id.iconView).setImageBitmap(null)
            }

            // Unless "smallIcon" is true, the image fills the large image view. With "smallIcon"
            // true, the image loads into the icon slot, replacing the icon chosen above, and the
            // large view is cleared. A missing or empty "image" clears the large view.
            if (item.has("image") ) {
                if (item.getString("image") != "") {
                    // This is false only when "smallIcon" exists and is true. A missing key counts
                    // as false, so the large image is shown.
                    val isEnableImageShow = (item.has("smallIcon") && item.getBoolean("smallIcon")) == false
                    view.findViewById<ImageView>(R.id.imageView).let {
                        if (isEnableImageShow) {
                            // In proxy mode Glide is not used here. Only bitmaps already held in
                            // imageHolders are shown, and everything else gets the broken-image
                            // placeholder until the row is tapped.
                            if (App.isBTProxy){
                                if (imageHolders.containsKey(item.getString("image")))
                                    it.setImageBitmap(imageHolders[item.getString("image")]) else    it.setImageResource(R.drawable.ic_baseline_broken_image_24)
                            } else
                            Glide.with(this).load(Uri.parse(item.getString("image")))
                                .override(view.width)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(it)
                        }
                        else {
                            Glide.with(this).load(Uri.parse(item.getString("image")))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(view.findViewById<ImageView>(R.id.iconView))

                            it.setImageBitmap(null)
                        }
                    }
                }
                else{
                    view.findViewById<ImageView>(R.id.imageView).let {
                        it.setImageBitmap(null)
                    }
                }
            }
            else{
                view.findViewById<ImageView>(R.id.imageView).let {
                    it.setImageBitmap(null)
                }
            }

            // "receiverTime" must be a string of epoch milliseconds. The day check compares both
            // dates formatted as dd/MM/yyyy in the device time zone. A message from today at 14:05
            // from the email app reads "14:05 Today - email", followed by " - " and the source
            // when one is set. Other days use the HH:mm dd/MM pattern, and the source is joined
            // with a bare "-".
            var time = item.getString("receiverTime").toLong()
            val date = Date(time)
            if (SimpleDateFormat("dd/MM/yyyy").format(Date()) == SimpleDateFormat("dd/MM/yyyy").format(date)) {
                var headerTime =SimpleDateFormat("HH:mm").format(date) + " Today"+ " - "+item.getString("app")

                view.findViewById<TextView>(R.id.footerView).text =
                    headerTime + if (item.optString("source")!="") " - "+item.getString("source") else ""
            } else {
                var headerTime =SimpleDateFormat("HH:mm dd/MM").format(date) + if (item.optString("app")!="") " - " +item.getString("app") else ""
                view.findViewById<TextView>(R.id.footerView).text =
                    headerTime + if (item.optString("source")!="") "-"+item.getString("source") else ""
            }
        }
        bindingLayout.recyclerView.adapter = listAdapter
        // Opens the login screen when no token is stored. The rest of onCreate keeps running while
        // it is up, and the launcher reloads the list after a successful login.
        if (App.tokenLogin=="")
        loginLauncher.launch(Intent(this,LoginActivity::class.java))
        // With a stored address, the first load waits for the Bluetooth connection. It then runs
        // from the battery callback, or after a failed connect, not from here.
        if (App.btAddress!=""){
            bindingLayout.statusBar.visibility = View.VISIBLE
            btConnect()
        }
        else loadPage()

        // Runs on every creation of the activity, independent of the login and Bluetooth steps
        // above.
        checkUpdate()


    }

    /**
     * After the user confirms, sends delete-folder for the current folder with the token and api
     * header. It then reloads the list whatever the response body is.
     */
    private fun cleanAllData() {
        InputDialog.Confirm(this, "Clean all data?", "Do you want delete all data?")
        {
            Web("https://notify.example/?cmd=delete-folder&folder=${App.folderId}").addTokenAuth(App.tokenLogin).addHeader("api","true").GET { string ->

                Ui.r {
                    loadPage()
                }
            };
        }

    }

    /**
     * When the server reports a newer version, shows a snackbar that stays until dismissed, with
     * the app name and the new version. Tapping the snackbar only dismisses it, while its action
     * opens the update dialog.
     */
    private fun checkUpdate() {
        val update = GetUpdate.Build("https://updates.example/")
        update.updateCheck(this) { isNewer, serverVer ->
            if (isNewer) {
                  Snackbar.make(
                        bindingLayout.root,
                        "Bản cập nhật mới ${getString(
                            R.string.app_name
                        )}(${update.getUpdateVersion()})",
                        Snackbar.LENGTH_INDEFINITE
                    ).also { snackbar ->
                        snackbar.view.setOnClickListener {
                            snackbar.dismiss()
                        }
                        snackbar.setAction("Cập nhật") {
                            update.show(
                                this,
                                getString(R.string.app_name),
                                update.getUpdateVersion()
                            )
                        }
                    }.show()
            }
        }
    }

    /**
     * Deletes only the ids from the last load. allIds is not reset here, so it changes only when
     * the reload reaches displayItems. With no items loaded, the ids parameter is sent empty.
     */
    fun cleanPage() {
        if (isHideButton) return
        // Drops proxy bitmaps along with the items they were fetched for.
        imageHolders.clear()
        isHideButton = true
        bindingLayout.fabDelete.visibility = View.GONE
        if (App.isBTProxy)
            // Returning the proxy call ends the function, so the HTTP request below is not also
            // sent. The proxy request adds no token here because btProxy was given the token in
            // btConnect.
            return btProxy.set("https://notify.example/?cmd=delete-all&folder=${App.folderId}&ids=${allIds}").GET { Ui.r {
                loadPage()

            } }
        Web("https://notify.example/?cmd=delete-all&folder=${App.folderId}&ids=${allIds}").addTokenAuth(App.tokenLogin).addHeader("api","true").GET { string ->
            Ui.r {
                loadPage()
            }
        }
    }

    /**
     * Requests App.pageItems entries of the current folder. The proxy route logs the UTF-8 byte
     * count of the response before displaying it. Both routes end in displayItems.
     */
    fun loadPage(){
        if (App.isBTProxy){
            return  btProxy.set("https://notify.example/?range=${App.pageItems}&folder=${App.folderId}").GET {
                    result->
                val bytes =result.toByteArray(Charset.forName("utf-8"))
                Log.w(packageName,"Rec:["+bytes.size+"]")
                displayItems(result) }
        }

        Web("https://notify.example/?range=${App.pageItems}&folder=${App.folderId}")
            .addTokenAuth(App.tokenLogin).addHeader("api","true").GET { displayItems(it)  }
    }

    /**
     * The Bluetooth link is closed whenever the activity stops, and App.isBTProxy becomes false.
     * Later loads therefore go over HTTP until btConnect runs again from onCreate or the menu.
     */
    override fun onStop() {
        super.onStop()
        disConnect()
    }
    /**
     * Expects an object with a "data" array and an integer "totals". The JSON is parsed before the
     * Ui.r block, and all dataset and view changes happen inside it. Every entry's id goes into
     * allIds, but only entries with a "title" are listed. For example, data [{id 1, title}, {id
     * 2}] gives allIds "1,2" and a single row, so cleanPage also deletes the untitled entry.
     */
    fun displayItems(result: String){
        isHideButton = false
        val json = JObject(result)
        var data = json.getJSONArray("data")

        Ui.r {
            // Each id is appended with a leading comma, and the first comma is stripped below.
            // ",1,2" becomes "1,2", and an empty page leaves "".
            allIds=""
            bindingLayout.fabDelete.visibility = View.VISIBLE
            listAdapter.mDataset.clear()
            data.let {
                for (i in 0 until it!!.length()) {
                    val item = JSON.getJO_A(data, i)
                    allIds+=","+JSON.getString(item,"id")
                    if (item.has("title")) {
                        listAdapter.mDataset.add(item)
                    }
                }

            }
            if (allIds!="")
                allIds = allIds.substring(1)
            // Rebinds the whole list, because the dataset was replaced rather than edited item by
            // item.
            listAdapter.notifyDataSetChanged()

            bindingLayout.recyclerView.scrollToPosition(0)

            // Undoes the disabling and dimming done when reload was tapped.
            mActionReload?.let {
                it.isEnabled = true
                it.icon!!.alpha = 255
            }


            // The toolbar shows totals and folder. For example, 42 items in folder 3 read "42-3".
            bindingLayout.toolbarTitle.text =json.getInt("totals").toString()+"-"+App.folderId
        }
        Log.w(packageName,result)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // Entries are added by title, and onContextItemSelected matches the same literal strings,
        // so a title must change in both places. "View" appears only for non-empty html. "View
        // Image" appears whenever the key exists, even if its value is empty. Both share entries
        // need a non-empty target.
        super.onCreateContextMenu(menu, v, menuInfo)
        menu.add("Open")
        if (selectedContextData!!.has("html")){
            if (selectedContextData!!.optString("html")!=""){
                menu.add("View")
            }
        }
        if (selectedContextData!!.has("image")){
            menu.add("View Image")
        }
        menu.add("Copy title")
        menu.add("Copy text")
        if (selectedContextData!!.optString("target")!=""){
            menu.add("Share")
        }

        if (selectedContextData!!.optString("target")!=""){
            menu.add("Share Link")
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {

        // Dispatches on the entry title against the literal strings added in onCreateContextMenu.
        if (item.title.equals("Open")) {
            Browser.startTab(this,selectedContextData!!.optString("target"))
        }  else if (item.title.equals("Copy title")) {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText( "", selectedContextData!!.optString("title")?:"")
            )

        } else if (item.title.equals("Copy text")) {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText( "", selectedContextData!!.optString("text")?:"")
            )

        } else if (item.title.equals("View")) {
            // Passes the html and title to the viewer. getString throws JSONException if "title"
            // is missing.
            startActivity(Intent(this, WebViewActivity::class.java).also {
                it.putExtra("html",selectedContextData!!.getString("html"))
                it.putExtra("title",selectedContextData!!.getString("title"))
            })
        }  else if (item.title.equals("View Image")) {
            Browser.startTab(this, selectedContextData!!.getString("image"))
        }  else if (item.title.equals("Share")) {
            var text = selectedContextData!!.optString("text")
            // Shares the body text, a newline, then the target link.
            Browser.shareLink(this, text+"\n"+selectedContextData!!.optString("target"))
        }  else if (item.title.equals("Share Link")) {
        Browser.shareLink(this, selectedContextData!!.optString("target"))
    }

        // Every entry, handled or not, returns the superclass result.
        return super.onContextItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.

        when (item.itemId) {
            R.id.action_reload -> {
                // Keeps the item so displayItems can re-enable it. While the reload is pending,
                // the icon is dimmed to alpha 100 of 255 and the item is disabled.
                mActionReload = item
                item.isEnabled = false
                item.icon!!.alpha = 100
                loadPage()
            }

            // Builds the push settings dialog. The push token is read from a content provider's
            // getType. Current configs are fetched with "get-configs" and that token, and Save
            // posts the switches back as a JSON string. Each switch maps to a fixed key: 0 push
            // service, 1 important, 3 news, 5 markets, 6 pictures, 9 call, 8 twitter, 10 facebook,
            // 11 proxy email, plus the CHOTOT type. Read and save must use the same keys.
            R.id.action_notification_settings ->{
                var dlg_push_settings_dialog =
                    MaterialAlertDialogBuilder(this).setNegativeButton("Close") { dialog, which -> }

                dlg_push_settings_dialog.setTitle("Notification Settings")

                var pushToken:String?=null
                var layout = layoutInflater.inflate(
                    R.layout.dialog_notification_settings,null)
                dlg_push_settings_dialog.setView(layout)

                val switch_pushService =layout.findViewById<MaterialSwitch>(R.id.switch_others)
                val switch_news =layout.findViewById<MaterialSwitch>(R.id.switch_news)
                val switch_pictures =layout.findViewById<MaterialSwitch>(R.id.switch_pictures)
                val switch_martkets =layout.findViewById<MaterialSwitch>(R.id.switch_martkets)
                val switch_important =layout.findViewById<MaterialSwitch>(R.id.switch_important)
                val switch_call =layout.findViewById<MaterialSwitch>(R.id.switch_call)
                val switch_twitter =layout.findViewById<MaterialSwitch>(R.id.switch_twitter)
                val switch_facebook =layout.findViewById<MaterialSwitch>(R.id.switch_facebook)
                val switch_chotot =layout.findViewById<MaterialSwitch>(R.id.switch_chotot)
                val switch_proxy_email =layout.findViewById<MaterialSwitch>(R.id.switch_proxy_email)
                try {
                    // A missing provider returns null or throws, and either way pushToken stays
                    // null.
                    pushToken = contentResolver.getType(Uri.parse("content://zalroria.push?token"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Web("https://notify.example/").addTokenAuth(App.tokenLogin)
                    .POST(
                        arrayOf(arrayOf("command", "get-configs"),
                            arrayOf("token", (pushToken?:"")))) {
                        var json = JSONObject(it?:"")
                        Ui.r {
                            switch_pushService.isChecked = json.optBoolean("0")
                            switch_important.isChecked = json.optBoolean("1")
                            switch_news.isChecked = json.optBoolean("3")
                            switch_martkets.isChecked = json.optBoolean("5")

                            switch_pictures.isChecked = json.optBoolean("6")
                            switch_call.isChecked = json.optBoolean("9")
                            switch_twitter.isChecked = json.optBoolean("8")
                            switch_facebook.isChecked = json.optBoolean("10")
                            switch_chotot.isChecked = json.optBoolean(NOTIFICATION_TYPE.CHOTOT.type)
                            switch_proxy_email.isChecked = json.optBoolean("11")
                            // The progress bar is hidden only once the fetched configs have been
                            // applied to the switches.
                            layout.findViewById<LinearProgressIndicator>(R.id.progress_bar)
                                .visibility = View.GONE
                        }
                    }


                // Sends disable-notification without any push token, and closes the dialog in the
                // response callback.
                dlg_push_settings_dialog.setNeutralButton("Disable") { dialog, which ->
                        Web("https://notify.example/").addTokenAuth(App.tokenLogin)
                            .POST(
                                arrayOf(arrayOf("command", "disable-notification"))
                            ) {
                                Ui.r {
                                    dialog.dismiss()
                                    InputDialog.Show(
                                        this, "Success",
                                        "All push device notify is disabled!"
                                    )
                                }
                            }


                    }

                dlg_push_settings_dialog.setPositiveButton("Save") { dialog, which ->


                    var json = JSONObject()
                    // When pushToken is null, JSONObject.put with a null value leaves no "token"
                    // key in the saved JSON.
                    json.put("token",pushToken)
                    json.put("0",switch_pushService.isChecked)
                    json.put("1",switch_important.isChecked)
                    json.put("3",switch_news.isChecked)
                    json.put("5",switch_martkets.isChecked)

                    json.put("6",switch_pictures.isChecked)
                    json.put("9",switch_call.isChecked)
                    json.put("8",switch_twitter.isChecked)
                    json.put("10",switch_facebook.isChecked)
                    json.put(NOTIFICATION_TYPE.CHOTOT.type, switch_chotot.isChecked)
                    json.put("11",switch_proxy_email.isChecked)
                    Web("https://notify.example/").addTokenAuth(App.tokenLogin)
                        .POST(
                            arrayOf(arrayOf("command", "set-notification-configs"),
                                arrayOf("value", json.toString())
                            )
                        ) {
                            Ui.r {
                                dialog.dismiss()
                            }
                        }

                }

                // The dialog is shown before the token check. With no push app, it is dismissed at
                // once with an error, and the get-configs request above has already been sent with
                // an empty token.
                val alert = dlg_push_settings_dialog.show()
                if (pushToken == null) {
                    InputDialog.Show(this, "Error", "No push service installed!")
                    alert.dismiss()
                }


            }
            android.R.id.home -> finish()

            R.id.action_settings -> settingLauncher.launch(Intent(this, SettingActivity::class.java))

            // Toggles the link: btConnect disconnects when the proxy is active and connects
            // otherwise.
            R.id.action_btproxy -> btConnect()

            // Each folder entry stores its folder number through App.setFolder and then reloads
            // the list.
            R.id.action_cat_2 -> {
                App.setFolder(this, 5)
                loadPage()
            }
            R.id.action_cat_3 -> {
                App.setFolder(this, 6)
                loadPage()}
            R.id.action_cat_4 -> {
                App.setFolder(this, 7)
                loadPage()}

            R.id.action_cat_1 -> {
                App.setFolder(this, 1)
                loadPage()}


            R.id.action_cat_5 -> {
                App.setFolder(this, CAT_OTHERS)
                loadPage()
            }

            R.id.action_cat_9 -> {
                App.setFolder(this, CAT_FILTERED)
                loadPage()
            }
            R.id.action_cat_8 -> {
                App.setFolder(this, CAT_OTHERS)
                loadPage()
            }
            R.id.action_cat_saved -> {
                App.setFolder(this, CAT_SAVED)
                loadPage()
            }
            R.id.action_cat_all -> {
                App.setFolder(this, CAT_ALL)
                loadPage()
            }
            R.id.action_cat_spam -> {
                App.setFolder(this, CAT_SPAM)
                loadPage()
            }
            R.id.action_cat_reel -> {
                App.setFolder(this, CAT_REEL)
                loadPage()
            }

            R.id.action_filters -> {
                // The prompt asks for lower-case words separated by ";". A null input is committed
                // as an empty string, and returning true is passed back to the dialog.
                InputDialog.Input(this,"Nhập kí tự viết thường, cách nhau bằng dấu ;","") {

                    commitFilters(it ?: "")

                    true
                }

            }
            else -> super.onOptionsItemSelected(item)
        }
        // Returns true for every item, including those handled by the else branch, so the
        // superclass result is discarded.
        return true;
    }

    /**
     * Posts the raw filter string as "value" with the set-filters command, then reloads the list
     * once the server answers.
     */
    private fun commitFilters(s: String) {
        Web("https://notify.example/").addTokenAuth(App.tokenLogin)
            .POST(arrayOf(arrayOf("command", "set-filters"), arrayOf("value", s))) {
                Ui.r { loadPage() }
            }
    }

    /**
     * When the proxy is already active this only disconnects. Otherwise it starts a connect on a
     * new thread.
     */
    private fun btConnect() {
        if (App.isBTProxy) {
            disConnect()
            return
        }
        // connect() blocks until it connects or fails, so the link is made off the main thread.
        // Before the Bluetooth permissions are granted, the adapter calls throw into the catch.
        Thread {
            try {
                btAdapter = BluetoothAdapter.getDefaultAdapter()
                // Discovery is cancelled first, because an ongoing scan slows down an RFCOMM
                // connect.
                btAdapter.cancelDiscovery()
                var bondedDevices = btAdapter.bondedDevices
                // The stored address may carry a name prefix; the MAC is the last "-" separated part
                val address = App.btAddress.split("-").let { it[it.size-1] }

                // When several bonded devices match the address, the last match wins.
                bondedDevices?.forEach { if(it.address==address) device = it}

                device?.let {
                    // The remote side must advertise PROXY_UUID.
                    btSocket = it.createRfcommSocketToServiceRecord(PROXY_UUID)
                    btSocket.connect()
                    // The flag is set as soon as the socket connects, before the streams and
                    // btProxy are assigned below.
                    App.isBTProxy = true
                    mConnectedOutputStream = btSocket.outputStream
                    mConnectedInputStream = btSocket.inputStream
                    Ui.r { bindingLayout.statusBarBTState.setImageResource(R.drawable.ic_baseline_bluetooth_connected_12) }
                    // btProxy wraps both streams and carries the token and api header. A proxy
                    // error calls disConnect, which sends later loads back over HTTP. Each battery
                    // callback shows the percentage in the status bar and reloads the list.
                    btProxy = BTProxy().with(mConnectedOutputStream, mConnectedInputStream).addTokenAuth(App.tokenLogin).addHeader("api","true").err {  Ui.r {disConnect()} } .getBattery {
                        Ui.r{
                            bindingLayout.statusBarBat.text = "$it%"
                            loadPage()
                        }
                    }
                }
            } catch (e: Exception) {

                e.printStackTrace()
                // Closes the socket if it was created. If it was never assigned, the lateinit
                // access throws and is ignored.
                try { btSocket.close() } catch (e: Exception) {}
                // Without the link the list loads over the network
                HToast.Make(this, "Bluetooth proxy connect failed!")
                Ui.r { loadPage() }
            }
        }.start()
    }

    /**
     * Closes the output stream, the input stream and the socket in order. The first failure skips
     * the remaining closes and the icon change, but the proxy flag is cleared in every case.
     */
    private fun disConnect() {
        try {
            mConnectedOutputStream.close()
            mConnectedInputStream.close()
            btSocket.close()
            bindingLayout.statusBarBTState.setImageResource(R.drawable.ic_baseline_bluetooth_disabled_12)
        } catch (e: Exception) {
        }
        App.isBTProxy = false
    }
}
