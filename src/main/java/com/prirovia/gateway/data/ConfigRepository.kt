/*
 * Fetches the gateway's Android config and the lender configs from the config API. The config is
 * written into the shared session store that other repositories and view models read.
 */
package com.prirovia.gateway.data

import com.example.GatewayConfigApi
import com.example.GatewaySessionStore
import com.example.LenderConfig

/**
 * Loads the SDK's configuration from the gateway backend into the session.
 */
class ConfigRepository internal constructor(
    private val configApi: GatewayConfigApi,
    private val sessionStore: GatewaySessionStore,
) {
    /**
     * Fills the session's default params (one config per environment) and broker configs (per gateway).
     */
    suspend fun loadGatewayAndroidConfig() {
        val config = configApi.getGatewayAndroidConfig()
        // Each params value is stored as its toString text; a repeated environment overwrites the
        // earlier entry.
        config.defaultParams?.forEach { (environment, params) -> sessionStore.defaultParams[environment] = params.toString() }
        // putAll merges, so gateways missing from this answer keep their earlier brokers.
        config.brokerConfigs?.let { sessionStore.brokerConfigs.putAll(it) }
    }

    suspend fun getLenderConfigs(): List<LenderConfig> = configApi.getLenderConfigs()
}
