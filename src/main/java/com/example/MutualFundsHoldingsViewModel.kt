/*
 * Backs a mutual-funds holdings screen. On creation it records an android device type for the
 * current transaction. On a web view event it polls that transaction's status and sets Finish on
 * statusLiveData. Polling runs in an IO coroutine, and listener callbacks and LiveData updates run
 * in a Main coroutine.
 */
package com.example

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirovia.gateway.data.SdkConstants
import com.prirovia.gateway.data.UpdateDeviceType
import com.prirovia.gateway.data.UpdateDeviceTypeBody
import com.prirovia.gateway.data.listeners.MFHoldingsResponseListener
import com.prirovia.gateway.screens.mutualfunds.activity.MFHoldingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MutualFundsHoldingsViewModel(
    private val gateWayRepo: MutualFundsRepository,
) : ViewModel(),
    JsBridgeHandler {
    /**
     * Created on first access. handleEvent sets Finish here, always from a main-thread coroutine.
     */
    val statusLiveData: StatusLiveData<MFHoldingsActivity.NavigationEvent> by lazy {
        StatusLiveData<MFHoldingsActivity.NavigationEvent>()
    }

    init {
        // Runs in viewModelScope, so clearing the ViewModel cancels it. It uses the transaction id
        // held by the repository at construction.
        viewModelScope
            .launch {
                gateWayRepo
                    .updateDeviceTypeInDb(
                        UpdateDeviceTypeBody(
                            transactionId,
                            UpdateDeviceType("android"),
                        ),
                    )
            }
    }

    /**
     * Polls the transaction status off the main thread; success, failure and a polling error all
     * end by finishing the screen, while any other poll result leaves it open.
     */
    override fun handleEvent(type: WebViewRequest) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Read before polling. A null entry gives a null listener, while an entry of
                // another type throws ClassCastException, which the catch below handles.
                val listener = gateWayRepo.listeners[transactionId] as MFHoldingsResponseListener?
                when (val transactionDetails = gateWayRepo.pollStatus(transactionId)) {
                    is PollResult.Success -> {
                        // A success whose data is null still finishes the screen, just without
                        // saving a status.
                        val pollStatusResponse =
                            transactionDetails.value
                                .data
                        val transactionStatus =
                            if (pollStatusResponse != null) {
                                TransactionStatusMapper.map(
                                    this@MutualFundsHoldingsViewModel,
                                    pollStatusResponse,
                                    type,
                                )
                            } else {
                                null
                            }

                        // Post the result to the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            // The status is saved before Finish is set, inside the same
                            // main-thread coroutine.
                            if (transactionStatus != null) {
                                gateWayRepo.saveTransactionStatus(transactionId, transactionStatus)
                            }

                            statusLiveData.setValue(MFHoldingsActivity.NavigationEvent.Finish)
                        }
                    }
                    is PollResult.Failure -> {
                        transactionDetails.dismiss()
                        // Post the error to the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            // If no listener is registered, only Finish is set.
                            listener?.onError(
                                SdkConstants.ErrorMap.API_ERROR.code,
                                SdkConstants.ErrorMap.API_ERROR.error,
                                null,
                            )
                            statusLiveData.setValue(MFHoldingsActivity.NavigationEvent.Finish)
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // A polling error ends the screen as a failed poll does.
                CoroutineScope(Dispatchers.Main).launch {
                    (gateWayRepo.listeners[transactionId] as? MFHoldingsResponseListener)?.onError(
                        SdkConstants.ErrorMap.API_ERROR.code,
                        SdkConstants.ErrorMap.API_ERROR.error,
                        null,
                    )
                    // The listener is found with a safe cast here, so an entry of another type is
                    // skipped instead of throwing.
                    statusLiveData.setValue(MFHoldingsActivity.NavigationEvent.Finish)
                }
            }
        }
    }

    /**
     * Returns whatever handle returns for the parsed message and component. A message that does
     * not parse yields null.
     */
    fun dispatchMessage(
        message: String,
        webViewComponent: WebViewComponent,
    ): Any? {
        WebViewMessage
            .parse(message)
            ?.let { m ->
                return m.handle(webViewComponent)
            }

        return null
    }

    /**
     * Read from the repository on every access, so each call sees the id the repository currently
     * holds.
     */
    val transactionId: String
        get() {
            return gateWayRepo.mfTransactionId
        }

    /**
     * Appends transactionId, then gateway, then clientType=android, each through
     * UrlUtils.appendParam, to the base address followed by mutualfunds/import/?.
     */
    fun buildImportUrl(): String {
        val buildType = gateWayRepo.buildType
        // A build type missing from baseUrls gives null, which the string template writes as the
        // text null.
        val baseUrl = baseUrls[buildType]
        val urlWithTransactionId =
            UrlUtils.appendParam(
                "${baseUrl}mutualfunds/import/?",
                "transactionId",
                transactionId,
            )
        val gateway = gateWayRepo.currentGateway
        val urlWithGateway =
            UrlUtils.appendParam(
                urlWithTransactionId,
                "gateway",
                gateway,
            )
        return UrlUtils.appendParam(urlWithGateway, "clientType", "android")
    }

    companion object {
        /**
         * Keyed by the repository's buildType string, with three entries.
         */
        private val baseUrls =
            hashMapOf(
                "development" to "https://dev.platform.example/",
                "staging" to "https://cf-stag.platform.example/",
                "production" to "https://platform.example/",
            )
    }
}
