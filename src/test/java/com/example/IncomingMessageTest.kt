/*
 * Tests the SMS-OTP wait that createIncomingMessage attaches to an activity. requestOtp registers
 * for the SMS Retriever broadcast. A SUCCESS broadcast launches the consent intent for a result,
 * and the OTP or a typed exception then reaches the callback. broadcast() and answerConsent()
 * stand in for Play services and the user, and every step ends by idling the main looper so that
 * posted work has run before the asserts.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.prirovia.gateway.services.incomingMessages.IncomingMessage
import kotlinx.coroutines.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class OwnerActivity : AppCompatActivity() {
    /**
     * Created while the activity is constructed, before it starts; one created after start fails
     * with SmsListenerException, as a test below shows.
     */
    val incomingMessage: IncomingMessage = createIncomingMessage(this)
}

@RunWith(RobolectricTestRunner::class)
class IncomingMessageTest {
    private val controller = Robolectric.buildActivity(OwnerActivity::class.java).setup()
    private val activity = controller.get()
    private val consent = Intent("test.SMS_CONSENT")
    private var otp: String? = null
    private var error: Exception? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun request() {
        // The callback stores whichever arrives, the OTP or the error.
        activity.incomingMessage.requestOtp("+91 98765 43210") { o, e -> otp = o; error = e }
        idle()
    }

    private fun broadcast(code: Int) {
        // GMS, the real sender, holds the permission the receiver demands of broadcasters.
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(code))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        idle()
    }

    private fun answerConsent(resultCode: Int, data: Intent?) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, started.intent.action)
        // Before the consent result, neither an OTP nor an error has been delivered.
        assertNull(otp ?: error)
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        idle()
    }

    @Test
    fun timeout() {
        request()
        broadcast(CommonStatusCodes.TIMEOUT)
        // A timeout launches no consent screen and fails with SmsTimeoutException.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertTrue(error is SmsTimeoutException)
    }

    @Test
    fun timeoutBeforeOreo() {
        // Forces SDK_INT to API 25 so the same timeout path runs as it would before Oreo.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        timeout()
    }

    @Test
    fun createdAfterStartTellsTheWaitTheListenerIsMissing() {
        // A null phone number is accepted here.
        createIncomingMessage(activity).requestOtp(null) { o, e -> otp = o; error = e }
        idle()
        broadcast(CommonStatusCodes.SUCCESS)
        assertTrue(error is SmsListenerException)
    }

    @Test
    fun denied() {
        request()
        broadcast(CommonStatusCodes.SUCCESS)
        // A cancelled consent yields ConsentDeniedException and no OTP.
        answerConsent(Activity.RESULT_CANCELED, null)
        assertNull(otp)
        assertTrue(error is ConsentDeniedException)
    }

    @Test
    fun destroyCancelsAndUnregisters() {
        request()
        // Destroying the owner cancels the pending wait, which delivers a CancellationException,
        // and unregisters the receiver.
        controller.destroy()
        idle()
        assertTrue(error is CancellationException)
        assertTrue(shadowOf(activity.application).registeredReceivers.isEmpty())
    }
}
