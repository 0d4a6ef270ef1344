/*
 * Probes for Conscrypt, turning a class or native library load failure into false instead of an
 * error.
 */
package com.example

import org.conscrypt.Conscrypt

internal object ConscryptSupport {
    /**
     * True when Conscrypt's classes and its native library load on this machine.
     */
    fun isSupported(): Boolean =
        try {
            Conscrypt.isAvailable()
        } catch (e: LinkageError) {
            false
        }
}
