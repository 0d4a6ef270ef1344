/*
 * Declares a two-argument match test paired with a coroutine context.
 */
package com.example

import kotlin.coroutines.CoroutineContext

interface ContextualPredicate<R> {
    fun matches(
        first: Any?,
        second: Any?,
    ): Boolean

    val context: CoroutineContext
}
