// Stand-in for the Bluetooth proxy device, over Robolectric's Bluetooth shadows: a bonded device that, once
// the app's RFCOMM socket connects, reads each MARK-terminated JSON command the app writes and answers with
// the reply and MARK: BAT -> the battery percent; GET -> the body of that GET, made with the given headers;
// FILE -> the bytes at the url.
package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.zalroria.magnet.BTProxy
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ProxyDevice {
    const val NAME = "MagnetProxy"
    const val ADDRESS = "00:11:22:33:44:55"
    var battery = 87
    private var link: Thread? = null

    /** Makes the device bonded to the phone. */
    fun install() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(adapter).setBondedDevices(setOf(device))
    }

    /** Answers the commands that come over the app's connected socket, until the app closes it. */
    fun serve(socket: BluetoothSocket) {
        val commands = shadowOf(socket).outputStreamSink
        val replies = shadowOf(socket).inputStreamFeeder
        val mark = BTProxy.MARK.toByteArray()
        link = Thread {
            val data = ByteArrayOutputStream()
            try {
                while (true) {
                    val b = try {
                        commands.read()
                    } catch (e: IOException) {
                        // The pipe reads as dead while the thread that wrote the last command has
                        // ended (the app's connect thread); the next command's writer mends it.
                        if (e.message != "Write end dead" && e.message != "Pipe broken") throw e
                        Thread.sleep(50)
                        continue
                    }
                    if (b == -1) return@Thread
                    data.write(b)
                    val bytes = data.toByteArray()
                    if (bytes.size < mark.size || !bytes.copyOfRange(bytes.size - mark.size, bytes.size).contentEquals(mark)) continue
                    data.reset()
                    val command = JSONObject(String(bytes, 0, bytes.size - mark.size))
                    replies.write(answer(command))
                    replies.write(mark)
                    replies.flush()
                }
            } catch (e: IOException) {
                // the app closed the link, or it was unplugged
            } catch (e: InterruptedException) {
                // unplugged
            }
        }.apply { start() }
    }

    /** Drops the link from the device's side: the app's next read fails. */
    fun unplug() {
        link?.interrupt()
    }

    private fun answer(command: JSONObject): ByteArray = when (command.getString("command")) {
        "BAT" -> "$battery".toByteArray()
        "GET" -> fetch(command.getString("url"), command.optJSONObject("headers"))
        "FILE" -> fetch(command.getString("url"), null)
        else -> ByteArray(0)
    }

    private fun fetch(url: String, headers: JSONObject?): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        headers?.keys()?.forEach { connection.setRequestProperty(it, headers.getString(it)) }
        return try {
            connection.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            ByteArray(0)
        }
    }
}
