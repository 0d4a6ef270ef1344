/*
 * Backs the broker re-login screen. It lists the current gateway's brokers from the session store
 * and records the broker the user picks. It then fetches that broker's redirect params from the
 * gateway repository. setBrokerConfig writes the broker code and trigger params into the shared
 * session store, and getBrokerRedirectParamsLiveData reads them back, so a broker must be set
 * before the fetch.
 */
package com.example

import androidx.lifecycle.LiveData
import com.prirovia.gateway.data.ConfigRepository
import com.prirovia.gateway.data.models.BrokerConfig
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import kotlinx.coroutines.launch

/**
 * The broker re-login flow: the gateway's brokers, the one chosen, and an iframe broker's redirect params.
 */
class LogoutRedirectViewModel internal constructor(
    configRepository: ConfigRepository,
    private val gateWayRepo: GatewayRepository,
    private val sessionStore: GatewaySessionStore,
) : ErrorHandlerViewModel(configRepository, gateWayRepo) {
    /**
     * Kept only in this view model; the session store keeps just the broker code.
     */
    private var brokerConfig: BrokerConfig? = null
    private val brokerRedirectParams = StatusLiveData<ApiResource<Map<String, String>>>()

    /**
     * Empty when the session holds no brokers under the gateway name, for example before the
     * config has loaded.
     */
    fun getBrokerList(): List<BrokerConfig> = sessionStore.brokerConfigs[getGatewayName()].orEmpty()

    fun setBrokerConfig(broker: BrokerConfig, triggerParams: HashMap<String, String>) {
        brokerConfig = broker
        sessionStore.brokerCode = broker.broker
        sessionStore.sessionParams = triggerParams
    }

    fun getBrokerConfig(): BrokerConfig? = brokerConfig

    /** Whether the chosen broker's iframe config is already known. */
    fun getBrokerIFrameConfig(): Boolean = brokerConfig?.iframeConfig != null

    /**
     * Fetches the chosen broker's redirect params; the answer, or an error, arrives on the returned LiveData.
     */
    fun getBrokerRedirectParamsLiveData(): LiveData<ApiResource<Map<String, String>>> {
        getLaunchScope().launch {
            // With no session params stored, an empty map is sent.
            val result = gateWayRepo.brokerRedirectParams(sessionStore.brokerCode, sessionStore.sessionParams.orEmpty())
            // Any failure, or a success without data, becomes the default error message.
            val data = (result as? PollResult.Success)?.value?.data
            brokerRedirectParams.updateStatus(
                if (data != null) ApiResource.success(data) else ApiResource.error(GatewayInfo.defaultErrorMessage()),
            )
        }
        // Returned at once, before the launch finishes; every call starts a new fetch onto the
        // same LiveData.
        return brokerRedirectParams
    }

    fun getAuthId(): String = sessionStore.sessionToken

    fun updateError(code: Int, message: String) {
        updateResult(false, PriroviaGatewaySdk.Result.ERROR, null, code, message)
    }
}
