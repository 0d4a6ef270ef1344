/*
 * Keeps bitmaps in an LruCache sized in bytes and ties each entry's life to a reference held
 * through ReferenceCounter. put takes a reference before storing the bitmap. entryRemoved gives it
 * back however the entry leaves.
 */
package com.example

import android.graphics.Bitmap
import android.util.LruCache

/**
 * A [BitmapCache] holding at most [maxSize] bytes of bitmaps: once the total passes it, the least
 * recently used entries leave first. The cache holds a reference on each bitmap it stores, and
 * releases it through [referenceCounter] when the entry leaves.
 */
internal class SizedBitmapCache(
    private val referenceCounter: ReferenceCounter,
    maxSize: Int,
) : BitmapCache {
    private val cache =
        object : LruCache<String, BitmapCache.CacheValue>(maxSize) {
            // Size is the bitmap's allocationByteCount, so maxSize is a byte budget.
            override fun sizeOf(
                key: String,
                value: BitmapCache.CacheValue,
            ): Int = value.size

            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: BitmapCache.CacheValue,
                newValue: BitmapCache.CacheValue?,
            ) {
                // Runs for evictions, replacements and trims alike; putting a key again releases
                // the bitmap it replaced.
                referenceCounter.release(oldValue.bitmap)
            }
        }

    override fun put(
        key: String,
        bitmap: Bitmap,
        isSampled: Boolean,
    ) {
        // Taken before the put: if the entry alone exceeds maxSize, the trim inside put evicts it
        // at once and entryRemoved releases this reference.
        referenceCounter.increment(bitmap)
        cache.put(key, BitmapCache.CacheValue(bitmap, isSampled, bitmap.allocationByteCount))
    }

    override fun get(key: String): BitmapCache.CacheValue? = cache.get(key)

    /**
     * Evicts least recently used entries until the total is at most maxSize, releasing each one.
     */
    override fun trimToSize(maxSize: Int) = cache.trimToSize(maxSize)
}
