// Stand-in for the gateway backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers the calls of the SDK's Retrofit interfaces from the JSON data file beside it (loaded into
// memory), and keeps what the SDK posts. Started in-process by the tests and by the README's start.
package com.example.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class GatewayBackend(dataFile: File = File("stubs/backend/gateway-backend.json")) {

    /** A call: the groups its path pattern matched, its query parameters and its JSON body. */
    class Call(val path: List<String>, val query: Map<String, String>, val body: JsonElement?)

    class Answer(val code: Int, val body: JsonElement)

    /** The backend's data, changed by what the SDK posts. */
    val store: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    private val routes = mutableListOf<Triple<String, Regex, (Call) -> Answer>>()
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    init {
        route("GET", "gateway-android-config") { ok(store["gatewayAndroidConfig"]) }
        route("GET", "lender-configs") { ok(store["lenderConfigs"]) }
        route("GET", "leads/status") { call ->
            val key = if (call.query["leadId"] != null) "leadId" else "opaqueId"
            val lead = store.getAsJsonArray("leads").map { it.asJsonObject }
                .firstOrNull { call.query[key] != null && it[key]?.asString == call.query[key] }
            if (lead == null) error(404, "Unknown lead") else data(lead)
        }
        route("GET", "transactions/([^/]+)/status") { call ->
            transaction(call.path[0])?.let { data(JsonObject().apply { add("transaction", it) }) }
                ?: error(404, "Unknown transaction")
        }
        route("POST", "transactions/device-type") { call ->
            val body = call.body!!.asJsonObject
            val transaction = transaction(body["transactionId"].asString)
            if (transaction == null) {
                error(404, "Unknown transaction")
            } else {
                transaction.add("deviceType", body.getAsJsonObject("data")["deviceType"])
                data(transaction)
            }
        }
        route("GET", "brokers/([^/]+)/redirect-params") { call ->
            store.getAsJsonObject("brokerRedirectParams")[call.path[0]]?.let { data(it) } ?: error(404, "Unknown broker")
        }
        loanRoutes()
    }

    fun transaction(id: String): JsonObject? = store.getAsJsonObject("transactions")[id]?.asJsonObject

    fun route(method: String, path: String, handler: (Call) -> Answer) {
        routes += Triple(method, Regex(path), handler)
    }

    fun ok(body: JsonElement) = Answer(200, body)

    fun data(body: JsonElement) = ok(JsonObject().apply { add("data", body) })

    fun error(code: Int, message: String) = Answer(code, JsonObject().apply { addProperty("message", message) })

    /** Binds 127.0.0.1 on [port], or on a free port when it is 0. */
    fun start(port: Int = 0): GatewayBackend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val answer = synchronized(store) {
            routes.filter { it.first == exchange.requestMethod }.firstNotNullOfOrNull { (_, pattern, handler) ->
                pattern.matchEntire(path)?.let { match ->
                    try {
                        handler(Call(match.groupValues.drop(1), query, if (text.isBlank()) null else JsonParser.parseString(text)))
                    } catch (e: RuntimeException) {
                        error(400, "Bad request: ${e.message}")
                    }
                }
            } ?: error(404, "No such call: ${exchange.requestMethod} /$path")
        }
        val bytes = answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
