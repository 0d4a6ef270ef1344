package com.example

import retrofit2.http.GET

/**
 * Retrofit interface for loading configuration from Gateway
 */
internal interface GatewayConfigApi {

    /**
     * Paths are relative, so they resolve against the Retrofit base URL.
     */
    @GET("lender-configs")
    suspend fun getLenderConfigs(): List<LenderConfig>

    @GET("gateway-android-config")
    suspend fun getGatewayAndroidConfig(): GatewayAndroidConfig

}
