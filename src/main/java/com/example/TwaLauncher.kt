/*
 * Opens a URL as a Trusted Web Activity. It finds the browser offering a custom tabs service,
 * binds to it, asks for a session and launches with that session. Every path that cannot launch
 * ends in the fallback. completion runs after either the launch or the fallback.
 */
package com.example

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

/**
 * Launches a Trusted Web Activity in the browser that offers the custom tabs service; with no such
 * browser, or when it gives no session, the URL opens through [fallback] (by default a custom tab).
 */
class TwaLauncher(private val context: Context) {

    fun launch(
        builder: TrustedWebActivityIntentBuilder,
        callback: CustomTabsCallback?,
        fallback: ((Context, Uri) -> Unit)?,
        completion: Runnable?,
    ) {
        // Opens the fallback and then runs completion, in that order; shared by all three failure
        // paths.
        val openFallback = {
            (fallback ?: ::openCustomTab)(context, builder.uri)
            completion?.run()
        }
        // A null package means no browser offers the custom tabs service.
        val provider = CustomTabsClient.getPackageName(context, null)
        if (provider == null) {
            openFallback()
            return
        }
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // The session is requested only once the service connects, so launch may return
                // before the activity opens.
                val session = client.newSession(callback)
                if (session == null) {
                    openFallback()
                } else {
                    builder.build(session).launchTrustedWebActivity(context)
                    completion?.run()
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
        // When binding fails, the fallback runs at once and the connection is never called.
        if (!CustomTabsClient.bindCustomTabsService(context, provider, connection)) openFallback()
    }

    private fun openCustomTab(context: Context, uri: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(context, uri)
    }
}
