/*
 * Handles the trip to the lender's page and back. launch pins the tab intent to the first
 * custom-tabs browser that BrowserCompatibility finds. clearIntent and parseResponse then deal
 * with the return link.
 */
package com.example

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens the lender's page in a compatible browser's custom tab, and reads the return link
 * (prirovia-loans://interaction?status=..&errorCode=..&errorMessage=..) the page ends with.
 */
internal object CustomTabsHelper {

    private const val RETURN_SCHEME = "prirovia-loans"
    private const val RETURN_HOST = "interaction"

    /** False when no compatible browser is left or it refuses the launch. */
    fun launch(uri: Uri, activity: Activity): Boolean {
        // With no compatible browser, launch returns false before building any intent.
        val browser = BrowserCompatibility.check(activity.packageManager).customTabsBrowsers.firstOrNull()
            ?: return false
        val customTab = CustomTabsIntent.Builder().build()
        // setPackage keeps the launch on the browser that was checked, not on the system's default
        // choice.
        customTab.intent.setPackage(browser)
        return try {
            customTab.launchUrl(activity, uri)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** Drops what the browser attached to the return link (its extras), leaving only the link. */
    fun clearIntent(intent: Intent) {
        intent.replaceExtras(Bundle())
    }

    /** The response the return link carries, or null when the intent is not a return link. */
    fun parseResponse(intent: Intent): ScLoanResult? {
        val link = intent.data ?: return null
        // Any other scheme or host, e.g. an https link, is not a return link and gives null.
        if (link.scheme != RETURN_SCHEME || link.host != RETURN_HOST) return null
        // A missing status, or any text other than "true" in any case, reads false; a non-numeric
        // errorCode such as abc gives null.
        return ScLoanResult(
            status = link.getQueryParameter("status").toBoolean(),
            errorCode = link.getQueryParameter("errorCode")?.toIntOrNull(),
            errorMessage = link.getQueryParameter("errorMessage")
        )
    }
}
