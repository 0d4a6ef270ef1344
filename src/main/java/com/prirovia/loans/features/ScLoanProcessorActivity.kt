/*
 * Runs one loan interaction inside a screen that closes without animation, and hands its result
 * back to a suspended caller. startForResult stores the caller's continuation and request in
 * companion maps under the launching intent's hash code, which travels to the activity as an
 * intent extra. onCreate fetches the interaction and checks that its intent matches the request.
 * It then either waits for a custom tab result or polls for status, and submits the response
 * through the view model. Each of the three finishing methods resumes the stored continuation with
 * null, an outcome or an exception, then removes both map entries.
 */
package com.prirovia.loans.features

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.ActivityScLoanProcessorBinding
import com.example.MethodIntentRequest
import com.example.ScLoanError
import com.example.ScLoanOutcome
import com.example.ScLoanProcessorViewModel
import com.example.ScLoanRedirection
import com.example.ScLoanResponse
import com.example.ScLoanSdk
import com.example.ScLoanTheme
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class ScLoanProcessorActivity : AppCompatActivity() {
    private val binding by lazy { ActivityScLoanProcessorBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this)[ScLoanProcessorViewModel::class.java] }
    /**
     * Yields -1 when the extra is absent, a key that startForResult never stores.
     */
    private val activityIdentifier: Int
        get() = intent.getIntExtra("ACTIVITY_IDENTIFIER", -1)

    /**
     * Throws if the entry is gone, for example after a finishing method removed it, or after the
     * process restarts and the in-memory maps start out empty.
     */
    private val request: MethodIntentRequest
        get() = pendingRequests[activityIdentifier]!!

    /**
     * Resuming with null tells the caller the flow ended without an outcome; this covers a missing
     * interaction and a custom tab that returned nothing.
     */
    override fun finish() {
        pendingContinuations[activityIdentifier]?.resume(null)
        pendingContinuations.remove(activityIdentifier)
        pendingRequests.remove(activityIdentifier)
        overridePendingTransition(0, 0)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ScLoanTheme.STYLE)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            try {
                val interaction = viewModel.fetchInteraction(request)
                if (interaction == null) {
                    finish()
                    return@launch
                }
                val requestedMethodIntent = request.methodIntent
                // A mismatch ends with an error outcome delivered through the continuation, not
                // with an exception.
                if (requestedMethodIntent.value != interaction.intent) {
                    finishWithResponse(ScLoanError.INVALID_INTERACTION_INTENT.scLoansError)
                    return@launch
                }
                if (interaction.isRedirect) {
                    // Only loan applications replace the generic loader with lender-specific text;
                    // other redirects go straight to the delay.
                    if (interaction.intent.lowercase(Locale.ROOT) == "loan_application")
                        showRedirectionDetails(ScLoanSdk.instance.repository.getLenderConfig(interaction.lenderId))
                    delay(3000)
                    val urlResponse =
                        ScLoanCustomTabActivity.awaitResult(
                            this@ScLoanProcessorActivity,
                            interaction.sessionToken
                        )
                    // A null tab result ends through the overridden finish, so the caller receives
                    // null.
                    relayResponseToPartner(urlResponse ?: return@launch finish())
                } else {
                    delay(2000)
                    val response = viewModel.pollStatus(request, interaction.sessionToken)
                    relayResponseToPartner(response)
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown so that cancelling the lifecycle scope is not reported
                // to the caller as a loan error.
                if (t is CancellationException) throw t
                finishWithError(viewModel.mapError(t))
            }
        }

        // A back press does not close the screen directly; it submits a user-cancelled response
        // and finishes with whatever outcome that submission returns.
        onBackPressedDispatcher.addCallback(this) {
            lifecycleScope.launch {
                try {
                    val errorResponse = ScLoanResponse(
                        status = false,
                        errorCode = ScLoanError.USER_CANCELLED.code,
                        errorMessage = ScLoanError.USER_CANCELLED.message
                    )
                    relayResponseToPartner(errorResponse)
                } catch (t: Throwable) {
                    if (t is CancellationException) throw t
                    finishWithError(viewModel.mapError(t))
                }
            }
        }
    }

    private suspend fun relayResponseToPartner(response: ScLoanResponse) {
        val outcome = viewModel.submitResponse(request, response)
        // Finishing runs on the main dispatcher because it touches the activity.
        withContext(Dispatchers.Main) {
            finishWithResponse(outcome)
        }
    }

    private fun finishWithResponse(response: ScLoanOutcome) {
        pendingContinuations[activityIdentifier]?.resume(response)
        pendingContinuations.remove(activityIdentifier)
        pendingRequests.remove(activityIdentifier)
        overridePendingTransition(0, 0)
        // Calling super.finish skips the overridden finish, which would resume the same
        // continuation a second time with null and throw.
        super.finish()
    }

    private fun finishWithError(exception: Throwable) {
        // The caller's suspended startForResult throws the mapped exception.
        pendingContinuations[activityIdentifier]?.resumeWithException(exception)
        pendingContinuations.remove(activityIdentifier)
        pendingRequests.remove(activityIdentifier)
        overridePendingTransition(0, 0)
        super.finish()
    }

    private fun showRedirectionDetails(redirection: ScLoanRedirection?) {
        binding.scGenericLoader.visibility = View.INVISIBLE
        binding.scLoaderCard.visibility = View.VISIBLE
        // With no redirection, the loader still gives way to the card, and the card keeps its
        // layout text.
        redirection?.let {
            binding.tvRedirectingToLender.text = it.lenderText?.text
            binding.tvRedirectionDescription.text = it.descriptionText?.text
        }
    }

    companion object {
        // Pending callers and their requests, keyed by the hash code of the launching intent
        private val pendingContinuations by lazy { HashMap<Int, Continuation<ScLoanOutcome?>>() }
        private val pendingRequests by lazy { HashMap<Int, MethodIntentRequest>() }

        internal suspend fun startForResult(
            activity: Activity,
            request: MethodIntentRequest
        ): ScLoanOutcome? {
            return suspendCoroutine { continuation ->
                val intent = Intent(activity, ScLoanProcessorActivity::class.java)
                // The hash code of this new intent is the key shared by both maps and by the
                // extra.
                val intentIdentifier = intent.hashCode()
                pendingContinuations[intentIdentifier] = continuation
                pendingRequests[intentIdentifier] = request
                intent.putExtra("ACTIVITY_IDENTIFIER", intentIdentifier)
                // The caller stays suspended until one of the activity's finishing methods resumes
                // this continuation.
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
        }
    }
}
