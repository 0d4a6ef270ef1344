/*
 * Entry object through which a partner app drives the gateway. setup builds the SdkInjector
 * against a base URL and stores the environment and gateway. Each flow method then stores its
 * inputs and listener on a repository reached through SdkInjector.getInstance(), and only after
 * that starts the activity that runs the flow. setup must therefore run before any flow method. No
 * flow method does network work itself, and each later call overwrites the values an earlier call
 * stored.
 */
package com.prirovia.gateway.portal

import android.app.Activity
import com.example.SdkInjector
import com.prirovia.gateway.data.listeners.MFHoldingsResponseListener
import com.prirovia.gateway.data.listeners.USEAccountOpeningListener
import com.prirovia.gateway.data.models.accountOpening.SignUpConfig
import com.prirovia.gateway.screens.common.LogoutRedirectActivity
import com.prirovia.gateway.screens.mutualfunds.activity.MFHoldingsActivity
import com.prirovia.gateway.screens.useAccountOpening.activity.USEAccountOpeningActivity

/**
 * The gateway SDK's entry: the partner app sets it up once, then starts its flows.
 */
object PriroviaGatewaySdk {

    /**
     * ERROR is the only constant, so a Listener's result argument is always ERROR.
     */
    enum class Result {
        ERROR,
    }

    /**
     * The partner's listener of a gateway flow's outcome.
     */
    fun interface Listener {
        /**
         * The tests see failures arrive here as success false, ERROR, a numeric code and a
         * message.
         */
        fun onResult(success: Boolean, result: Result, data: Any?, code: Int?, message: String?)
    }

    /**
     * Sets the SDK up against the gateway backend at [baseUrl] for [environment] (development, staging or
     * production) and [gateway], and loads the gateway's android config.
     */
    suspend fun setup(environment: String, baseUrl: String, gateway: String) {
        // The injector returned here is the one whose stores the following lines fill; the config
        // load comes last, after environment and gateway are stored.
        val injector = SdkInjector.setup(baseUrl)
        injector.sessionStore.environment = environment
        injector.gatewayRepository.currentGateway = gateway
        injector.configRepository.loadGatewayAndroidConfig()
    }

    /**
     * Opens an account for the user of [signupConfig]; [additionalConfig] goes on the account-opening URL.
     */
    fun openAccount(
        activity: Activity,
        signupConfig: SignUpConfig,
        additionalConfig: HashMap<String, Any>?,
        listener: USEAccountOpeningListener,
    ) {
        // All three values are in place before USEAccountOpeningActivity starts; a second
        // openAccount call replaces every one of them.
        SdkInjector.getInstance().accountOpeningRepository.apply {
            this.signupConfig = signupConfig
            this.additionalConfig = additionalConfig
            setUSEAccountOpeningListener(listener)
        }
        USEAccountOpeningActivity.start(activity)
    }

    /**
     * Imports the user's mutual-fund holdings for [transactionId].
     */
    fun importMutualFundHoldings(activity: Activity, transactionId: String, listener: MFHoldingsResponseListener) {
        // Listeners are keyed by transaction id, so a new id adds an entry and a repeated id
        // replaces its listener, while mfTransactionId keeps only the latest id.
        SdkInjector.getInstance().gatewayRepository.apply {
            mfTransactionId = transactionId
            listeners[transactionId] = listener
        }
        MFHoldingsActivity.launch(activity)
    }

    /**
     * Logs the user of [authId] in to their broker again.
     */
    fun reLoginBroker(activity: Activity, authId: String, listener: Listener) {
        // The auth id goes into the session store as the session token, and the listener becomes
        // the repository's result listener before the re-login screen starts.
        SdkInjector.getInstance().apply {
            sessionStore.sessionToken = authId
            gatewayRepository.resultListener = listener
        }
        LogoutRedirectActivity.launch(activity)
    }
}
