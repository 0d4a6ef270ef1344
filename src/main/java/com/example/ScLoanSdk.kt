/*
 * The loans SDK's entry point. setup builds one Retrofit client with Gson for the backend and
 * keeps it in a companion field; the loans API and the lender repository are created from that
 * client. startInteraction hands a request to ScLoanProcessorActivity and suspends until that
 * screen returns. The instance getter throws until setup has run, and each setup replaces the
 * previous instance.
 */
package com.example

import android.app.Activity
import com.prirovia.loans.features.ScLoanProcessorActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The loans SDK's start, the class the partner app calls: [setup] once with the backend's base URL,
 * then [startInteraction] for each interaction token the partner's backend created.
 */
class ScLoanSdk private constructor(retrofit: Retrofit) {

    /**
     * Lender configs are read from the same base URL as the loans API.
     */
    internal val repository = ScLoanRepository(retrofit.create(GatewayConfigApi::class.java))

    internal val api: ScLoanApi = retrofit.create(ScLoanApi::class.java)

    companion object {
        private var current: ScLoanSdk? = null

        // Throws IllegalStateException with the setup message while current is null.
        internal val instance: ScLoanSdk
            get() = checkNotNull(current) { "ScLoanSdk.setup(baseUrl) must be called first" }

        /** [baseUrl] is the loans backend's base URL; it must end with '/'. */
        fun setup(baseUrl: String) {
            // Retrofit's baseUrl throws IllegalArgumentException when the URL's path does not end
            // with '/', so a bad URL fails here.
            current = ScLoanSdk(
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            )
        }

        /**
         * Runs the interaction [interactionToken] for [methodIntent] (e.g. "loan_application") over
         * [activity]. Returns the outcome, or null when the screen closes without one; failures are
         * thrown as [ScLoanException].
         */
        suspend fun startInteraction(
            activity: Activity,
            methodIntent: String,
            interactionToken: String
        ): ScLoanResponse? = ScLoanProcessorActivity.startForResult(
            activity,
            MethodIntentRequest(MethodIntent(methodIntent), interactionToken)
        )
    }
}

/**
 * The lenders' configs, read from the backend's lender configs.
 */
internal class ScLoanRepository(private val configApi: GatewayConfigApi) {

    /** The texts shown while redirecting to [lenderId], or null when the lender has none. */
    suspend fun getLenderConfig(lenderId: String?): ScLoanRedirection? =
        configApi.getLenderConfigs().firstOrNull { it.lenderId == lenderId }?.redirection
}
