/*
 * Logs each navigation event code of the custom tab under the CustomTabsCallback tag; the extras
 * are ignored.
 */
package com.example

import android.os.Bundle
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback

/**
 * The account-opening tab's callback: logs the tab's navigation events.
 */
class CustomTabsCallbackImpl : CustomTabsCallback() {
    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        Log.d("CustomTabsCallback", "navigation event $navigationEvent")
    }
}
