/*
 * Hosts a web page in a WebView and passes the page's messages to MutualFundsHoldingsViewModel
 * through a JavaScript bridge, while the view model's statusLiveData steers the screen. onCreate
 * injects dependencies first, then observes statusLiveData, then calls setupWebView, which loads
 * the URL the view model builds. Back presses go back through WebView history first; once that is
 * empty, a second press within three seconds posts ExitPrompt. An SSL error cancels the load and
 * posts SslFailed. The observer finishes the activity on Finish and hands ExitPrompt and SslFailed
 * back to the view model as WebViewRequest values.
 */
package com.prirovia.gateway.screens.mutualfunds.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.example.ActivityMfholdingsBinding
import com.example.ContextHost
import com.example.JsBridgeHandler
import com.example.MutualFundsHoldingsViewModel
import com.example.SdkInjector
import com.example.ViewModelFactory
import com.example.WebViewHost
import com.example.WebViewRequest
import com.example.addGatewayJsInterface
import com.example.createIncomingMessage
import com.example.hide
import com.prirovia.gateway.services.incomingMessages.IncomingMessage

import javax.inject.Inject

class MFHoldingsActivity : AppCompatActivity(), WebViewHost, ContextHost {

    /**
     * Set by the inject call in onCreate, and it must be set before viewModel is first read
     * because the lazy delegate passes it to ViewModelProvider.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory

    private val binding by lazy { ActivityMfholdingsBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this, viewModelFactory)[MutualFundsHoldingsViewModel::class.java] }

    override val incomingMessage: IncomingMessage = createIncomingMessage(this)

    /**
     * These getters read through the lazy binding and viewModel, so the first read creates them.
     */
    override val webView: WebView get() = binding.webView
    override val stateViewModel: JsBridgeHandler get() = viewModel
    override val context: Context get() = this

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // With the last press at 10000 ms and this one at 12000, 13000 > 12000 and ExitPrompt
            // is posted; at 14000 the toast shows instead. Because lastBackPressTime starts at 0,
            // the first press always shows the toast.
            if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                viewModel.statusLiveData.postValue(NavigationEvent.ExitPrompt)
            } else {
                Toast.makeText(baseContext, "Press back again to exit", Toast.LENGTH_LONG).show()
            }
            // Updated in both branches, so every press starts a new three-second window.
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    private var lastBackPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so viewModelFactory is set before anything can reach
        // viewModel.
        SdkInjector.getInstance().component().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The observer is tied to this activity's lifecycle and receives postValue updates on the
        // main thread.
        viewModel.statusLiveData.observe(this) {
            if (it == NavigationEvent.Finish) {
                finish()
            } else if (it == NavigationEvent.ExitPrompt || it == NavigationEvent.SslFailed) {
                viewModel.handleEvent(if (it == NavigationEvent.SslFailed) WebViewRequest.SSL_FAILED else WebViewRequest.EXIT_PROMPT)
            }
        }
        setupWebView()
    }

    fun setupWebView() {
        // The bridge is added before loadUrl is called below.
        binding.webView
            .addGatewayJsInterface(JsBridge(this))
            .apply {
                webViewClient = object : WebViewClient() {
                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        // Hides the loading animation once the new page's first frame is visible.
                        binding.animationView.hide()
                        super.onPageCommitVisible(view, url)
                    }

                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                        // Needs the qualified this, because a bare this here is the WebViewClient.
                        this@MFHoldingsActivity.viewModel.statusLiveData.postValue(NavigationEvent.SslFailed)
                        // Cancelling stops the load instead of going on with the failed
                        // certificate.
                        handler?.cancel()
                    }
                }
                loadUrl(viewModel.buildImportUrl())
            }
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, MFHoldingsActivity::class.java))
            // Passing 0 for both animations turns off the transition.
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Hands the page's messages to the activity's view model.
     */
    class JsBridge(private val context: MFHoldingsActivity) {
        /**
         * Only JavaScript calls this method, so no Kotlin code refers to it.
         */
        @Suppress("unused")
        @JavascriptInterface
        fun dispatch(message: String) {
            // WebView calls JavascriptInterface methods on a background thread, not on the main
            // thread.
            context.viewModel.dispatchMessage(message, context)
        }
    }

    sealed class NavigationEvent {
        object Finish : NavigationEvent()
        object ExitPrompt : NavigationEvent()
        object SslFailed : NavigationEvent()
    }
}
