/*
 * Gives the gateway screens' view models the current gateway name and a launch scope tied to the
 * view model. It also passes a flow's outcome to the partner through the repository's
 * resultListener.
 */
package com.example

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirovia.gateway.data.ConfigRepository
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the gateway screens' view models: the running gateway, and the outcome handed to the
 * partner's listener of the running flow.
 */
open class ErrorHandlerViewModel internal constructor(
    configRepository: ConfigRepository,
    private val gateWayRepo: GatewayRepository,
) : ViewModel() {
    fun getGatewayName(): String = gateWayRepo.currentGateway

    fun getLaunchScope(): CoroutineScope = viewModelScope

    fun updateResult(success: Boolean, result: PriroviaGatewaySdk.Result, data: Any?, code: Int?, message: String?) {
        // With no result listener set, the outcome goes nowhere.
        gateWayRepo.resultListener?.onResult(success, result, data, code, message)
    }
}
