/*
 * Declares the counting contract that SizedBitmapCache relies on to share bitmaps.
 */
package com.example

import android.graphics.Bitmap

/**
 * Tracks who holds a bitmap: each holder calls [increment] when it takes the bitmap and [release]
 * when it lets it go.
 */
interface ReferenceCounter {
    fun increment(bitmap: Bitmap)

    fun release(bitmap: Bitmap)
}
