/*
 * Takes a deep-link data string, reads its openType and url query parameters, decodes the url, and
 * opens it in a Custom Tab, StandaloneWebViewActivity or an external browser. For a Custom Tab, it
 * binds the Custom Tabs service and polls for up to three seconds for a session before launching,
 * with or without that session. chromePackage is set on every Custom Tab launch attempt and is
 * checked in onResume, so coming back from the tab finishes this activity. Launch failures are
 * reported through ErrorHandlerViewModel with code 4005.
 */
package com.prirovia.gateway.screens.common

import android.content.ComponentName
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.example.ChromeBrowserHelper
import com.example.ErrorHandlerViewModel
import com.example.R
import com.example.SdkInjector
import com.example.ViewModelFactory
import com.prirovia.gateway.data.OpenType
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import com.prirovia.gateway.screens.smallplug.activity.StandaloneWebViewActivity
import com.prirovia.gateway.screens.transaction.activity.TransactionProcessActivity

import java.net.URLDecoder

import javax.inject.Inject

internal class RedirectActivity : AppCompatActivity() {

    /**
     * Stays non-null from binding until onDestroy unbinds it.
     */
    private var serviceConnection: CustomTabsServiceConnection? = null

    /**
     * Filled asynchronously by ChromeServiceConnection; the timer polls it.
     */
    private var customTabsSession: CustomTabsSession? = null

    /**
     * Null until a Custom Tab launch is attempted; onResume finishes the activity once it is
     * non-null.
     */
    private var chromePackage: String? = null

    /**
     * Defaults to CUSTOMTAB when the intent has no openType parameter.
     */
    private var openType: String = OpenType.CUSTOMTAB.type

    @Inject
    lateinit var appViewModelFactory: ViewModelFactory

    private val viewModel by lazy {
        ViewModelProvider(this, appViewModelFactory).get(ErrorHandlerViewModel::class.java)
    }

    /**
     * Assigned only in waitForChromeInit, and cancelled from its own onTick once the session is
     * ready.
     */
    lateinit var waitingForChromeInitCountDownTimer: CountDownTimer

    private fun waitForChromeInit(url: String) {
        serviceConnection = ChromeServiceConnection()
        val packagename =
            getChromePackage() ?: ChromeBrowserHelper.obtain().getDefaultChromePackage()
        CustomTabsClient.bindCustomTabsService(
            this, packagename, serviceConnection!!
        )

        waitingForChromeInitCountDownTimer =
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (customTabsSession != null && serviceConnection != null) {
                        launchCustomTab(url)
                        // Cancelling inside onTick stops onFinish from launching the URL a second
                        // time.
                        waitingForChromeInitCountDownTimer.cancel()
                    }
                }

