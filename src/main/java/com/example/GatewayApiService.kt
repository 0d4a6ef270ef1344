/*
 * Declares the gateway backend's HTTP endpoints for Retrofit. Each method returns an unstarted
 * Call, which GatewayRepository runs through getResult. Every answer is wrapped in
 * BaseReponseDataModel. Null @Query values are left out of the URL. Each @QueryMap entry becomes
 * its own query parameter.
 */
package com.example

import com.prirovia.gateway.data.UpdateDeviceTypeBody
import com.prirovia.gateway.data.models.BaseReponseDataModel
import com.prirovia.gateway.data.models.PollStatusResponse
import com.prirovia.gateway.data.models.PriroviaTransaction
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit interface of the gateway backend's calls.
 */
interface GatewayApiService {
    /**
     * A lead's status, found by its leadId or by the partner's opaqueId.
     */
    @GET("leads/status")
    fun leadStatusCall(
        @Query("clientId") clientId: String,
        @Query("leadId") leadId: String? = null,
        @Query("opaqueId") opaqueId: String? = null,
    ): Call<BaseReponseDataModel<Any>>

    /**
     * The transaction id is encoded into the path, e.g. MF-TXN-1 gives
     * transactions/MF-TXN-1/status.
     */
    @GET("transactions/{transactionId}/status")
    fun pollStatusCall(@Path("transactionId") transactionId: String): Call<BaseReponseDataModel<PollStatusResponse<PriroviaTransaction>>>

    /**
     * The body is serialized by Retrofit's converter and sent as the request body.
     */
    @POST("transactions/device-type")
    fun updateDeviceTypeCall(@Body body: UpdateDeviceTypeBody): Call<BaseReponseDataModel<Any>>

    /**
     * The params of an iframe broker's login redirect, for the trigger data of the device.
     */
    @GET("brokers/{broker}/redirect-params")
    fun brokerRedirectParamsCall(
        @Path("broker") broker: String,
        @QueryMap triggerParams: Map<String, String>,
    ): Call<BaseReponseDataModel<Map<String, String>>>
}
