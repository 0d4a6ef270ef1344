/*
 * Declares what a TLS provider supplies for client sockets, from support checks and ALPN setup to
 * reading the negotiated protocol.
 */
package com.example

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * A TLS provider's handling of client sockets: its extensions and the protocol ALPN selected.
 */
internal interface TlsPlatform {
    fun buildIfSupported(): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun isConscrypt(sslSocket: SSLSocket): Boolean

    fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    )
}
