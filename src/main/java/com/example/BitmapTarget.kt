package com.example

import android.graphics.Bitmap

interface BitmapTarget {

    val referenceCounter: ReferenceCounter

    object BitmapTargetHelper {
        @JvmStatic
        fun releaseBitmap(target: BitmapTarget, bitmap: Bitmap?) {
            // A null bitmap is ignored. Otherwise it is passed to the target's referenceCounter through
            // release().
            bitmap?.let { target.referenceCounter.release(bitmap) }
        }
    }
}
