/*
 * Holds config read from the backend. Every part may be null, so an answer that leaves one out
 * still parses.
 */
package com.example

import com.google.gson.JsonElement
import com.prirovia.gateway.data.models.BrokerConfig

/**
 * The gateway's android config: per environment the account-opening config (a JSON object with its
 * launchURL), and per gateway the brokers it offers.
 */
class GatewayAndroidConfig(
    val defaultParams: Map<String, JsonElement>?,
    val brokerConfigs: Map<String, List<BrokerConfig>>?,
)

/**
 * A lender's config: the texts shown while the user is redirected to it.
 */
class LenderConfig(val lenderId: String, val redirection: ScLoanRedirection?)

/**
 * Either text, and the string inside it, may be null.
 */
class ScLoanRedirection(val lenderText: Text?, val descriptionText: Text?) {
    class Text(val text: String?)
}
