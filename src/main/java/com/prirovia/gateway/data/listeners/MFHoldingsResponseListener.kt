/*
 * Declares the single error callback a partner implements for holdings imports.
 */
package com.prirovia.gateway.data.listeners

/**
 * The partner's callback for a mutual-fund holdings import that could not be completed.
 */
interface MFHoldingsResponseListener {
    fun onError(errorCode: Int, errorMessage: String, data: Any?)
}
