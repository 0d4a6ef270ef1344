/*
 * Backs the account-opening flow. It polls lead status through the gateway API with the session's
 * client id and reports one outcome to a registered listener. Any reported result clears the
 * listener, so a new one must be set before each flow.
 */
package com.example

import com.prirovia.gateway.data.AccountOpeningRepository
import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.data.listeners.USEAccountOpeningListener
import com.prirovia.gateway.data.models.BaseReponseDataModel
import com.prirovia.gateway.data.models.accountOpening.SignUpConfig

internal class AccountOpeningRepositoryImpl(
    private val gatewayApiService: GatewayApiService,
    private val sessionManager: GatewaySessionStore
): AccountOpeningRepository, BaseRepository() {
    private var listener: USEAccountOpeningListener? = null

    override var additionalConfig: HashMap<String, Any>? = null
    override var signupConfig: SignUpConfig? = null

    /**
     * Queries by the explicit lead id first, then by the signup config's opaque id. Returns null
     * without a call when neither is present.
     */
    override suspend fun getLeadStatus(leadId: String?): PollResult<BaseReponseDataModel<Any>>? {
        return if (leadId != null) {
            val call = gatewayApiService.leadStatusCall(sessionManager.clientId, leadId = leadId)
            call.getResult()
        }
        else if(signupConfig?.opaqueId != null) {
            val opaqueId = signupConfig?.opaqueId
            val call = gatewayApiService.leadStatusCall(sessionManager.clientId, opaqueId =  opaqueId)
            call.getResult()
        }
        else{
            null
        }
    }

    override fun getUseAccountOpeningMobileConfig(): String? {
        // Looks up the default parameters entry keyed by the session's current environment.
        return sessionManager.defaultParams[sessionManager.environment]
    }

    override fun setInternalErrorOccurred() {
        // Reports the API error code and message without a result or lead id, which also clears
        // the listener.
        setUSEAccountOpeningResult(
            null,
            SdkConstants.ErrorMap.API_ERROR.code,
            SdkConstants.ErrorMap.API_ERROR.error,
            null
        )
    }

    override fun setUSEAccountOpeningListener(listener: USEAccountOpeningListener) {
        this.listener = listener
    }

    override fun setUSEAccountOpeningResult(
        result: Any?,
        statusCode: Int?,
        error: String?,
        leadId: String?
    ) {
        // A non-null result goes to onSuccess as a string. A non-null status code also calls
        // onError, so both fire when both are given, and error must then be non-null.
        result?.let { listener?.onSuccess(it.toString()) }
        statusCode?.let{
            listener?.onError(it, error!!, leadId)
        }
        // Later results reach no one until a new listener is set.
        listener = null
    }
}
