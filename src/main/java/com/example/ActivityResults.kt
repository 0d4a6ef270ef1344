package com.example

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/** Base type of [IntentResultContract]: androidx's contract. */
typealias ActivityResultContractBase<I, O> = ActivityResultContract<I, O>

/** Result type of [IntentResultContract]: androidx's result, as the activity-result registry hands it over. */
typealias ActivityResultData = ActivityResult

/** True when the launched activity answered [Activity.RESULT_OK]. */
val ActivityResult.isResultOk: Boolean get() = resultCode == Activity.RESULT_OK
