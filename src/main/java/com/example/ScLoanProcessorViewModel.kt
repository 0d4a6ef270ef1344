/*
 * Wraps the ScLoanApi calls for one InteractionRequest, unwrapping each LoanData envelope, and
 * turns any failure into the exception the partner receives. The API is looked up through
 * ScLoanSdk's instance on every call, so ScLoanSdk.setup must have run first or the lookup throws
 * IllegalStateException.
 */
package com.example

import androidx.lifecycle.ViewModel
import retrofit2.HttpException

/**
 * The loans processor's calls to the loans backend, made for the request's interaction token.
 */
internal class ScLoanProcessorViewModel : ViewModel() {

    /**
     * A getter, so a later setup call is picked up on the next request.
     */
    private val api: ScLoanApi
        get() = ScLoanSdk.instance.api

    /** The interaction to run, or null when it has already been answered. */
    suspend fun fetchInteraction(request: InteractionRequest): LoanInteraction? =
        api.getInteraction(request.interactionToken).data

    /** The current status of a non-redirect interaction's session. */
    suspend fun pollStatus(request: InteractionRequest, sessionToken: String): ScLoanResponse =
        api.pollStatus(request.interactionToken, sessionToken).data

    /** Relays [response] to the partner through the backend and returns the backend's outcome. */
    suspend fun submitResponse(request: InteractionRequest, response: ScLoanResponse): ScLoanOutcome =
        api.submitResponse(request.interactionToken, response).data

    /**
     * The exception the partner's call receives: the SDK's own pass through, a backend refusal
     * carries the backend's answer, anything else its message.
     */
    fun mapError(t: Throwable): Throwable = when (t) {
        is ScLoanException -> t
        is HttpException -> ScLoanError.API_ERROR.getScLoanErrorWithData(t.response()?.errorBody()?.string())
        else -> ScLoanError.INTERNAL_ERROR.getScLoanErrorWithData(t.message ?: t.toString())
    }
}
