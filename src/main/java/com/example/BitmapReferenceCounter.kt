/*
 * Keeps a reference count per bitmap, under one lock. Increment adds one, and release subtracts
 * one, dropping the entry at zero.
 */
package com.example

import android.graphics.Bitmap
import java.util.IdentityHashMap

/**
 * Counts the references to each bitmap, by identity. A bitmap leaves the count when its last
 * reference is released; releasing a bitmap that is not counted does nothing.
 */
class BitmapReferenceCounter : ReferenceCounter {
    /**
     * Keys are compared by reference, so two bitmaps with equal content are counted separately.
     */
    private val counts = IdentityHashMap<Bitmap, Int>()

    @Synchronized
    override fun increment(bitmap: Bitmap) {
        counts[bitmap] = count(bitmap) + 1
    }

    @Synchronized
    override fun release(bitmap: Bitmap) {
        val count = counts[bitmap] ?: return
        // A count of 1 is removed rather than stored as 0, so count() then reads 0 from its
        // default.
        if (count > 1) counts[bitmap] = count - 1 else counts.remove(bitmap)
    }

    @Synchronized
    fun count(bitmap: Bitmap): Int = counts[bitmap] ?: 0
}
