/*
 * Carries messages between the gateway's web page and the app. parse turns a JSON string from the
 * page into an Event for the screen's view model or an OtpRequest for its SMS reader. handle then
 * runs that message against the hosting screen. Helpers here expose the bridge to the page, hide
 * views and add query parameters to URLs.
 */
package com.example

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.prirovia.gateway.services.incomingMessages.IncomingMessage
import org.json.JSONObject

/**
 * Takes the events that the gateway's web page sends through the JS bridge.
 */
interface JsBridgeHandler {
    fun handleEvent(type: WebViewRequest)
}

/**
 * What the page, or the screen on its behalf, asks of the app.
 */
enum class WebViewRequest {
    EXIT_PROMPT,
    SSL_FAILED,
}

/**
 * A screen that shows the gateway's page: its web view, its view model and its SMS reader.
 */
interface WebViewHost {
    val incomingMessage: IncomingMessage
    val webView: WebView
    val stateViewModel: JsBridgeHandler
}

interface ContextHost {
    val context: Context
}

typealias WebViewComponent = WebViewHost

/**
 * A message from the page, JSON with a "type": an "event" carries a [WebViewRequest] by name in "request";
 * an "otp" asks for the OTP of the SMS sent to "phone", which goes back (on the main thread) to the page's
 * function named in "callback" as (otp, error).
 */
sealed class WebViewMessage {
    abstract fun handle(component: WebViewComponent): Any?

    class Event(private val request: WebViewRequest) : WebViewMessage() {
        // Returns whatever handleEvent returns; the page gets no reply.
        override fun handle(component: WebViewComponent) = component.stateViewModel.handleEvent(request)
    }

    class OtpRequest(private val phone: String?, private val callback: String) : WebViewMessage() {
        /**
         * Example: otp "4821" with no error runs window.cb("4821", null); JSONObject.quote makes
         * each text a valid string literal, and a null prints as null.
         */
        override fun handle(component: WebViewComponent) =
            component.incomingMessage.requestOtp(phone) { otp, error ->
                component.webView.evaluateJavascript("window.$callback(${otp?.let(JSONObject::quote)}, ${error?.message?.let(JSONObject::quote)})", null)
            }
    }

    companion object {
        /** Null when the message isn't JSON, or of no known type. */
        fun parse(message: String): WebViewMessage? =
            try {
                // Throws JSONException for text that is not JSON or has no type, caught below.
                val json = JSONObject(message)
                // An unknown request name makes valueOf throw IllegalArgumentException, and a
                // missing callback throws JSONException; both end in null.
                when (json.getString("type")) {
                    "event" -> Event(WebViewRequest.valueOf(json.getString("request")))
                    "otp" -> OtpRequest(json.optString("phone").ifEmpty { null }, json.getString("callback"))
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
    }
}

/**
 * Exposes [bridge] to the page as window.PriroviaGateway, with JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
fun WebView.addGatewayJsInterface(bridge: Any): WebView =
    apply {
        // Added under the name PriroviaGateway; the page sees the object only after its next load.
        settings.javaScriptEnabled = true
        addJavascriptInterface(bridge, "PriroviaGateway")
    }

fun View.hide() {
    // GONE, so the view also gives up its space in the layout.
    visibility = View.GONE
}

object UrlUtils {
    /**
     * Appends key=value (the value URL-encoded) to [url], after its "?" or "&" if it ends with one.
     */
    fun appendParam(url: String, key: String, value: String): String {
        // Example: "a?" gives "a?k=v", "a?x=1" gives "a?x=1&k=v", and "a" gives "a?k=v".
        val separator = when {
            url.endsWith("?") || url.endsWith("&") -> ""
            url.contains("?") -> "&"
            else -> "?"
        }
        // Only the value is encoded, with spaces turned into '+'; the key and url are appended as
        // given.
        return url + separator + key + "=" + java.net.URLEncoder.encode(value, "UTF-8")
    }
}
