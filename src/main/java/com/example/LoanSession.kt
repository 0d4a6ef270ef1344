/*
 * Opens the lender's page in the SDK's web view screen through a launcher registered on the
 * activity's result registry. When that screen returns, whatever its result, status is set to
 * USER_CANCELLED. create builds the session on the main thread.
 */
package com.example

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.prirovia.gateway.screens.smallplug.activity.StandaloneWebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The fallback when no browser offers custom tabs: the lender's page in the SDK's own web view
 * screen. That screen only ends when the user closes it, so its end is reported as
 * [USER_CANCELLED] on [status].
 */
internal class LoanSession private constructor(activity: ComponentActivity) {

    /**
     * Starts as null until the web view screen returns.
     */
    val status = StatusLiveData<Int?>(null)

    /**
     * Registering on the registry with a fixed key works at any lifecycle point; the callback
     * ignores the result's code and data.
     */
    private val webView = activity.activityResultRegistry.register(
        "LoanSession",
        ActivityResultContracts.StartActivityForResult()
    ) { status.post(USER_CANCELLED) }

    /**
     * Serves as a base intent that is copied for each launch, so the URL extra of one launch never
     * carries into the next.
     */
    private val webViewIntent = Intent(activity, StandaloneWebViewActivity::class.java)

    fun launchUrl(url: String) {
        // The URL travels in the "URL" extra of the copy.
        webView.launch(Intent(webViewIntent).putExtra("URL", url))
    }

    companion object {
        /** The session's status once the user has closed the web view. */
        const val USER_CANCELLED = 6

        /** The activity's result registry is used on the main thread only. */
        suspend fun create(activity: ComponentActivity): LoanSession =
            withContext(Dispatchers.Main) { LoanSession(activity) }
    }
}
