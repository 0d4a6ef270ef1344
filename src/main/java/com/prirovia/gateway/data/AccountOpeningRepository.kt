/*
 * Declares the account-opening contract: mobile config and signup settings, listener registration,
 * result and internal-error reporting, and suspending lead-status polling.
 */
package com.prirovia.gateway.data

import com.example.PollResult
import com.prirovia.gateway.data.listeners.USEAccountOpeningListener
import com.prirovia.gateway.data.models.BaseReponseDataModel
import com.prirovia.gateway.data.models.accountOpening.SignUpConfig

interface AccountOpeningRepository {
    fun getUseAccountOpeningMobileConfig(): String?
    var additionalConfig: HashMap<String, Any>?
    var signupConfig: SignUpConfig?

    fun setUSEAccountOpeningListener(listener: USEAccountOpeningListener)

    /**
     * Every parameter defaults to null, so callers pass only the fields they have.
     */
    fun setUSEAccountOpeningResult(
        result: Any? = null,
        statusCode: Int? = null,
        message: String? = null,
        leadId: String? = null
    )

    fun setInternalErrorOccurred()
    /**
     * Suspending, so callers need a coroutine; the lead id and the poll result may be null.
     */
    suspend fun getLeadStatus(leadId: String?): PollResult<BaseReponseDataModel<Any>>?

}
