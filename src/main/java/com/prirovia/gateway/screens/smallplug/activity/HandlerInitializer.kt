/*
 * Creates a new Handler on each call, for use as a lazy initializer.
 */
package com.prirovia.gateway.screens.smallplug.activity

import android.os.Handler

internal object HandlerInitializer : () -> Handler {
    override fun invoke(): Handler {
        return Handler()
    }
}
