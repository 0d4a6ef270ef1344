/*
 * Maps okhttp protocols to ALPN names, e.g. [HTTP_1_0, HTTP_2, HTTP_1_1] gives [h2, http/1.1].
 */
package com.example

import okhttp3.Protocol

internal object AlpnProtocolNames {
    /**
     * The ALPN names of [protocols], in order. HTTP/1.0 has no ALPN name, so it is left out.
     */
    fun toAlpnList(protocols: List<Protocol>): List<String> = protocols.filter { it != Protocol.HTTP_1_0 }.map { it.toString() }
}
