// Stand-ins for what the app meets on a phone, for the start and the tests under Robolectric: the stub server
// (StubServer.java, started in a JVM of its own), the push service app (PushProvider) and the Bluetooth proxy
// device (ProxyDevice); and a wait that runs the main looper as Android would.
package stubs

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.util.Base64

/**
 * Launches the stub server in its own JVM only once, polling port 443 up to 200 times at 50 ms
 * apart, then resets its data on every call; idleUntil runs Robolectric's main looper in 20 ms
 * steps and checks done() only between steps, unlike a phone's continuously running main thread.
 */
object Stubs {
    private var server: Process? = null

    /** Starts the stub server once, and seeds its data anew. */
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
    }

    fun installPushApp() {
        Robolectric.setupContentProvider(PushProvider::class.java, "zalroria.push")
    }

    /** A session from the sign-in stand-in for the stubs' user, as LoginActivity gets it. */
    fun session(): String {
        val user = JSONObject(File("stubs/user.json").readText())
        val pair = user.getString("user") + ":" + user.getString("password")
        val connection = URL("https://login-server.example/").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.toByteArray()))
        return JSONObject(connection.inputStream.use { String(it.readBytes()) }).getString("data")
    }

    /** The body of a GET to the stub server. */
    fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /**
     * Runs the main looper until done() holds, as the phone's main thread would, its clock going with the real
     * one (so animations and delayed tasks end); false after the timeout.
     */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
