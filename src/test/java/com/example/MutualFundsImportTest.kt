package com.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.data.UpdateDeviceTypeBody
import com.prirovia.gateway.data.listeners.MFHoldingsResponseListener
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import com.prirovia.gateway.screens.mutualfunds.activity.MFHoldingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MutualFundsImportTest {
    private val backend = startGateway()
    private val errors = mutableListOf<String>()

    @After
    fun stop() = backend.stop()

    private fun import(transactionId: String): MFHoldingsActivity {
        val partner = Robolectric.buildActivity(Activity::class.java).setup().get()
        PriroviaGatewaySdk.importMutualFundHoldings(partner, transactionId, object : MFHoldingsResponseListener {
            override fun onError(errorCode: Int, errorMessage: String, data: Any?) {
                errors += "$errorCode $errorMessage $data"
            }
        })
        return Robolectric.buildActivity(MFHoldingsActivity::class.java, shadowOf(partner).nextStartedActivity).setup().get()
    }

    @Test
    fun loadsTheImportPageAndSavesTheStatusOnTheSecondBack() {
        val screen = import("MF-TXN-2")

        // The import URL carries the transaction id, the gateway and clientType android.
        assertEquals(
            "https://dev.platform.example/mutualfunds/import/?transactionId=MF-TXN-2&gateway=demo-gateway&clientType=android",
            shadowOf(screen.webView).lastLoadedUrl,
        )
        awaitMain { backend.transaction("MF-TXN-2")!!["deviceType"]?.asString }.let { assertEquals("android", it) }
        // The first back press only shows the toast and keeps the screen open; the second press
        // finishes it.
        screen.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        awaitMain { screen.isFinishing.takeIf { it } }
        val status = SdkInjector.getInstance().gatewayRepository.transactionStatuses["MF-TXN-2"] as ErrorResult
        assertEquals(listOf(1012, "Holdings could not be fetched", "EXIT_PROMPT"), listOf(status.errorCode, status.errorMessage, status.errorDetail))
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aFailedPollFromTheBridgeReportsAnApiError() {
        val screen = import("MF-TXN-404")

        // For MF-TXN-404 the poll fails, so the listener gets API_ERROR with null data and the
        // screen finishes.
        MFHoldingsActivity.JsBridge(screen).dispatch("""{"type":"event","request":"EXIT_PROMPT"}""")
        awaitMain { screen.isFinishing.takeIf { it } }
        assertEquals(listOf("${SdkConstants.ErrorMap.API_ERROR.code} ${SdkConstants.ErrorMap.API_ERROR.error} null"), errors)
    }

    @Test
    fun aPollThatThrowsReportsAnApiErrorAndFinishes() {
        // In this fake, pollStatus throws, saving does nothing and the device-type update fails,
        // which isolates how a thrown poll is reported.
        val repository = object : MutualFundsRepository {
            override val listeners = hashMapOf<String, Any>("MF-TXN-9" to object : MFHoldingsResponseListener {
                override fun onError(errorCode: Int, errorMessage: String, data: Any?) {
                    errors += "$errorCode $errorMessage $data"
                }
            })
            override val mfTransactionId = "MF-TXN-9"
            override val buildType = "development"
            override val currentGateway = "demo-gateway"
            override suspend fun pollStatus(transactionId: String) = throw IllegalStateException("connection reset")
            override fun saveTransactionStatus(transactionId: String, status: TransactionStatusData) {}
            override suspend fun updateDeviceTypeInDb(body: UpdateDeviceTypeBody) = PollResult.Failure(IllegalStateException(), -1)
        }
        val viewModel = MutualFundsHoldingsViewModel(repository)

        // The thrown poll becomes API_ERROR on the MF-TXN-9 listener and a Finish navigation
        // event.
        viewModel.handleEvent(WebViewRequest.EXIT_PROMPT)
        assertEquals(MFHoldingsActivity.NavigationEvent.Finish, awaitMain { viewModel.statusLiveData.value })
        assertEquals(listOf("${SdkConstants.ErrorMap.API_ERROR.code} ${SdkConstants.ErrorMap.API_ERROR.error} null"), errors)
    }

    @Test
    fun anOtpRequestFromThePageIsAnsweredWithTheConsentedSmsOtp() {
        val screen = import("MF-TXN-1")
        // The page asks for an OTP for a phone number and names onOtp as the function to call
        // back.
        MFHoldingsActivity.JsBridge(screen).dispatch("""{"type":"otp","phone":"+91 98765 43210","callback":"onOtp"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // GMS, the real sender, holds the permission the receiver demands of broadcasters.
        shadowOf(screen.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        val consent = Intent("test.SMS_CONSENT")
        screen.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent),
        )
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(consent.action, started.intent.action)
        // The OTP taken from this text is 482913, not the digits of the phone number.
        val sms = Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "OTP for 98765 43210 is 482913. Do not share it.")
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, sms)
        shadowOf(Looper.getMainLooper()).idle()
        // The page is answered by calling window.onOtp with the OTP string and null in place of an
        // error.
        assertEquals("window.onOtp(\"482913\", null)", shadowOf(screen.webView).lastEvaluatedJavascript)
    }
}
