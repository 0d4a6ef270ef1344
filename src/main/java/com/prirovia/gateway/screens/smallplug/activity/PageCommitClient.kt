/*
 * Shows StandaloneWebViewActivity's shimmer header and card after its page first becomes visible.
 * It writes through the activity's internal binding and pageShown flag. Each page commit posts a
 * task on the WebView's handler with a 500 ms delay.
 */
package com.prirovia.gateway.screens.smallplug.activity

import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient

import com.example.AnimRes

class PageCommitClient(
    private val webView: WebView,
    private val activity: StandaloneWebViewActivity
) : WebViewClient() {

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)

        val r = Runnable {
            // Later commits still post a task, but once pageShown is true the task does nothing.
            if (!activity.pageShown) {
                activity.binding.shimmerView.startAnimation(AnimationUtils.loadAnimation(activity, AnimRes.enterAnimation))
                activity.binding.shimmerView.visibility = View.VISIBLE

                activity.binding.cardView.startAnimation(AnimationUtils.loadAnimation(activity, AnimRes.enterAnimation))
                activity.binding.cardView.visibility = View.VISIBLE

                // Changes the WebView from the transparent background set during setup to white
                // once the card shows.
                view?.setBackgroundColor(Color.WHITE)
                activity.pageShown = true
            }
        }

        // Reveal the header and card shortly after the page becomes visible, only once.
        webView.handler.postDelayed(r, 500)
    }
}
