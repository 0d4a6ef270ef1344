package com.prirovia.gateway.services.incomingMessages

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.example.ConsentDeniedException
import com.example.IntentResultContract
import com.example.OtpExtractor
import com.example.ResultOwner
import com.example.SmsListenerException
import com.example.SmsRetrieverException
import com.example.SmsTimeoutException
import com.example.isResultOk
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Stack
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * IncomingMessage Scope defined to wrap an activity and manage multiple CancelableContinuations.
 * [owner] takes in a [ResultOwner]. Typically an activity.
 */
class IncomingMessage(
  private val owner: ResultOwner,
  private val onCancelCallback: (() -> Unit)?
) {

  private val logTag = "IncomingMessages"
  /**
   * Each waitForSms call pushes a continuation and each result pops the latest one, so the newest
   * wait is answered first. A result with no pending wait is dropped.
   */
  private val continuationStack: Stack<CancellableContinuation<String>> = Stack()
  private var consentLauncher: ActivityResultLauncher<Intent>? = null

  /**
   * Function extracts top element from the [continuationStack]
   */
  private fun popContinuation() = if (continuationStack.isEmpty()) null else continuationStack.pop()

  private fun resumeWithError(exception: Exception) {
    val continuation = popContinuation() ?: return
    // A cancelled continuation is still popped but not resumed, so a cancelled wait is never
    // resumed.
    if (continuation.isActive) {
      continuation.resumeWithException(exception)
    }
  }

  private fun resumeWithMessage(message: String) {
    val continuation = popContinuation() ?: return
    if (continuation.isActive) {
      continuation.resume(message)
    }
  }

  private fun cleanup() {
    // unregisterReceiver throws if the receiver was never registered.
    try {
      owner.context.unregisterReceiver(smsReceiver)
    } catch (ignored: Exception) {
      // The receiver may not have been registered.
    }

    // Lifecycle observers may only be removed on the main thread, so this is posted there.
    CoroutineScope(Dispatchers.Main).launch {
      owner.lifecycle.removeObserver(lifecycleObserver)
      consentLauncher?.unregister()
    }
    continuationStack.clear()
    onCancelCallback?.invoke()
  }

  /**
   * Starts the SMS user consent flow of the GMS [SmsRetriever] API, registers a broadcast receiver for it
   * and suspends until the message is delivered. Once it receives an intent with the
   * [SmsRetriever.SMS_RETRIEVED_ACTION] action, the consent box is launched and the message is returned.
   */
  suspend fun waitForSms() = suspendCancellableCoroutine<String> { continuation ->
    continuationStack.push(continuation)

    // A null sender lets a message from any sender match.
    SmsRetriever.getClient(owner.context).startSmsUserConsent(null)

    val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)

    owner.context.registerReceiver(
      smsReceiver,
      intentFilter,
      SmsRetriever.SEND_PERMISSION,
      null
    )
  }

  /**
   * Calls waitForSms() and extracts the OTP from the message.
   */
  suspend fun requestOtp(phoneNumber: String?): String {
    return OtpExtractor.extract(waitForSms(), phoneNumber)
  }

  /**
   * Convenience function to extract an OTP from the incoming message.
   * Runs the suspending requestOtp() in the owner's lifecycle scope and reports to [callback].
   */
  fun requestOtp(phone: String?, callback: (String?, Exception?) -> Unit) {
    // Runs in the owner's lifecycle scope, so it is cancelled with the owner. Timeouts, denials
    // and cancellation all reach the callback as the exception argument.
    owner.lifecycleScope.launch {
      try {
        callback(requestOtp(phone), null)
      } catch (ex: Exception) {
        callback(null, ex)
      }
    }
  }


  private val smsResultCallback = ActivityResultCallback<ActivityResult> { result ->
    if (result.isResultOk) {
      result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).let {
        // A result without message text resumes with an empty string.
        resumeWithMessage(it ?: "")
      }
    } else {
      // Any result other than OK, such as the user declining, fails the wait.
      resumeWithError(ConsentDeniedException())
    }
  }


  private val lifecycleObserver by lazy {
    object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        try {
          // Registering against a LifecycleOwner that is already started throws
          // IllegalStateException. No wait is pending while the observer is added, so the
          // receiver reports the missing launcher to a later wait.
          consentLauncher = this@IncomingMessage.owner.activityResultRegistry.register(
            "scgateway:getSmsWithUserPermission",
            owner,
            IntentResultContract(),
            smsResultCallback
          )
        } catch (e: Exception) {
          if (e is IllegalStateException) {
            resumeWithError(SmsListenerException("Attempting to register ActivityResultCallback after onCreate.", owner::class.java))
          }
        }
      }

      override fun onDestroy(owner: LifecycleOwner) {
        // Destroying the owner unregisters everything and invokes onCancelCallback.
        cleanup()
      }
    }
  }


  private val smsReceiver by lazy {
    object : BroadcastReceiver() {

      override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
          val extras: Bundle? = intent.extras
          val status: Status =
            extras?.get(SmsRetriever.EXTRA_STATUS) as Status

          // On success the consent intent is launched so the user can allow reading the message.
          when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
              val consentIntent = extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
              // A null launcher means registration in onCreate did not succeed.
              if (consentLauncher == null) {
                resumeWithError(SmsListenerException("The Sms Listener was not registered properly."))
                return
              }
              try {
                consentLauncher?.launch(consentIntent)
              } catch (e: ActivityNotFoundException) {
                resumeWithError(SmsRetrieverException(e.message))
              }
            }
            // A timeout fails the wait; other status codes leave it suspended.
            CommonStatusCodes.TIMEOUT -> resumeWithError(SmsTimeoutException())
            else -> {
            }
          }
        }
      }
    }
  }


  init {
    // An observer added after the owner is started still receives onCreate, but registration then
    // fails as described above.
    owner.lifecycle.addObserver(lifecycleObserver)
  }
}
