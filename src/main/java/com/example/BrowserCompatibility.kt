/*
 * Finds the packages that can show a custom tab: handlers of a browsable https VIEW intent,
 * narrowed to those that also resolve the custom tabs connection service. check builds the result
 * once, and isAvailable and details only read the two lists.
 */
package com.example

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService

/**
 * Which installed browsers can show the lender's page in a custom tab: a handler of web links
 * (VIEW, BROWSABLE, https) that also offers the custom tabs service.
 */
internal class BrowserCompatibility private constructor(
    private val browsers: List<String>,
    val customTabsBrowsers: List<String>
) {

    fun isAvailable(): Boolean = customTabsBrowsers.isNotEmpty()

    /** What was found, for the error a failed launch reports. */
    fun details(): String = "browsers=$browsers, customTabsBrowsers=$customTabsBrowsers"

    companion object {
        fun check(pm: PackageManager): BrowserCompatibility {
            // The https link with no host only serves to find the web-link handlers.
            val webLink = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // MATCH_ALL includes handlers that are not the default one; distinct drops a package
            // that declares several matching activities.
            val browsers = pm.queryIntentActivities(webLink, PackageManager.MATCH_ALL)
                .map { it.activityInfo.packageName }
                .distinct()
            // The query's order is kept, so the first entry is the one CustomTabsHelper.launch
            // picks.
            val customTabsBrowsers = browsers.filter { browser ->
                val service = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser)
                pm.resolveService(service, 0) != null
            }
            return BrowserCompatibility(browsers, customTabsBrowsers)
        }
    }
}
