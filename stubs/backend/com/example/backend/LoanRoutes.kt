// The loans calls of the backend stand-in (ScLoanApi), answered from the store's "loanInteractions":
// per interaction token its intent, isRedirect, lenderId, sessionToken, what a poll of its session
// returns ("poll") and, once relayed, the SDK's response ("response").
package com.example.backend

import com.google.gson.JsonNull
import com.google.gson.JsonObject

internal fun GatewayBackend.loanRoutes() {
    fun interaction(token: String): JsonObject? =
        store.getAsJsonObject("loanInteractions")[token]?.asJsonObject

    route("GET", "loans/interactions/([^/]+)") { call ->
        val interaction = interaction(call.path[0]) ?: return@route error(404, "Unknown interaction")
        if (interaction.has("response")) {
            // Already answered: nothing is left to run.
            data(JsonNull.INSTANCE)
        } else {
            data(JsonObject().apply {
                listOf("intent", "isRedirect", "lenderId", "sessionToken").forEach { key ->
                    interaction[key]?.let { add(key, it) }
                }
            })
        }
    }
    route("GET", "loans/interactions/([^/]+)/status") { call ->
        val poll = interaction(call.path[0])
            ?.takeIf { it["sessionToken"]?.asString == call.query["sessionToken"] }
            ?.get("poll")
        if (poll == null) error(404, "Unknown session") else data(poll)
    }
    route("POST", "loans/interactions/([^/]+)/response") { call ->
        val interaction = interaction(call.path[0]) ?: return@route error(404, "Unknown interaction")
        interaction.add("response", call.body!!.asJsonObject)
        data(interaction["response"])
    }
}
