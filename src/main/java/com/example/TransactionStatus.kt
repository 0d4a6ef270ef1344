/*
 * Turns a poll-status answer into the SDK's stored outcome: a success flag and an error detail.
 */
package com.example

import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.data.models.PollStatusResponse
import com.prirovia.gateway.data.models.PriroviaTransaction

/**
 * A transaction's final status as the SDK keeps it.
 */
open class TransactionStatusData(val success: Boolean, open val errorDetail: String?)

object TransactionStatusMapper {
    /**
     * A COMPLETED transaction is a success; any other is an [ErrorResult] with the backend's error (or
     * API_ERROR's) and, as detail, the request that ended the screen.
     */
    fun map(
        @Suppress("UNUSED_PARAMETER") handler: JsBridgeHandler,
        response: PollStatusResponse<PriroviaTransaction>,
        type: WebViewRequest,
    ): TransactionStatusData {
        // A null transaction is not COMPLETED, so it maps to an error with API_ERROR's code and
        // message.
        val transaction = response.transaction
        return if (transaction?.status == "COMPLETED") {
            TransactionStatusData(true, null)
        } else {
            // Example: a transaction that is not completed, with no error code but a message,
            // gives code 2000, that message and detail "EXIT_PROMPT" when type is EXIT_PROMPT.
            ErrorResult(
                transaction?.errorCode ?: SdkConstants.ErrorMap.API_ERROR.code,
                transaction?.errorMessage ?: SdkConstants.ErrorMap.API_ERROR.error,
                type.name,
            )
        }
    }
}
