/*
 * A single-instance cache: put and trimToSize do nothing, and get always misses.
 */
package com.example

import android.graphics.Bitmap

/**
 * The cache used when caching is off: it keeps nothing, so it takes no bitmap references.
 */
enum class EmptyCache : BitmapCache {
    INSTANCE;

    override fun put(
        key: String,
        bitmap: Bitmap,
        isSampled: Boolean,
    ) = Unit

    override fun get(key: String): BitmapCache.CacheValue? = null

    override fun trimToSize(maxSize: Int) = Unit
}
