/*
 * Models a broker entry from the gateway config; only the exact platform "iframe" counts as an
 * iframe broker.
 */
package com.prirovia.gateway.data.models

/**
 * A broker the user can log in with; iframe brokers open their login inside the gateway's page.
 */
class BrokerConfig(val broker: String, val platform: String?, val iframeConfig: Map<String, String>?) {
    fun isIframePlatform(): Boolean = platform == "iframe"
}
