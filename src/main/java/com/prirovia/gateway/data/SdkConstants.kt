package com.prirovia.gateway.data

/**
 * Holds the gateway SDK's fixed error codes and messages; TransactionStatusMapper falls back to
 * API_ERROR.
 */
object SdkConstants {

    /**
     * Errors reported to the partner's listeners.
     */
    enum class ErrorMap(val code: Int, val error: String) {
        API_ERROR(2000, "Something went wrong. Please try again."),
        NO_BROKER_ERROR(2001, "No broker is connected for this user."),
    }
}
