/*
 * Shows one URL, passed by launch as the "URL" extra, in a WebView with a back button.
 * PageCommitClient reveals the header and card through this activity's internal binding and
 * pageShown fields. onCreate inflates the binding before setupViews and setupWebView because both
 * of them use it. On pause, pending work on the activity's handler is cleared and a transition is
 * set.
 */
package com.prirovia.gateway.screens.smallplug.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.example.AnimRes
import com.example.DrawableRes
import com.example.StandaloneWebViewBinding

class StandaloneWebViewActivity : AppCompatActivity() {

    internal lateinit var binding: StandaloneWebViewBinding
    /**
     * Created through HandlerInitializer on first access, which happens in onPause.
     */
    private val handler: Handler by lazy(HandlerInitializer)

    /**
     * Stays false until PageCommitClient's delayed reveal first runs and sets it.
     */
    internal var pageShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.parseColor("#1f7ae0")
        binding = StandaloneWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        setupWebView()
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        overridePendingTransition(AnimRes.enterAnimation, AnimRes.exitAnimation)
    }

    private fun setupViews() {
        binding.ivBack.setOnClickListener { finish() }
        binding.cardView.setBackgroundResource(DrawableRes.cardBackground)
    }

    private fun setupWebView() {
        binding.webView.apply {
            settings.apply {
                domStorageEnabled = true
            }
            // Stays transparent until PageCommitClient sets it to white.
            setBackgroundColor(Color.TRANSPARENT)
            WebView.setWebContentsDebuggingEnabled(false)
            webViewClient = PageCommitClient(this, this@StandaloneWebViewActivity)
            // The !! throws if the activity starts without the "URL" extra; launch always sets it.
            loadUrl(intent.getStringExtra("URL")!!)
        }
        CookieManager.getInstance().setAcceptCookie(true)
        // The third-party cookie setting applies to each WebView separately, so it is given
        // binding.webView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
    }

    companion object {
        fun launch(context: Context, url: String) {
            context.startActivity(Intent(context, StandaloneWebViewActivity::class.java).putExtra("URL", url))
        }
    }
}
