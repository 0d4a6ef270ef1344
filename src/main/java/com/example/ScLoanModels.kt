/*
 * Defines the loans SDK's data. It covers the response a partner receives, the error enum that
 * builds either a failed response or an exception from one code and message, and the backend's
 * interaction and envelope types. The aliases reuse ScLoanResponse for the custom tab result and
 * for the backend's outcome, so all three share one shape.
 */
package com.example

/**
 * The outcome of a loan interaction as the partner receives it. A failure carries one of
 * [ScLoanError]'s codes and messages.
 */
class ScLoanResponse(val status: Boolean, val errorCode: Int? = null, val errorMessage: String? = null) {
    /**
     * Copies the error's code and message into a response whose status is always false.
     */
    constructor(error: ScLoanError) : this(status = false, errorCode = error.code, errorMessage = error.message)
}

/** The custom tab's result: the same response. */
typealias ScLoanResult = ScLoanResponse

/** What the partner's backend answered to a relayed response: the same response. */
typealias ScLoanOutcome = ScLoanResponse

/**
 * The loans SDK's errors. A flow either ends with a failed [ScLoanResponse] ([scLoansError]) or
 * resumes the partner's call with a [ScLoanException] ([getScLoanErrorWithData]).
 */
enum class ScLoanError(val code: Int, val message: String) {
    /**
     * Codes are unique per entry; ScLoanProcessorViewModel.mapError uses API_ERROR for HTTP
     * refusals and INTERNAL_ERROR for any other failure that is not already an ScLoanException.
     */
    USER_CANCELLED(1001, "User cancelled the interaction"),
    INVALID_INTERACTION_INTENT(1002, "The interaction does not match the requested method intent"),
    NO_COMPATIBLE_BROWSERS_FOUND(1003, "No browser could open the lender's page"),
    API_ERROR(2001, "The loans backend rejected the request"),
    INTERNAL_ERROR(2002, "The interaction could not be completed");

    /**
     * Builds a new response on each read; for example, USER_CANCELLED gives status false, code
     * 1001 and its message.
     */
    val scLoansError: ScLoanResponse
        get() = ScLoanResponse(this)

    /**
     * The exception's message is the error's message; data may be null.
     */
    fun getScLoanErrorWithData(data: String?): ScLoanException = ScLoanException(this, data)
}

/** The error codes are the errors themselves. */
typealias ScLoanErrorCode = ScLoanError

/**
 * Thrown to the partner's call when a flow fails; [data] holds the details (backend answer,
 * browser findings).
 */
class ScLoanException(val error: ScLoanError, val data: String?) : Exception(error.message)

/** A loans method the partner asks for, e.g. "loan_application"; compared with the interaction's intent. */
internal class MethodIntent(val value: String)

/** Any request that names the interaction it runs, by the token the partner's backend created. */
internal open class InteractionRequest(val interactionToken: String)

/**
 * The interaction the backend holds for a token. A redirect interaction's session token is the
 * lender URL opened in the custom tab; otherwise it is the session whose status is polled.
 */
internal class LoanInteraction(
    val intent: String,
    val isRedirect: Boolean,
    val lenderId: String?,
    val sessionToken: String,
)

/** The loans backend wraps each answer in "data". */
internal class LoanData<T>(val data: T)
