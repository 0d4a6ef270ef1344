@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package com.example

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Base class for coroutines: a [JobSupport] that is also the [Continuation] of its own code block.
 *
 * @param parentContext the context of the coroutine's parent
 * @param initParentJob if `true`, the coroutine is attached to the job of [parentContext] on creation
 * @param active if `true`, the coroutine is created in _active_ state, otherwise it is in _new_ state.
 */
abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineContextHolder {

    /**
     * This runs before context below is initialized, so it must read the parent Job from
     * parentContext.
     */
    init {
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * The context of this coroutine that includes this coroutine as a [Job].
     */
    final override val context: CoroutineContext = parentContext + this

    /**
     * The context of this scope.
     * Returns the context of this job.
     */
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Returns `true` when this coroutine is active.
     */
    public override val isActive: Boolean
        get() = super.isActive

    /**
     * Called when the coroutine completes with a value.
     */
    protected open fun onCompleted(value: T) {}

    /**
     * Called when the coroutine completes with an exception.
     */
    protected open fun onCompletedExceptionally(exception: Throwable, handled: Boolean) {}

    protected final override fun onCompletionInternal(state: Any?) {
        // Only a CompletedExceptionally wrapper marks failure; any other state is the raw value,
        // cast unchecked to T.
        if (state is CompletedExceptionally) onCompletedExceptionally(state.cause, state.handled) else
            onCompleted(state as T)
    }

    final override fun handleOnCompletionException(exception: Throwable) {
        handleCoroutineException(context, exception)
    }

    final override fun resumeWith(result: Result<T>) {
        // COMPLETING_WAITING_CHILDREN means children are still running; completion finishes later,
        // so afterResume is skipped here.
        val state = makeCompletingOnce(result.toState())
        if (state === COMPLETING_WAITING_CHILDREN) return
        afterResume(state)
    }

    /**
     * Subclasses can override this; by default the final state goes to afterCompletion.
     */
    protected open fun afterResume(state: Any?): Unit = afterCompletion(state)

    /**
     * Starts [block] with the given [start] strategy, using [receiver] as its receiver and this coroutine as its completion.
     */
    fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        // Invokes the start strategy with this coroutine as completion, so the block's outcome
        // arrives through resumeWith.
        start(block, receiver, this)
    }

    protected override fun cancellationExceptionMessage(): String =
        "$classSimpleName was cancelled"

    /**
     * Prefixes the name with the coroutine's name, if there is one.
     */
    override fun nameString(): String {
        // Unnamed coroutines keep the plain name; a coroutine named worker yields "worker":
        // followed by the plain name.
        val coroutineName = context.coroutineName ?: return super.nameString()
        return "\"$coroutineName\":${super.nameString()}"
    }
}
