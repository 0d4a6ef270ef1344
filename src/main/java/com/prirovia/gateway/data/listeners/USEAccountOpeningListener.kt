/*
 * Declares success and error callbacks; an error may carry a lead id, which can be null.
 */
package com.prirovia.gateway.data.listeners

/**
 * The partner's callbacks for the account opening flow.
 */
interface USEAccountOpeningListener {
    fun onSuccess(response: String)

    fun onError(errorCode: Int, errorMessage: String, leadId: String?)
}
