package com.example

import android.graphics.Bitmap

interface BitmapCache {
    fun put(
        key: String,
        bitmap: Bitmap,
        isSampled: Boolean,
    )

    fun get(key: String): CacheValue?

    fun trimToSize(maxSize: Int)

    /**
     * Represents a value stored in the bitmap cache.
     *
     * @param bitmap The bitmap stored in the cache.
     * @param isSampled Indicates whether the bitmap is sampled.
     * @param size The size of the bitmap.
     */
    class CacheValue(
        val bitmap: Bitmap,
        val isSampled: Boolean,
        val size: Int,
    ) {
        // Compares the bitmap with its equals, not identity, together with the sampled flag and
        // size.
        override fun equals(other: Any?): Boolean =
            this === other ||
                other is CacheValue &&
                bitmap == other.bitmap &&
                isSampled == other.isSampled &&
                size == other.size

        // Combines the same three fields as equals, so equal values hash equally.
        override fun hashCode(): Int = ((bitmap.hashCode() * 31 + (if (isSampled) 1 else 0)) * 31) + size

        override fun toString(): String = "Value(bitmap=$bitmap, isSampled=$isSampled, size=$size)"
    }

    /**
     * Provides a method to create an instance of [BitmapCache] based on the provided reference counter and default
     * size.
     */
    companion object BitmapCacheFactory {
        /**
         * Creates a [BitmapCache] instance.
         *
         * @param referenceCounter A reference counter used for cache management.
         * @param defaultSize The default size of the cache.
         * @return A [BitmapCache] instance.
         */
        fun create(
            referenceCounter: ReferenceCounter,
            defaultSize: Int,
        ): BitmapCache =
            if (defaultSize > 0) {
                // A positive default size gets a sized cache.
                SizedBitmapCache(referenceCounter, defaultSize)
            } else {
                // A zero or negative size falls back to the shared empty cache.
                EmptyCache.INSTANCE
            }
    }
}
