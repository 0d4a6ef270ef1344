/*
 * Applies Conscrypt TLS settings to sockets and reads back the negotiated application protocol.
 * Sockets that Conscrypt does not own are left untouched and yield null. The factory builds an
 * instance only when Conscrypt support is detected.
 */
package com.example

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt

/**
 * Configures Conscrypt sockets: session tickets and ALPN protocols.
 */
internal class ConscryptPlatform: TlsPlatform{
    override fun buildIfSupported(): Boolean {
        return ConscryptSupport.isSupported()
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (isConscrypt(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        }
        else{
            null
        }
    }

    override fun isConscrypt(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        // Session tickets and ALPN are set only on Conscrypt sockets, and hostname is not used.
        if (isConscrypt(sslSocket)) {
            // Enable session tickets.
            Conscrypt.setUseSessionTickets(sslSocket, true)

            // Enable ALPN.
            Conscrypt.setApplicationProtocols(sslSocket, AlpnProtocolNames.toAlpnList(protocols).toTypedArray())
        }
    }

    companion object Factory {
        /**
         * Returns a [ConscryptPlatform] if Conscrypt is supported, otherwise `null`.
         */
        fun create(): TlsPlatform? {
            // Uses the same support check as buildIfSupported.
            return if (ConscryptSupport.isSupported()) ConscryptPlatform() else null
        }
    }
}
