package com.example

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

// Created inactive; the block only runs once the coroutine is started.
private class BlockCoroutine<T>(
    context: CoroutineContext,
    block: suspend CoroutineContextHolder.() -> T
) : ScopeCoroutine<T>(context, false) {
    /**
     * The block gets this coroutine as both receiver and completion, so its result completes this
     * coroutine.
     */
    private val continuation = block.createCoroutineUnintercepted(this, this)
    override fun onStart() {
        // A cancellable start does not run the block if cancellation has already happened.
        continuation.startCoroutineCancellable(this)
    }
}
