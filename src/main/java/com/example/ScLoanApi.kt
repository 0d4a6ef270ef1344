/*
 * Declares the three loans backend calls, each addressed by the interaction token in the path;
 * ScLoanProcessorViewModel unwraps each answer from its LoanData envelope.
 */
package com.example

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the loans backend, keyed by the interaction token.
 */
internal interface ScLoanApi {

    /** The interaction, or null data when it has already been answered. */
    @GET("loans/interactions/{token}")
    suspend fun getInteraction(@Path("token") interactionToken: String): LoanData<LoanInteraction?>

    /**
     * The session token goes as a query parameter beside the path's interaction token; the answer
     * is the session's current response.
     */
    @GET("loans/interactions/{token}/status")
    suspend fun pollStatus(
        @Path("token") interactionToken: String,
        @Query("sessionToken") sessionToken: String
    ): LoanData<ScLoanResponse>

    /** Relays the interaction's response to the partner; answers with the outcome the backend keeps. */
    @POST("loans/interactions/{token}/response")
    suspend fun submitResponse(
        @Path("token") interactionToken: String,
        @Body response: ScLoanResponse
    ): LoanData<ScLoanOutcome>
}
