package com.example

import android.graphics.Bitmap

interface BitmapTarget {

    val referenceCounter: ReferenceCounter

    object BitmapTargetHelper {
        @JvmStatic
        fun releaseBitmap(target: BitmapTarget, bitmap: Bitmap?) {
            // A null bitmap is ignored. Otherwise the target's referenceCounter releases it.
            bitmap?.let { target.referenceCounter.release(bitmap) }
        }
    }
}
