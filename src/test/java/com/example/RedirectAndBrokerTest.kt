package com.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsService
import com.example.backend.GatewayBackend
import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import com.prirovia.gateway.screens.common.ComplianceDialogActivity
import com.prirovia.gateway.screens.common.LogoutRedirectActivity
import com.prirovia.gateway.screens.common.RedirectActivity
import com.prirovia.gateway.screens.smallplug.activity.PageCommitClient
import com.prirovia.gateway.screens.smallplug.activity.StandaloneWebViewActivity
import com.prirovia.gateway.screens.transaction.activity.TransactionProcessActivity
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RedirectAndBrokerTest {
    private val pageUrl = "https://pages.example/consent?step=1"
    private val results = mutableListOf<String>()
    /**
     * Each callback is flattened to one string, so a whole sequence of reports can be compared in
     * a single assert.
     */
    private val listener = PriroviaGatewaySdk.Listener { success, result, _, code, message -> results += "$success $result $code $message" }
    private var backend: GatewayBackend? = null

    @After
    fun stop() {
        backend?.stop()
        TransactionProcessActivity.altDefaultBrowser = false
    }

    /** Opens a redirect link; the browser's custom tabs service doesn't bind here, so the tab opens without a session. */
    private fun redirect(openType: String): RedirectActivity {
        // Stops any earlier backend so that each call sets the SDK up afresh; the listener is
        // assigned after setup on the current injector.
        backend?.stop()
        backend = startGateway()
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        SdkInjector.getInstance().gatewayRepository.resultListener = listener
        // The page URL is encoded so that its own ?step=1 stays inside the url parameter.
        val link = "prirovia-gateway://redirect?url=${URLEncoder.encode(pageUrl, "UTF-8")}&openType=$openType"
        return Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
    }

    @Test
    fun eachOpenTypeOpensTheUrlItNames() {
        // Registers a Chrome tabs service so the customtab case has a Chrome package to pin the
        // tab to.
        val chrome = ComponentName("com.android.chrome", "ChromeTabsService")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addServiceIfNotPresent(chrome)
            addIntentFilterForService(chrome, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        }
        val tabScreen = redirect("customtab")
        // The tab opens only after a delay, so the main looper is advanced three seconds first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val tab = shadowOf(tabScreen).nextStartedActivity
        // The tab is a VIEW intent for the page, pinned to Chrome's package.
        assertEquals(listOf(Intent.ACTION_VIEW, pageUrl, "com.android.chrome"), listOf(tab.action, tab.dataString, tab.`package`))

        val webScreen = redirect("webview")
        // webview starts StandaloneWebViewActivity with the page in its URL extra and finishes;
        // browser, below, just views the URL and finishes.
        val web = shadowOf(webScreen).nextStartedActivity
        assertEquals(StandaloneWebViewActivity::class.java.name, web.component!!.className)
        assertEquals(pageUrl, web.getStringExtra("URL"))
        assertTrue(webScreen.isFinishing)

        val browserScreen = redirect("browser")
        assertEquals(pageUrl, shadowOf(browserScreen).nextStartedActivity.dataString)
        assertTrue(browserScreen.isFinishing)
    }

    @Test
    fun chromeOnlyWithoutChromeReports4005() {
        // With Chrome required and no Chrome registered, the flow reports 4005 with the install
        // message and finishes.
        TransactionProcessActivity.altDefaultBrowser = true
        val screen = redirect("customtab")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        assertEquals(listOf("false ERROR 4005 Please install Google Chrome to continue."), results)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theWebViewScreenRevealsItsViewsOnceAfterTheFirstCommit() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StandaloneWebViewActivity::class.java).putExtra("URL", pageUrl)
        val screen = Robolectric.buildActivity(StandaloneWebViewActivity::class.java, intent).setup().get()
        // The screen loads the page itself and installs a PageCommitClient.
        assertEquals(pageUrl, shadowOf(screen.binding.webView).lastLoadedUrl)
        assertTrue(shadowOf(screen.binding.webView).webViewClient is PageCommitClient)
        // Robolectric's WebView has no handler: the client posts through one that has the main looper's.
        val webView = object : WebView(screen) {
            override fun getHandler() = Handler(Looper.getMainLooper())
        }
        // Built over the view that has a handler, so the reveal the client posts runs on the main
        // looper.
        val client = PageCommitClient(webView, screen)

        // After a commit and 500 ms, both the shimmer and the card are visible.
        client.onPageCommitVisible(webView, pageUrl)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(screen.binding.shimmerView.visibility, screen.binding.cardView.visibility))
        // The card is hidden and a second commit leaves it hidden, which shows the reveal happens
        // only once.
        screen.binding.cardView.visibility = View.GONE
        client.onPageCommitVisible(webView, pageUrl)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, screen.binding.cardView.visibility)
    }

    /** Starts the re-login flow for [gateway]; returns the compliance screen's intent, or null. */
    private fun reLogin(gateway: String): Intent? {
        backend?.stop()
        backend = startGateway(gateway)
        val partner = Robolectric.buildActivity(Activity::class.java).setup().get()
        PriroviaGatewaySdk.reLoginBroker(partner, "auth-9", listener)
        val screen = Robolectric.buildActivity(LogoutRedirectActivity::class.java, shadowOf(partner).nextStartedActivity).setup().get()
        // The screen finishes on its own, so waiting for that yields the intent it started, or
        // null if it started none.
        awaitMain { screen.isFinishing.takeIf { it } }
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun brokerReLoginOpensComplianceForAWebBrokerOrAnIframeBrokerOnceItsParamsCome() {
        for ((gateway, broker) in listOf("demo-gateway" to "northbroker", "iframe-gateway" to "eastbroker")) {
            val compliance = reLogin(gateway)!!
            assertEquals(ComplianceDialogActivity::class.java.name, compliance.component!!.className)
            assertEquals(listOf("auth-9", "NON_TRANSACTIONAL_INTENT", broker), listOf("AUTH_ID", "INTENT", "BROKER").map { compliance.getStringExtra(it) })
        }
        // A successful re-login reports nothing to the listener.
        assertTrue(results.isEmpty())
    }

    @Test
    fun brokerReLoginReportsNoBrokerAndFailedParams() {
        // no-broker-gateway gives NO_BROKER_ERROR and unknown-iframe-gateway's failed params give
        // API_ERROR; neither starts a screen.
        assertEquals(null, reLogin("no-broker-gateway"))
        assertEquals(null, reLogin("unknown-iframe-gateway"))
        assertEquals(
            listOf(SdkConstants.ErrorMap.NO_BROKER_ERROR, SdkConstants.ErrorMap.API_ERROR).map { "false ERROR ${it.code} ${it.error}" },
            results,
        )
    }
}
