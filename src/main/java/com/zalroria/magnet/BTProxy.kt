/*
 * Sends JSON commands over an output stream and reads the replies, which are split on MARK, on a
 * background thread. A request method builds a JSON object, writes it and then writes MARK. with()
 * stores both streams and starts the reader thread, so it must be called before any request.
 * Replies are not tagged: the reader gives each one to the oldest queued IMAGE callback if there
 * is one, and otherwise to receiverCallback as text.
 */
package com.zalroria.magnet

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import miveren.hlibs.android.helper.Ui
import miveren.hlibs.java.A
import miveren.hlibs.java.A1
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentLinkedDeque
import org.json.JSONException
import org.json.JSONObject

class BTProxy {
    constructor(url: String) {
        this.url = url
    }

    constructor()

    /**
     * Only GET sends these headers. IMAGE and getBattery leave them out.
     */
    var headers: MutableMap<String, String> = mutableMapOf()
    lateinit var outputStream: OutputStream
    lateinit var url: String
    lateinit var inputStream: InputStream
    lateinit var error: Runnable
    private val BUFFER_SIZE = 1024
    /**
     * IMAGE adds callbacks on the caller's thread and the reader thread removes them, so the queue
     * must be concurrent. Replies are matched to requests in first-in, first-out order.
     */
    val callbacks = ConcurrentLinkedDeque<A1<String, Bitmap?>>()
    fun set(url: String): BTProxy {
        this.url = url
        return this
    }

    fun addTokenAuth(token: String): BTProxy {
        // Replaces any authorization value set earlier.
        headers["authorization"] = "Token $token"
        return this
    }

    fun addHeader(key: String, value: String): BTProxy {
        headers[key] = value
        return this
    }

    /**
     * GET and getBattery share this one slot, so text replies go to whichever callback was set
     * last.
     */
    lateinit var receiverCallback: A<String>
    fun GET(callback: A<String>) {
        val headersObj = JSONObject()
        headers.keys.forEach { headersObj.put(it, headers[it]) }
        val json = JSONObject()
        json.put("url", url)
        json.put("command", "GET")
        json.put("headers", headersObj)
        receiverCallback = callback
        // Two separate writes with no flush. The reader only needs MARK to follow the JSON.
        outputStream.write(json.toString().toByteArray())
        outputStream.write(MARK.toByteArray())
    }

    @Throws(IOException::class, JSONException::class)
    fun IMAGE(callback: A1<String, Bitmap?>) {
        val json = JSONObject()
        json.put("url", url)
        json.put("command", "FILE")
        // The callback is queued before the request is written, so a fast reply always finds it.
        callbacks.add(callback)
        outputStream.write(json.toString().toByteArray())
        outputStream.write(MARK.toByteArray())
    }

    @Throws(IOException::class, JSONException::class)
    fun getBattery(callback: A<String>): BTProxy {
        receiverCallback = callback
        val json = JSONObject()
        // The battery command carries no url and no headers.
        json.put("command", "BAT")
        outputStream.write(json.toString().toByteArray())
        outputStream.write(MARK.toByteArray())
        return this
    }

    fun err(runnable: Runnable): BTProxy {
        error = runnable
        return this
    }

    /**
     * Each call starts one more reader thread on the given input stream.
     */
    fun with(outputStream: OutputStream, inputStream: InputStream): BTProxy {
        this.outputStream = outputStream
        this.inputStream = inputStream
        // Reads until a read throws IOException or the stream ends, then runs error if it was set
        // and ends the thread.
        Thread {
            // Bytes read after a message's mark start the next message
            var rest = byteArrayOf()
            while (true) {
                val buffer = ByteArray(BUFFER_SIZE)
                // Bytes left over from the last message are searched before the next read, so a
                // chunk that held two whole messages gives both.
                var data = rest
                val mark = MARK.toByteArray()
                // Accumulate chunks until the message holds the mark
                while (true) {
                    // A message ends at its first mark, wherever the reads split it. For example,
                    // "abc" plus the 6-byte mark is 9 bytes, and 3 are kept.
                    val end = (0..data.size - mark.size).firstOrNull { i -> mark.indices.all { data[i + it] == mark[it] } }
                    // If data is shorter than the mark, the range is empty and end is null, so
                    // reading goes on.
                    if (end != null) {
                        // For example, 12 bytes with the mark at index 3 give end 3, keep bytes 0
                        // to 2 as this message, and keep bytes 9 to 11 as the start of the next.
                        rest = data.copyOfRange(end + mark.size, data.size)
                        data = data.copyOfRange(0, end)
                        break
                    }
                    val count = try {
                        // read returns -1 at the end of the stream. Throwing here sends that case
                        // down the same error path.
                        inputStream.read(buffer).also { if (it < 0) throw IOException("end of stream") }
                    } catch (e: IOException) {
                        if (this::error.isInitialized) {
                            error.run()
                        }
                        return@Thread
                    }
                    data += buffer.copyOfRange(0, count)
                }
                // Pending image requests take the payload as a bitmap, otherwise it is text
                if (callbacks.size > 0) {
                    val callback = callbacks.removeFirst()
                    // decodeByteArray gives null for bytes it cannot decode, and the callback then
                    // receives null.
                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    Ui.r {
                        // url is read when the callback runs, so a later set() call changes what
                        // is reported here.
                        callback.a(url, bitmap)
                    }
                } else {
                    if (this::receiverCallback.isInitialized) {
                        // String(data) decodes with the default charset, which is UTF-8 on
                        // Android. The text callback runs directly on the reader thread.
                        receiverCallback.a(String(data))
                    }
                }
            }
        }.start()
        return this
    }

    companion object {
        // Terminates every message sent or received over the stream
        const val MARK = "[\n\n\n\n]"
    }
}
