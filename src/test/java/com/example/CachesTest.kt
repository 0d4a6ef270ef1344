/*
 * Checks a byte-sized LRU bitmap cache and the reference counter it shares. Putting a bitmap
 * raises its count, eviction or trimming lowers it, and releasing through a BitmapTarget lowers it
 * by one.
 */
package com.example

import android.graphics.Bitmap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CachesTest {
    private val counter = BitmapReferenceCounter()

    // 2x2 ARGB_8888: 16 bytes
    private fun bitmap() = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)

    @Test
    fun sizedCacheDropsLeastRecentlyUsed() {
        val (a, b, c) = List(3) { bitmap() }
        val cache = BitmapCache.create(counter, 40)
        cache.put("a", a, false)
        cache.put("b", b, true)
        cache.get("a")
        // Reading a makes b the least recently used entry. Adding c brings the total to 48 bytes,
        // over the 40-byte limit, so b is evicted and its count drops to 0.
        cache.put("c", c, false)
        assertNull(cache.get("b"))
        assertEquals(listOf(1, 0, 1), listOf(a, b, c).map(counter::count))
        // Trimming to 16 bytes removes a, the older of the two remaining entries, and keeps c.
        cache.trimToSize(16)
        assertEquals(listOf(0, 1), listOf(a, c).map(counter::count))
        // The stored value holds the bitmap, the flag given to put, and its size of 16 bytes.
        assertEquals(BitmapCache.CacheValue(c, false, 16), cache.get("c"))
        // A size of zero gives the shared EmptyCache instance instead of a sized cache.
        assertSame(EmptyCache.INSTANCE, BitmapCache.create(counter, 0))
    }

    @Test
    fun publishReleases() {
        val bitmap = bitmap()
        // Two increments followed by one release leave a count of 1.
        counter.increment(bitmap)
        counter.increment(bitmap)
        BitmapTarget.BitmapTargetHelper.releaseBitmap(object : BitmapTarget {
            override val referenceCounter = counter
        }, bitmap)
        assertEquals(1, counter.count(bitmap))
    }
}
