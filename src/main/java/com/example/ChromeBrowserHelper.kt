/*
 * Picks a browser package from a fixed list, in the list's order, by checking which ones offer the
 * custom tabs service.
 */
package com.example

import android.content.Intent
import android.content.pm.PackageManager
import androidx.browser.customtabs.CustomTabsService

/**
 * Finds the installed Chrome that offers custom tabs.
 */
class ChromeBrowserHelper private constructor(private val packageManager: PackageManager?) {

    /**
     * This is always the first listed package, whether it is installed or not.
     */
    fun getDefaultChromePackage(): String = CHROME_PACKAGES[0]

    /**
     * The first Chrome channel (stable, beta, dev, canary) whose custom tabs service is installed, or null.
     */
    fun getChromePackage(): String? {
        // When built by obtain there is no package manager, so the list is empty and
        // getChromePackage returns null.
        val services = packageManager?.queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0)
            ?.map { it.serviceInfo.packageName }
            .orEmpty()
        return CHROME_PACKAGES.firstOrNull { it in services }
    }

    companion object {
        private val CHROME_PACKAGES = listOf("com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.chrome.canary")

        fun obtain() = ChromeBrowserHelper(null)

        fun forPackageManager(packageManager: PackageManager) = ChromeBrowserHelper(packageManager)
    }
}
