/*
 * Holds one gateway session's state as plain mutable fields that callers read and write directly,
 * with no locking. Only environment is @Volatile, so only its writes are guaranteed visible across
 * threads. Map fields are created empty on first access and then changed in place, and nullable
 * fields stay null until assigned.
 */
package com.example

import com.prirovia.gateway.data.models.BrokerConfig
import com.prirovia.gateway.data.models.MetaOrderConfig
import com.prirovia.gateway.data.models.OrderConfig
import com.prirovia.gateway.data.models.PollStatusResponse
import com.prirovia.gateway.data.models.PriroviaTransaction
import com.prirovia.gateway.data.models.UiConfigItem
import com.prirovia.gateway.data.models.tweetConfig.TweetConfigDTO

/**
 * Mutable gateway session state.
 */
class GatewaySessionStore {

    var sessionActive: Boolean = false
    var clientSubtype: String? = null
    var polling: Boolean = false
    var pollStatus: PollStatusResponse<PriroviaTransaction>? = null
    var sessionParams: HashMap<String, String>? = null
    var configOverrides: HashMap<String, String>? = null
    var consentGranted: Boolean? = null
    var orderConfig: OrderConfig? = null
    var metaOrderConfig: MetaOrderConfig? = null

    var brokerCode: String = ""
    var regionCode: String = ""
    val brokerConfigs by lazy { hashMapOf<String, List<BrokerConfig>>() }

    val uiConfigs by lazy { hashMapOf<String, HashMap<String, UiConfigItem>>() }

    val tweetConfigs by lazy { hashMapOf<String, TweetConfigDTO>() }

    val tagLists by lazy { hashMapOf<String, List<String>>() }

    var deeplinkScheme: String = ""

    var sessionToken: String = ""
    var platform: String = "android"

    @Volatile
    var environment: String = "development"

    var clientId: String = ""
    var sessionId: String = ""
    var partnerCode: String = ""

    /**
     * The default of 300,000 ms is five minutes.
     */
    var pollIntervalMs: Long = 300_000L
    var referralCode: String = ""
    var userPhone: String = ""
    var userName: String = ""

    val defaultParams by lazy { hashMapOf<String, String>() }

    /**
     * Example: platform "web" and clientSubtype "x" give "android:<version>,web:x"; with platform
     * "android" or a null subtype, only "android:<version>" remains.
     */
    fun buildUserAgent(): String = buildString {
        append("android:")
        append(SemanticVersion.DEFAULT)
        if (clientSubtype != null && platform != "android") {
            append(",")
            append(platform)
            append(":")
            append(clientSubtype)
        }
    }

    companion object
}
