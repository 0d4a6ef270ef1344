/*
 * Wraps a Flutter method-channel result so that replies sent from any thread reach the wrapped
 * result on the activity's UI thread.
 */
package com.example

import android.app.Activity
import io.flutter.plugin.common.MethodChannel

class MainThreadResult(
    private val rawResult: MethodChannel.Result,
    private val activity: Activity
) : MethodChannel.Result {

    /**
     * Set on the UI thread once a reply has been forwarded to the wrapped result.
     */
    private var resultSent: Boolean = false

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // Posting means this call returns before rawResult receives the reply.
        activity.runOnUiThread {
            postError(errorCode, errorMessage, errorDetails)
        }
    }

    override fun notImplemented() {
        activity.runOnUiThread { postNotImplemented() }
    }

    override fun success(result: Any?) {
        activity.runOnUiThread {
            postSuccess(result)
        }
    }

    private fun postError(errorCode: String, message: String?, details: Any?) {
        rawResult.error(errorCode, message, details)
        resultSent = true
    }

    private fun postNotImplemented() {
        rawResult.notImplemented()
        resultSent = true
    }

    private fun postSuccess(result: Any?) {
        rawResult.success(result)
        resultSent = true
    }
}
