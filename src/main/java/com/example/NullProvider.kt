/*
 * Exposes a Java-static factory that always returns a null OptionalValue.
 */
package com.example

object NullProvider {
    @JvmStatic
    fun nullInstance(): OptionalValue? = null
}
