/*
 * Unit tests for small helpers: version packing and ordering, array growth, user-agent building,
 * ancestor-flag lookup, pool defaults, main-thread delivery of channel results, and the Uri,
 * lifecycle and activity-result helpers. They run under Robolectric so that Android classes and
 * the main looper exist, and each test builds its own objects.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.isActive
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun semanticVersion() {
        // Version 1.2.3 hashes to 0x010203, one byte per part (1·65536 + 2·256 + 3), which is why
        // a part of 256 is rejected below.
        assertEquals(0x010203, SemanticVersion(1, 2, 3).hashCode())
        // Minor outranks patch, so 1.2.255 sorts before 1.3.0.
        assertTrue(SemanticVersion(1, 2, 255) < SemanticVersion(1, 3, 0))
        assertEquals("3.12.1", SemanticVersion.DEFAULT.toString())
        assertThrows(IllegalArgumentException::class.java) { SemanticVersion(0, 256, 0) }
    }

    @Test
    fun arrayGrowth() {
        val array = GrowableAtomicArray<String>(4)
        array[1] = "a"
        // Index 5 is past the starting size of 4, and the test expects the array to grow to 8.
        array[5] = "b"
        val grown = array.size()
        // Doubling 8 gives 16, which is too small for index 20, so the expected size is 21, that
        // index plus one.
        array[20] = "c"
        assertEquals(listOf(8, 21, "a", "b", null), listOf(grown, array.size(), array[1], array[5], array[8]))
    }

    @Test
    fun userAgent() {
        val store = GatewaySessionStore().apply { clientSubtype = "v2" }
        // Setting clientSubtype alone adds nothing; only once platform is set is ",web:v2"
        // appended to the base "android:3.12.1".
        assertEquals("android:3.12.1", store.buildUserAgent())
        store.platform = "web"
        assertEquals("android:3.12.1,web:v2", store.buildUserAgent())
    }

    @Test
    fun ancestorFlag() {
        fun node(flag: Boolean, parent: ViewNode?) = object : ViewNode {
            override val element = ViewGroupElement(parent)
            override fun hasAncestorFlag() = flag
            override fun isTerminal() = false
        }
        // The flag sits two parents up and is still found; a chain that ends at a null parent
        // without a flagged node gives false.
        assertTrue(AncestorFlagNode(NodeParams(ViewGroupElement(node(false, node(true, null))))).hasAncestorFlag())
        assertFalse(AncestorFlagNode(NodeParams(ViewGroupElement(node(false, null)))).hasAncestorFlag())
    }

    @Test
    fun poolHolderDefaults() {
        val pool = ConnectionPoolHolder().delegate
        val limits = listOf(pool.protocol, pool.maxIdleConnections, pool.keepAliveDuration, pool.timeUnit)
        assertEquals(listOf(ConnectionProtocol.DEFAULT, 5, 5L, TimeUnit.MINUTES), limits)
    }

    @Test
    fun repliesOnUiThread() {
        val replies = mutableListOf<String>()
        fun reply(name: String) = replies.plusAssign(name + (Looper.myLooper() == Looper.getMainLooper()))
        val result = MainThreadResult(object : MethodChannel.Result {
            override fun success(result: Any?) = reply("success")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply(errorCode)
            override fun notImplemented() = reply("none")
        }, Robolectric.buildActivity(Activity::class.java).get())
        // All three calls come from a background thread and are joined before idling, so every
        // reply tagged true must have been moved onto the main looper, and in call order.
        thread { result.success(1); result.error("error", null, null); result.notImplemented() }.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("successtrue", "errortrue", "nonetrue"), replies)
    }

    @Test
    fun androidHelpers() {
        assertEquals(File("/a/b"), Uri.parse("file:///a/b").toFile())
        // Only file: URIs convert; a content: URI is expected to throw.
        assertThrows(IllegalArgumentException::class.java) { Uri.parse("content://a/b").toFile() }
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val scope = controller.get().toLifecycleScope()
        controller.destroy()
        // Destroying the activity must cancel the scope taken from its lifecycle.
        assertFalse(scope.isActive)
        val intent = Intent("go")
        val contract = IntentResultContract()
        assertSame(intent, contract.createIntent(controller.get(), intent))
        // Both directions pass the same Intent instance through unchanged.
        assertSame(intent, contract.parseResult(Activity.RESULT_OK, intent).data)
    }
}
