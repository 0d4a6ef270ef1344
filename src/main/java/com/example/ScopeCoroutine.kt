package com.example

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine that is the scope of its own block, attached to the job of [context].
 */
internal open class ScopeCoroutine<in T>(
    context: CoroutineContext,
    active: Boolean,
) : AbstractCoroutine<T>(context, true, active)
