/*
 * Launches with the caller-built Intent unchanged, and wraps the returned result code and possibly
 * null Intent into ActivityResultData.
 */
package com.example

import android.content.Context
import android.content.Intent

class IntentResultContract : ActivityResultContractBase<Intent, ActivityResultData>() {
    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): ActivityResultData = ActivityResultData(resultCode, intent)

    override fun createIntent(
        context: Context,
        input: Intent,
    ): Intent = input

    companion object
}
