/*
 * A request body pairing a transaction id with the device type to set.
 */
package com.prirovia.gateway.data

data class UpdateDeviceType(val deviceType: String)

data class UpdateDeviceTypeBody(val transactionId: String, val data: UpdateDeviceType)
