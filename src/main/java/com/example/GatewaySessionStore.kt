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
    /**
     * The map is created on first access and the reference never changes, so callers fill or clear
     * it rather than replace it.
     */
    private val brokerConfigsLazy =
        lazy { hashMapOf<String, List<BrokerConfig>>() }
    val brokerConfigs: HashMap<String, List<BrokerConfig>> by brokerConfigsLazy

    private val uiConfigsLazy =
        lazy { hashMapOf<String, HashMap<String, UiConfigItem>>() }
    val uiConfigs: HashMap<String, HashMap<String, UiConfigItem>> by uiConfigsLazy

    private val tweetConfigsLazy = lazy { hashMapOf<String, TweetConfigDTO>() }
    val tweetConfigs: HashMap<String, TweetConfigDTO> by tweetConfigsLazy

    private val tagListsLazy = lazy { hashMapOf<String, List<String>>() }
    val tagLists: HashMap<String, List<String>> by tagListsLazy

    var deeplinkScheme: String = ""

    var sessionToken: String = ""
    var platform: String = "android"

    /**
     * Volatile makes a write from one thread visible to readers on other threads. The other fields
     * here have no such guarantee.
     */
    @Volatile
    var environment: String = "development"

    var clientId: String = ""
    var sessionId: String = ""
    var partnerCode: String = ""

    /**
     * 300_000 ms is five minutes.
     */
    var pollIntervalMs: Long = 300_000L
    var referralCode: String = ""
    var userPhone: String = ""
    var userName: String = ""

    private val defaultParamsLazy = lazy { hashMapOf<String, String>() }
    val defaultParams: HashMap<String, String> by defaultParamsLazy

    /**
     * Builds the user agent, e.g. "android:3.12.1", or "android:3.12.1,web:v2" when platform is
     * "web" and clientSubtype is "v2". The suffix is added only when a subtype is set and platform
     * is not "android".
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
