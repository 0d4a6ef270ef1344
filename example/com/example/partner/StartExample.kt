// The README's start: runs the example partner app under Robolectric (the SDK's host here) against the
// backend stand-in, plays the user's part of the flow named by -Dflow, and prints each intent a screen fires.
package com.example.partner

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.example.awaitMain
import com.example.backend.GatewayBackend
import com.prirovia.loans.features.ScLoanCustomTabActivity
import com.prirovia.loans.features.ScLoanProcessorActivity
import com.prirovia.gateway.screens.mutualfunds.activity.MFHoldingsActivity
import com.prirovia.gateway.screens.useAccountOpening.activity.USEAccountOpeningActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The JUnit runner provides the Android environment; one flow runs per invocation, chosen by the
 * flow system property.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    /** Runs the main looper until [screen] fires an intent; prints and returns it. */
    private fun nextIntent(screen: Activity): Intent {
        // nextStartedActivity removes the intent it returns, so repeated calls on one screen walk
        // through its launches in order.
        val intent = awaitMain(stepMs = 50) { shadowOf(screen).nextStartedActivity }
        // A missing action, component or data prints as an empty string.
        println("${screen.javaClass.simpleName} fires: ${intent.action ?: ""} ${intent.component?.className ?: ""} ${intent.dataString ?: ""}")
        return intent
    }

    @Test
    fun run() {
        // The backend must run before its baseUrl is read into the partner's intent; it is stopped
        // after the flow ends.
        val backend = GatewayBackend().start()
        // With no -Dflow given, the account-opening flow runs.
        val flow = System.getProperty("flow", "account-opening")
        val start = Intent(RuntimeEnvironment.getApplication(), PartnerActivity::class.java)
            .putExtra("flow", flow)
            .putExtra("baseUrl", backend.baseUrl)
        // setup() drives the activity through create, start and resume; the SDK screen its
        // coroutine launches is then awaited by nextIntent.
        val partner = Robolectric.buildActivity(PartnerActivity::class.java, start).setup().get()
        when (flow) {
            "account-opening" -> {
                // Each screen is built from the very intent its predecessor fired, so the extras
                // the SDK put there reach it.
                val screen = Robolectric.buildActivity(USEAccountOpeningActivity::class.java, nextIntent(partner)).setup()
                nextIntent(screen.get())
                println("user: finishes in the tab and comes back through the app link with leadId=LEAD-100")
                // newIntent hands the return link, carrying leadId LEAD-100, to the running screen
                // instead of building a new one.
                screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirovia-gateway://account-opening?leadId=LEAD-100")))
                // takeIf turns false into null, so awaitMain keeps stepping the looper until the
                // screen is finishing.
                awaitMain(stepMs = 50) { screen.get().isFinishing.takeIf { it } }
            }
            "mf-holdings" -> {
                val screen = Robolectric.buildActivity(MFHoldingsActivity::class.java, nextIntent(partner)).setup().get()
                println("MFHoldingsActivity loads: ${shadowOf(screen.webView).lastLoadedUrl}")
                println("user: presses back twice")
                // The two back presses are all the user does here; the backend's record then shows
                // the status the transaction ended with.
                screen.onBackPressed()
                screen.onBackPressed()
                awaitMain(stepMs = 50) { screen.isFinishing.takeIf { it } }
                println("backend: transaction MF-TXN-1 is now ${backend.transaction("MF-TXN-1")}")
            }
            "loan" -> {
                // The loan flow passes through two SDK screens: the processor fires the tab
                // screen, and the tab screen fires the page it opens.
                val processor = Robolectric.buildActivity(ScLoanProcessorActivity::class.java, nextIntent(partner)).setup().get()
                val tab = Robolectric.buildActivity(ScLoanCustomTabActivity::class.java, nextIntent(processor)).setup().get()
                val webView = nextIntent(tab)
                println("user: closes the lender's page")
                // Answering the tab's launch with RESULT_CANCELED and no data plays a closed page;
                // the processor is then awaited until it finishes.
                shadowOf(tab).receiveResult(webView, Activity.RESULT_CANCELED, null)
                awaitMain(stepMs = 50) { processor.isFinishing.takeIf { it } }
            }
        }
        println("done: $flow")
        backend.stop()
    }
}
