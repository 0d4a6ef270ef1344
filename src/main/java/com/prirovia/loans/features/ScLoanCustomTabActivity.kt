/*
 * Opens a loan URL in a Custom Tab, or in a LoanSession when no compatible browser is found, and
 * hands the outcome back to a suspended caller. awaitResult stores the caller's continuation and
 * URL in companion maps keyed by the launching intent's hash code, passes that key as an extra and
 * starts the activity. The activity posts Event values to interactionFlow, and the observer set in
 * onCreate reacts: Init launches, a failed launch ends with an error, and InteractionComplete
 * resumes the caller with a result or null. Every exit path resumes the continuation, removes both
 * map entries and then finishes.
 */
package com.prirovia.loans.features

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.BrowserCompatibility
import com.example.CustomTabsHelper
import com.example.LoanSession
import com.example.ScLoanCustomTabBinding
import com.example.ScLoanErrorCode
import com.example.ScLoanResult
import com.example.StatusLiveData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ScLoanCustomTabActivity: AppCompatActivity() {



    // Sealed class of events driving the custom tab flow
    sealed class Event {
        data class Init (val url: String? = null) : Event()
        data class InteractionLaunched (val didLaunchSucceed: Boolean, val didUseExternalBrowser: Boolean) : Event()
        data class InteractionComplete (val platformResponse: ScLoanResult? = null) : Event()
    }

    // Observable object: the activity observes it in onCreate.
    // Events are posted using the post() method

    private val interactionFlow = StatusLiveData<Event>()


    private val binding by lazy {
        ScLoanCustomTabBinding.inflate(layoutInflater)
    }

    companion object {

        /**
         * Companion-level, so it is shared by all instances in the process; an entry lives from
         * awaitResult until one of the three exit paths removes it.
         */
        private val continuationMap by lazy {
            hashMapOf<Int, Continuation<ScLoanResult?>>()
        }

        private val urlMap by lazy {
           hashMapOf<Int, String>()

        }

        suspend fun awaitResult(activity: Activity, url: String): ScLoanResult? {
            return suspendCoroutine { continuation ->
                val intent = Intent(activity, ScLoanCustomTabActivity::class.java)
                // The same hash code is stored as the ACTIVITY_IDENTIFIER extra so the started
                // activity can find its continuation and URL.
                continuationMap[intent.hashCode()] = continuation
                urlMap[intent.hashCode()] = url
                intent.putExtra("ACTIVITY_IDENTIFIER", intent.hashCode())
                activity.startActivity(intent)
            }
        }
    }


    /**
     * Calls super.finish() rather than the overridden finish(), which would resume the
     * continuation a second time with null and throw IllegalStateException.
     */
    private fun completeWithResult(result: ScLoanResult) {
        continuationMap[activityIdentifier]?.resume(result)
        continuationMap.remove(activityIdentifier)
        urlMap.remove(activityIdentifier)
        overridePendingTransition(0,0)
        super.finish()
    }

    private fun completeWithError(e: Exception){
        // The exception is rethrown from the caller's awaitResult.
        continuationMap[activityIdentifier]?.resumeWithException(e)
        continuationMap.remove(activityIdentifier)
        urlMap.remove(activityIdentifier)
        overridePendingTransition(0,0)
        super.finish()
    }

    // Event Dispatchers
    private fun launchCustomTab(url: String) {
        // On this path the result arrives later through onNewIntent, not from this method.
        if (BrowserCompatibility.check(packageManager).isAvailable()) {
            val uri = Uri.parse(url)
            val success = CustomTabsHelper.launch(uri, this)
            interactionFlow.post(Event.InteractionLaunched(success, true))
        } else {
            // no compatible browser: open the url in a loan session
            lifecycleScope.launch {
                // The LoanSession is created inside lifecycleScope, and launching and posting are
                // done on Main.
                val session = LoanSession.create(this@ScLoanCustomTabActivity)
                withContext(Dispatchers.Main) {
                    session.launchUrl(url)
                    interactionFlow.post(Event.InteractionLaunched(true, false))
                }

                session.status.observe(this@ScLoanCustomTabActivity) { status ->
                    status?.let {
                        // Only a user cancellation completes the flow here; every other status is
                        // ignored.
                        if (status == LoanSession.USER_CANCELLED){
                            val result = ScLoanResult(
                                ScLoanErrorCode.USER_CANCELLED
                            )
                            interactionFlow.post(Event.InteractionComplete(result))
                        }
                    }
                }
            }
        }
    }

    override fun finish() {
        // If no entry exists for the identifier, the safe call skips the resume, and cleanup still
        // runs.
        continuationMap[activityIdentifier]?.resume(null)
        continuationMap.remove(activityIdentifier)
        urlMap.remove(activityIdentifier)
        overridePendingTransition(0,0)
        super.finish()
    }

    private val pendingUrl: String?
        get() = urlMap[activityIdentifier]

    private val activityIdentifier: Int
        get() = intent.getIntExtra("ACTIVITY_IDENTIFIER", -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        interactionFlow.observe(this) {
            when (it) {
                is Event.Init -> {
                    val url = it.url
                    if (url != null) launchCustomTab(url) else finish()
                }
                is Event.InteractionLaunched -> {
                    // A successful launch posts nothing further; completion waits for onNewIntent
                    // or the session's cancel status.
                    if (!it.didLaunchSucceed) {
                        val platformResponseError =
                            ScLoanErrorCode.NO_COMPATIBLE_BROWSERS_FOUND
                                .getScLoanErrorWithData(
                                    BrowserCompatibility.check(packageManager).details()
                                )
                        completeWithError(platformResponseError)
                    }
                }
                is Event.InteractionComplete -> {
                    val platformResponse = it.platformResponse
                    // A null response goes through finish(), so awaitResult returns null.
                    if (platformResponse != null) completeWithResult(platformResponse) else finish()
                }
            }
        }
        interactionFlow.post(Event.Init(pendingUrl))
    }

    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            CustomTabsHelper.clearIntent(intent)
            // If no response is parsed, the null goes into InteractionComplete and the caller
            // receives null.
            val platformResponse = CustomTabsHelper.parseResponse(intent)
            interactionFlow.post(Event.InteractionComplete(platformResponse))
        } else {
            interactionFlow.post(Event.InteractionComplete())
        }
        super.onNewIntent(intent)
    }
}
