/*
 * Gives the fixed device type and the default API error message.
 */
package com.example

import com.prirovia.gateway.data.SdkConstants

object GatewayInfo {
    fun deviceType(): String = "Android"

    fun defaultErrorMessage(): String = SdkConstants.ErrorMap.API_ERROR.error
}
