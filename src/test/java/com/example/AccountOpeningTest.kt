package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.data.listeners.USEAccountOpeningListener
import com.prirovia.gateway.data.models.accountOpening.SignUpConfig
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import com.prirovia.gateway.screens.useAccountOpening.activity.USEAccountOpeningActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AccountOpeningTest {
    /**
     * Created with the instance, so SDK setup is done before any test body runs.
     */
    private val backend = startGateway()
    private val outcomes = mutableListOf<String>()
    private val listener = object : USEAccountOpeningListener {
        override fun onSuccess(response: String) {
            outcomes += "success $response"
        }

        override fun onError(errorCode: Int, errorMessage: String, leadId: String?) {
            outcomes += "error $errorCode $leadId"
        }
    }

    @After
    fun stop() = backend.stop()

    /** Opens the account-opening screen for [opaqueId]; returns it with the URL its tab opened. */
    private fun open(opaqueId: String): Pair<ActivityController<USEAccountOpeningActivity>, Uri> {
        val partner = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only utmSource is set among the UTM fields, and the expected query shows that the null
        // UTM fields are left out of the URL.
        val config = SignUpConfig(opaqueId, SignUpConfig.UserInfo("user-7", "PAN"), SignUpConfig.UtmParams(utmSource = "app"), true)
        PriroviaGatewaySdk.openAccount(partner, config, hashMapOf("lang" to "en"), listener)
        val screen = Robolectric.buildActivity(USEAccountOpeningActivity::class.java, shadowOf(partner).nextStartedActivity).setup()
        // The screen fires its tab only after a delay, so awaitMain pumps the main looper until a
        // started intent appears; that intent's data is the account-opening URL.
        return screen to awaitMain { shadowOf(screen.get()).nextStartedActivity }.data!!
    }

    private fun returnWithLead(screen: ActivityController<USEAccountOpeningActivity>, leadId: String) {
        // The link arrives as a new intent to the screen that is already running.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirovia-gateway://account-opening?leadId=$leadId")))
        // Waits for the first recorded outcome and throws after 500 turns if none arrives.
        awaitMain { outcomes.firstOrNull() }
    }

    @Test
    fun opensTheConfiguredUrlAndReportsTheLeadItReturnsWith() {
        val (screen, url) = open("OPQ-2")

        assertEquals("https://onboarding-dev.accounts.example/accounts", url.toString().substringBefore('?'))
        // Query order is gateway and device type, then v, then the signup fields, then the
        // additionalConfig entries.
        assertEquals(
            "gateway=demo-gateway&deviceType=android&v=3.12.1&opaqueId=OPQ-2&userId=user-7&idType=PAN&utmSource=app&retargeting=true&lang=en",
            url.encodedQuery,
        )
        returnWithLead(screen, "LEAD-200")
        // The success payload is a JSON object that carries the lead id; the whole outcome string
        // serves as the failure message.
        assertTrue(outcomes.single(), outcomes.single().startsWith("success {") && "\"leadId\":\"LEAD-200\"" in outcomes.single())
        // takeIf { it } stays null until isFinishing turns true, so this waits for the screen to
        // finish.
        assertTrue(awaitMain { screen.get().isFinishing.takeIf { it } })
    }

    @Test
    fun anUnknownLeadIsAnApiError() {
        val (screen, _) = open("OPQ-404")

        returnWithLead(screen, "LEAD-404")
        // An unknown lead reaches the listener as API_ERROR with a null lead id.
        assertEquals(listOf("error ${SdkConstants.ErrorMap.API_ERROR.code} null"), outcomes)
    }
}
