package com.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsService
import com.example.backend.GatewayBackend
import com.prirovia.loans.features.ScLoanCustomTabActivity
import com.prirovia.loans.features.ScLoanProcessorActivity
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScLoanFlowTest {
    private val backend = GatewayBackend().start()
    private lateinit var host: Activity
    private val looper get() = shadowOf(getMainLooper())
    /**
     * Every read pops the next started intent, so reading it consumes it.
     */
    private val started: Intent? get() = shadowOf(host).nextStartedActivity

    @Before
    fun setUp() {
        ScLoanSdk.setup(backend.baseUrl)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = backend.stop()

    private fun start(methodIntent: String, token: String): Pair<Deferred<ScLoanResponse?>, ScLoanProcessorActivity> {
        // Unconfined runs startInteraction on this thread right away, up to its first suspension,
        // so the processor intent has already been started when it is read.
        val outcome = CoroutineScope(Dispatchers.Unconfined).async { ScLoanSdk.startInteraction(host, methodIntent, token) }
        return outcome to Robolectric.buildActivity(ScLoanProcessorActivity::class.java, started).setup().get()
    }

    /**
     * Waits until the deferred has completed, so the await that follows returns at once.
     */
    private fun awaitOutcome(outcome: Deferred<ScLoanResponse?>, stepMs: Long = 0) =
        awaitMain(stepMs) { outcome.takeIf { it.isCompleted } }.let { runBlocking { it.await() } }

    /**
     * Null when the flow has relayed nothing for the token.
     */
    private fun relayed(token: String) =
        backend.store.getAsJsonObject("loanInteractions").getAsJsonObject(token)["response"]?.asJsonObject

    @Test
    fun redirectOpensCustomTabAndRelaysTheReturnLink() {
        val pm = shadowOf(host.packageManager)
        val browser = ComponentName("org.browser", "org.browser.Main")
        // An https browser activity and a tabs service live in the same package, so the tab
        // targets org.browser.
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val tabs = ComponentName("org.browser", "org.browser.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))

        val (outcome, processor) = start("loan_application", "LOAN-APP-1")
        val lenderText = processor.findViewById<TextView>(R.id.tvRedirectingToLender)
        // The processor first shows the lender's name and starts nothing until three seconds have
        // passed.
        assertEquals("Redirecting you to Lender A", awaitMain { lenderText.text.toString().ifEmpty { null } })
        assertNull(started)
        looper.idleFor(Duration.ofSeconds(3))
        // Once started, the custom-tab activity opens the lender's session URL in the browser.
        val tab = Robolectric.buildActivity(ScLoanCustomTabActivity::class.java, started).setup()
        looper.idle()
        val customTab = started!!
        assertEquals("org.browser", customTab.`package`)
        assertEquals("https://apply.lender-a.example/session/SES-100", customTab.dataString)

        // The return link with status=true completes the outcome and relays a true status.
        tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prirovia-loans://interaction?status=true")))
        assertEquals(true, awaitOutcome(outcome)?.status)
        assertEquals(true, relayed("LOAN-APP-1")!!["status"].asBoolean)
    }

    @Test
    fun nonRedirectPollsAndRelaysTheStatus() {
        val (outcome, _) = start("payment", "LOAN-PAY-1")
        // payment polls, and 500 ms per looper turn lets the polling delays elapse.
        assertEquals(true, awaitOutcome(outcome, stepMs = 500)?.status)
        assertEquals(true, relayed("LOAN-PAY-1")!!["status"].asBoolean)
    }

    @Test
    fun rotationWhileWaitingKeepsTheInteractionForTheRecreatedScreen() {
        val outcome = CoroutineScope(Dispatchers.Unconfined).async { ScLoanSdk.startInteraction(host, "payment", "LOAN-PAY-1") }
        // recreate rebuilds the screen as a rotation would, and the pending interaction still
        // completes.
        Robolectric.buildActivity(ScLoanProcessorActivity::class.java, started).setup().recreate()
        assertEquals(true, awaitOutcome(outcome, stepMs = 500)?.status)
    }

    @Test
    fun intentMismatchEndsWithInvalidInteractionIntent() {
        // LOAN-APP-1 does not match the payment intent, so the flow ends with
        // INVALID_INTERACTION_INTENT and relays nothing.
        val (outcome, _) = start("payment", "LOAN-APP-1")
        assertEquals(ScLoanError.INVALID_INTERACTION_INTENT.code, awaitOutcome(outcome)?.errorCode)
        assertNull(relayed("LOAN-APP-1"))
    }

    @Test
    fun backRelaysUserCancelled() {
        val (outcome, processor) = start("payment", "LOAN-PAY-1")
        processor.onBackPressedDispatcher.onBackPressed()
        assertEquals(ScLoanError.USER_CANCELLED.code, awaitOutcome(outcome)?.errorCode)
        assertEquals(ScLoanError.USER_CANCELLED.code, relayed("LOAN-PAY-1")!!["errorCode"].asInt)
    }
}
