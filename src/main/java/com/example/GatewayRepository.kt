/*
 * Keeps the gateway's in-memory state for running flows: listeners, current gateway, transaction
 * id and saved statuses. Every backend call goes through BaseRepository.getResult and returns a
 * PollResult. The mutual-fund import sees only the MutualFundsRepository part, and the view models
 * report outcomes through resultListener.
 */
package com.example

import com.prirovia.gateway.data.UpdateDeviceTypeBody
import com.prirovia.gateway.data.models.BaseReponseDataModel
import com.prirovia.gateway.data.models.PollStatusResponse
import com.prirovia.gateway.data.models.PriroviaTransaction
import com.prirovia.gateway.portal.PriroviaGatewaySdk

/**
 * What the mutual-fund holdings import needs of the gateway's state and backend.
 */
interface MutualFundsRepository {
    /** The partner's listeners, by transaction id. */
    val listeners: HashMap<String, Any>
    val mfTransactionId: String
    /** The environment, which picks the web app's base URL. */
    val buildType: String
    val currentGateway: String

    suspend fun pollStatus(transactionId: String): PollResult<BaseReponseDataModel<PollStatusResponse<PriroviaTransaction>>>

    fun saveTransactionStatus(transactionId: String, status: TransactionStatusData)

    suspend fun updateDeviceTypeInDb(body: UpdateDeviceTypeBody): PollResult<BaseReponseDataModel<Any>>
}

/**
 * The gateway's state for the running flows and its backend calls.
 */
class GatewayRepository internal constructor(
    private val gatewayApiService: GatewayApiService,
    private val sessionStore: GatewaySessionStore,
) : BaseRepository(), MutualFundsRepository {
    /**
     * Keys are transaction ids. Values are typed Any, so each caller casts to its own listener
     * type.
     */
    override val listeners = HashMap<String, Any>()
    /**
     * Empty until a flow sets it.
     */
    override var mfTransactionId: String = ""
    override val buildType: String
        get() = sessionStore.environment
    /**
     * Empty until a flow sets it; ErrorHandlerViewModel.getGatewayName reads it.
     */
    override var currentGateway: String = ""

    /** The partner's listener of the running flow, which ErrorHandlerViewModel reports to. */
    var resultListener: PriroviaGatewaySdk.Listener? = null

    /** Each transaction's final status, as the import screen saved it. */
    val transactionStatuses = HashMap<String, TransactionStatusData>()

    /**
     * Suspends until the backend answers; HTTP and network errors come back as a Failure rather
     * than being thrown.
     */
    override suspend fun pollStatus(transactionId: String) = gatewayApiService.pollStatusCall(transactionId).getResult()

    override fun saveTransactionStatus(transactionId: String, status: TransactionStatusData) {
        // A second save for the same id replaces the first.
        transactionStatuses[transactionId] = status
    }

    override suspend fun updateDeviceTypeInDb(body: UpdateDeviceTypeBody) =
        gatewayApiService.updateDeviceTypeCall(body).getResult()

    /** The chosen broker's login redirect params, for the device's trigger params. */
    suspend fun brokerRedirectParams(broker: String, triggerParams: Map<String, String>) =
        gatewayApiService.brokerRedirectParamsCall(broker, triggerParams).getResult()
}
