/*
 * Each call creates a new Handler bound to the calling thread's Looper.
 */
package com.prirovia.gateway.screens.transaction.activity

import android.os.Handler

private object MainHandlerHolder : () -> Handler {
  override fun invoke(): Handler = Handler()
}
