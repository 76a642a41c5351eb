/*
 * Checks the Bluetooth proxy link end to end under Robolectric. With a session and the bonded stub
 * device's address stored, MainActivity links and App.isBTProxy turns true. Once ProxyDevice.serve
 * answers on the activity's socket, the battery, the list, images and deletes all go through the
 * device, until stop, the menu, a failed connect or an unplugged device drops the link. The last
 * test drives BTProxy alone over in-memory pipes to check how replies are cut at MARK and matched
 * to their callbacks.
 */
package com.zalroria.magnet

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ProxyDevice
import stubs.Stubs
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProxyTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stubs.start()
        App.isBTProxy = false
        ProxyDevice.install()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * Gives back the controller as well as the activity, so a test can pause and stop it.
     */
    private fun linkedMain(): Pair<org.robolectric.android.controller.ActivityController<MainActivity>, MainActivity> {
        App.setSession(app, Stubs.session())
        App.setBTAddress(app, "${ProxyDevice.NAME}-${ProxyDevice.ADDRESS}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // serve needs the socket main opened, so it waits until App.isBTProxy shows the link is
        // up.
        assertTrue(Stubs.idleUntil { App.isBTProxy })
        ProxyDevice.serve(main.btSocket)
        // 87% is ProxyDevice.battery sent back for a BAT command, and 4-1 is the folder 1 list
        // fetched through the device.
        assertTrue(Stubs.idleUntil { main.findViewById<TextView>(R.id.statusBarBat).text == "87%" })
        assertTrue(Stubs.idleUntil { title(main) == "4-1" })
        return controller to main
    }

    @Test
    fun storedAddressLinksThroughTheDeviceForListImagesAndDeleteUntilStop() {
        val (controller, main) = linkedMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.statusBar).visibility)
        // Each list row is a FrameLayout wrapping its card; the second row is used.
        val card = (main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1) as FrameLayout).getChildAt(0)
        card.performClick()
        val image = card.findViewById<ImageView>(R.id.imageView)
        // 64 is the width of every image StubServer draws, so this shows the image arrived through
        // the link.
        assertTrue(Stubs.idleUntil { (image.drawable as? BitmapDrawable)?.bitmap?.width == 64 })

        main.findViewById<View>(R.id.fab_delete).performClick()
        assertTrue(Stubs.idleUntil { title(main) == "0-1" })
        // Pausing and stopping the activity ends the link.
        controller.pause().stop()
        assertFalse(App.isBTProxy)
    }

    @Test
    fun theLinkDropsOnTheMenuAgain() {
        val (_, main) = linkedMain()
        // With the link up, the proxy menu action turns it off.
        main.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_btproxy, 0)
        assertFalse(App.isBTProxy)
    }

    @Test
    fun theLinkConnectsOffTheMainThreadAndAFailedLinkLoadsOverTheNetwork() {
        App.setSession(app, Stubs.session())
        App.setBTAddress(app, "${ProxyDevice.NAME}-${ProxyDevice.ADDRESS}")
        // blockConnect holds connect on this socket until the socket is closed. The test relies on
        // the app's connect using this same shadowed socket, so the drop thread decides when the
        // connect fails.
        val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ProxyDevice.ADDRESS)
            .createRfcommSocketToServiceRecord(UUID.randomUUID())
        shadowOf(socket).blockConnect()
        val setUp = AtomicBoolean()
        var setUpWhileConnecting = false
        // Waits up to 100 rounds of 100 ms for setup() to return, notes whether it did while
        // connect was still held, then closes the socket so connect fails; had the connect run on
        // the main thread, setup() could not return first and the flag would stay false.
        val drop = Thread {
            for (i in 0 until 100) if (!setUp.get()) Thread.sleep(100)
            setUpWhileConnecting = setUp.get()
            socket.close()
        }.apply { start() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setUp.set(true)
        drop.join()
        assertTrue(setUpWhileConnecting)
        // After the failed link the list still loads, over the network, and a toast names the
        // failure.
        assertTrue(Stubs.idleUntil { title(main) == "4-1" })
        assertEquals("Bluetooth proxy connect failed!", ShadowToast.getTextOfLatestToast())
        assertFalse(App.isBTProxy)
    }

    @Test
    fun theLinkDropsOnError() {
        linkedMain()
        // unplug interrupts the device's thread, which stops answering, and the app's link then
        // drops.
        ProxyDevice.unplug()
        assertTrue(Stubs.idleUntil { !App.isBTProxy })
    }

    /**
     * Encodes a PNG of the given width and height 4, so each image reply can be told apart by its
     * decoded width.
     */
    private fun png(width: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @Test
    fun repliesAreFramedByTheMarkAndImagesTakeTheirRepliesInOrder() {
        val toApp = PipedOutputStream()
        val fromApp = ByteArrayOutputStream()
        // BTProxy writes commands into fromApp and reads replies from the pipe the test writes to;
        // a write blocks once the 4096-byte pipe buffer is full and unread.
        val proxy = BTProxy().with(fromApp, PipedInputStream(toApp, 4096))
        val texts = mutableListOf<String>()
        proxy.set("https://notify.example/").addTokenAuth("t").GET { texts.add(it) }
        // Each command is one JSON object followed by MARK.
        val command = JSONObject(fromApp.toString().removeSuffix(BTProxy.MARK))
        assertEquals("GET", command.getString("command"))
        assertEquals("Token t", command.getJSONObject("headers").getString("authorization"))

        // One reply split over two writes with a pause between: the callback runs once, with the
        // joined text, only after MARK arrives.
        toApp.write("{\"data\":".toByteArray())
        Thread.sleep(200)
        toApp.write("[]}${BTProxy.MARK}".toByteArray())
        assertTrue(Stubs.idleUntil { texts == listOf("{\"data\":[]}") })

        val images = mutableListOf<String>()
        // Two image callbacks queued before any reply receive the replies in the order they were
        // queued.
        proxy.IMAGE { _, bitmap: Bitmap? -> images.add("first:${bitmap?.width}") }
        proxy.IMAGE { _, bitmap: Bitmap? -> images.add("second:${bitmap?.width}") }
        toApp.write(png(10) + BTProxy.MARK.toByteArray())
        assertTrue(Stubs.idleUntil { images.size == 1 })
        toApp.write(png(20) + BTProxy.MARK.toByteArray())
        assertTrue(Stubs.idleUntil { images.size == 2 })
        assertEquals(listOf("first:10", "second:20"), images)

        // Two replies in one write are cut at each MARK into two texts, which both land in texts
        // after the first reply.
        toApp.write("ok${BTProxy.MARK}two${BTProxy.MARK}".toByteArray())
        assertTrue(Stubs.idleUntil { texts.size == 3 })
        assertEquals(listOf("ok", "two"), texts.drop(1))
        // The text and MARK together fill exactly 1024 bytes; with a 4-byte MARK the text would be
        // 1020 x's, and it still arrives as one text.
        val full = "x".repeat(1024 - BTProxy.MARK.length)
        toApp.write((full + BTProxy.MARK).toByteArray())
        assertTrue(Stubs.idleUntil { texts.size == 4 })
        assertEquals(full, texts[3])

        var dropped = false
        // Closing the test's end of the pipe ends the proxy's reads, which reaches the err
        // callback.
        proxy.err { dropped = true }
        toApp.close()
        assertTrue(Stubs.idleUntil { dropped })
    }
}
