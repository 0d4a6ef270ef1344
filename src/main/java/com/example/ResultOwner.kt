/*
 * Adapts a ComponentActivity to what IncomingMessage takes. It supplies a lifecycle owner by
 * delegation, a context and a result registry, each read from the activity only when asked.
 */
package com.example

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.LifecycleOwner
import com.prirovia.gateway.services.incomingMessages.IncomingMessage

/**
 * What [IncomingMessage] needs from the screen that owns it: the screen as a [Context] (for the
 * receiver and the GMS client), its lifecycle and its activity-result registry. Everything is read
 * from [activity] on use, so it can be built in a field initializer, before the activity is attached.
 */
class ResultOwner(private val activity: ComponentActivity) : LifecycleOwner by activity {
    /**
     * A getter rather than a stored value, so nothing is read from the activity at construction.
     */
    val context: Context get() = activity
    /**
     * Read on each access, so the registry is whatever the activity holds at that moment.
     */
    val activityResultRegistry: ActivityResultRegistry get() = activity.activityResultRegistry
}

/**
 * The [IncomingMessage] of [activity]. No onCancelCallback: it only runs when the activity is
 * destroyed, and a pending requestOtp callback is already told then (the activity's lifecycleScope
 * is cancelled, so it gets the CancellationException).
 */
fun createIncomingMessage(activity: ComponentActivity): IncomingMessage =
    IncomingMessage(ResultOwner(activity), null)
