/*
 * Gives the SDK's fixed version, 3.12.1.
 */
package com.example

internal object DefaultVersionProvider {
    /**
     * The SDK's own version, the one its user agent reports.
     */
    fun get(): SemanticVersion = SemanticVersion(3, 12, 1)
}
