package com.example

import android.graphics.Bitmap

interface BitmapTarget {

    val bitmapSink: ReferenceCounter

    object BitmapTargetHelper {
        @JvmStatic
        fun publishBitmap(target: BitmapTarget, bitmap: Bitmap?) {
            // A null bitmap is ignored. Otherwise it is passed to the target's bitmapSink through
            // release().
            bitmap?.let { target.bitmapSink.release(bitmap) }
        }
    }
}
