// Stand-ins for what the app meets on a phone, for the start and the tests under Robolectric: the stub server
// (StubServer.java, started in a JVM of its own), the push service app (PushProvider) and the Bluetooth proxy
// device (ProxyDevice); and a wait that runs the main looper as Android would.
package stubs

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

object Stubs {
    private var server: Process? = null

    /** Starts the stub server once, seeds its data anew, and installs the push app. */
    fun start() {
        if (server == null) {
            server = ProcessBuilder(
                File(System.getProperty("java.home"), "bin/java").path,
                "-cp", System.getProperty("java.class.path"), "stubs.StubServer"
            ).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start()
            for (i in 0 until 200) {
                try {
                    Socket("127.0.0.1", 443).close()
                    break
                } catch (e: Exception) {
                    Thread.sleep(50)
                }
            }
        }
        get("https://notify.app.example/stub-reset")
        Robolectric.setupContentProvider(PushProvider::class.java, "zalroria.push")
    }

    /** The body of a GET to the stub server. */
    fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Runs the main looper until done() holds, as the phone's main thread would; false after the timeout. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
