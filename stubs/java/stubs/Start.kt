// The app's start (README): Android's part, played under Robolectric. The stub server is up, the push app and
// the Bluetooth proxy device are present, App is created and the manifest's launcher activity is launched,
// the runtime permissions are granted as a user would. A new user sees the sign-in screen, signs in with the
// stubs' user (stubs/user.json) and sees the list. The texts on each screen are printed, and screenshots saved
// as target/start-*.png. Run on its own: mvn test -Dtest=Start
package stubs

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalroria.magnet.R
import com.zalroria.magnet.ui.LoginActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        Stubs.start()
        Stubs.installPushApp()
        ProxyDevice.install()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(launcher, launch).setup()
        Stubs.idleUntil(3000) { false }

        val forLogin = shadowOf(main.get()).nextStartedActivityForResult
        if (forLogin != null) {
            main.pause().stop()
            val login = Robolectric.buildActivity(LoginActivity::class.java, forLogin.intent).setup()
            show("login", login.get())
            val user = JSONObject(File("stubs/user.json").readText())
            login.get().findViewById<TextView>(R.id.editTextUsername).text = user.getString("user")
            login.get().findViewById<TextView>(R.id.editTextPassword).text = user.getString("password")
            login.get().findViewById<View>(R.id.buttonLogin).performClick()
            Stubs.idleUntil { login.get().isFinishing }
            shadowOf(main.get()).receiveResult(forLogin.intent, shadowOf(login.get()).resultCode, null)
            main.restart().start().resume()
        }
        val list = main.get().findViewById<RecyclerView>(R.id.recyclerView)
        Stubs.idleUntil { list.childCount > 0 }
        Stubs.idleUntil(2000) { false }
        show("main", main.get())
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== $name screen ==")
        texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-$name.png").let { file ->
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.path}")
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
