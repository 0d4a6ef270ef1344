/*
 * Checks that configuring ALPN through the Conscrypt platform changes only sockets made by the
 * Conscrypt provider, and leaves a default JDK socket with no application protocols and no
 * selected protocol.
 */
package com.example

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt
import org.junit.Assert.*
import org.junit.Test

class TlsTest {
    private fun socket(context: SSLContext) = context.socketFactory.createSocket() as SSLSocket

    @Test
    fun alpnOnConscryptOnly() {
        val platform = ConscryptPlatform.create()!!
        val protocols = listOf(Protocol.HTTP_1_0, Protocol.HTTP_1_1, Protocol.HTTP_2)
        val conscrypt = socket(SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(null, null, null) })
        val plain = socket(SSLContext.getDefault())
        platform.configureTlsExtensions(conscrypt, null, protocols)
        platform.configureTlsExtensions(plain, null, protocols)
        // HTTP/1.0 is passed in, but the test expects it to be left out of the list that Conscrypt
        // sends.
        assertArrayEquals(arrayOf("http/1.1", "h2"), Conscrypt.getApplicationProtocols(conscrypt))
        assertArrayEquals(arrayOf<String>(), plain.sslParameters.applicationProtocols)
        assertNull(platform.getSelectedProtocol(plain))
    }
}