                override fun onFinish() {
                    // Launches even if no session arrived; launchCustomTab then uses a builder
                    // without a session.
                    launchCustomTab(url)
                }
            }
        waitingForChromeInitCountDownTimer.start()
    }

    private fun launchCustomTab(url: String) {
        (customTabsSession?.let {
            CustomTabsIntent.Builder(
                it
            )
        } ?: CustomTabsIntent.Builder()).also {
            it.enableUrlBarHiding()
            it.setToolbarColor(
                ContextCompat.getColor(
                    this@RedirectActivity,
                    R.color.colorPrimary
                )
            )
            it.setCloseButtonIcon(
                BitmapFactory.decodeResource(
                    this@RedirectActivity.resources,
                    R.drawable.ic_close
                )
            )
            it.setStartAnimations(
                this@RedirectActivity, R.anim.enter_recall,
                android.R.anim.fade_out
            )
            it.setExitAnimations(
                this@RedirectActivity, R.anim.enter_recall,
                android.R.anim.fade_out
            )
            // altDefaultBrowser is a static flag owned by TransactionProcessActivity; when it is
            // set, a missing Chrome package is treated as an error instead of being left to the
            // system.
            if (TransactionProcessActivity.altDefaultBrowser) {
                chromePackage = getChromePackage()
                if (chromePackage != null) {
                    val packageName = this.chromePackage
                    Log.e("mytag", packageName!!)
                    try {
                        val customTabsIntent = it.build()
                        // Pins the intent to the Chrome package, so no other browser handles the
                        // URL.
                        customTabsIntent.intent.`package` = packageName
                        customTabsIntent.launchUrl(this, Uri.parse(url).buildUpon().build())
                        Log.e("mytag", url)
                    } catch (e: Exception) {
                        viewModel.updateResult(
                            false, PriroviaGatewaySdk.Result.ERROR, null, 4005,
                            "Please install Google Chrome to continue."
                        )
                        finish()
                    }
                } else {
                    viewModel.updateResult(
                        false, PriroviaGatewaySdk.Result.ERROR, null, 4005,
                        "Please install Google Chrome to continue."
                    )
                    finish()
                }
            } else {
                // Set to empty rather than a package name, only so that onResume sees it as
                // non-null and finishes.
                chromePackage = ""
                try {
                    val customTabsIntent = it.build()
                    // getChromePackage may return null here, which clears the package restriction
                    // and lets the system choose the handler.
                    customTabsIntent.intent.`package` = getChromePackage()
                    customTabsIntent.launchUrl(this, Uri.parse(url).buildUpon().build())
                    Log.e("mytag2", url)
                } catch (e: Exception) {
                    viewModel.updateResult(
                        false, PriroviaGatewaySdk.Result.ERROR, null, 4005,
                        "Please install Google Chrome to continue."
                    )
                    finish()
                }
            }
        }
    }

    private fun getChromePackage(): String? {
        return ChromeBrowserHelper.forPackageManager(this.packageManager)
            .getChromePackage()
    }

    private fun handleIntentData() {
        // Without a data string or a url parameter nothing is launched. A decode failure or an
        // unknown openType just finishes. For example, a url value of a%20b decodes to "a b"
        // before it is dispatched.
        val data = this.intent.dataString
        if (data != null) {
            Log.e("mytag", data)
            val parseUri = Uri.parse(data)
            parseUri.getQueryParameter("openType")?.let {
                openType = it
            }
            val queryParameter = parseUri.getQueryParameter("url")
            if (null != queryParameter) {
                try {
                    // Decoding can throw on malformed percent-escapes; the catch below turns that
                    // into finish().
                    val url = URLDecoder.decode(queryParameter, "UTF-8")
                    when {
                        openType == OpenType.CUSTOMTAB.type -> {
                            waitForChromeInit(url)
                        }
                        openType == OpenType.WEBVIEW.type -> {
                            StandaloneWebViewActivity.launch(this, url)
                            finish()
                        }
                        openType == OpenType.BROWSER.type -> {
                            startActivity(Intent(Intent.ACTION_VIEW).apply {
                                setData(
                                    Uri.parse(
                                        url
                                    )
                                )
                            })
                            finish()
                        }
                        else -> {
                            finish()
                        }
                    }
                } catch (exception: Exception) {
                    finish()
                }
            }
        }

    }

    /**
     * The intent is not read here; onResume does it, so it can tell a first start from a return
     * from the tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SdkInjector.getInstance().component().inject(this)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_redirect)
    }


    /**
     * Service connection with CCT
     */
    internal inner class ChromeServiceConnection : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(
            name: ComponentName,
            client: CustomTabsClient
        ) {
            client.also {
                // The session is stored for the timer in waitForChromeInit, which decides whether
                // to launch with it.
                customTabsSession = it.newSession(object : CustomTabsCallback() {})
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    override fun onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so the exception is caught and logged.
        try {
            serviceConnection?.let {
                unbindService(it)
                serviceConnection = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume chromePackage is null and the intent is processed; after a Custom
        // Tab launch attempt it is non-null, so returning here closes the activity.
        if (chromePackage != null) finish()
        else handleIntentData()
    }
}
