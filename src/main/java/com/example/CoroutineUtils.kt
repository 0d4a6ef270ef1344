/*
 * Coroutine helpers for the job code. They give a class's simple name for toString and a context's
 * coroutine name, report errors through kotlinx's handleCoroutineException, and start a
 * continuation cancellably.
 */
package com.example

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

internal val Any.classSimpleName: String
    get() = this::class.java.simpleName

/**
 * The name given by a [CoroutineName] in this context, or `null`.
 */
internal val CoroutineContext.coroutineName: String?
    get() = this[CoroutineName]?.name

/**
 * Reports [exception] to the context's CoroutineExceptionHandler, or else to the current thread's
 * uncaught exception handler.
 */
@OptIn(InternalCoroutinesApi::class)
internal fun defaultErrorHandler(
    context: CoroutineContext,
    exception: Throwable,
) = handleCoroutineException(context, exception)

/**
 * Starts this continuation through its context's interceptor. When the context's job is no longer
 * active, the block is resumed with a CancellationException instead of running; anything thrown
 * while starting completes [fatalCompletion] with it.
 */
internal fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    // context[Job] looks up this package's Job key, not the one from kotlinx.
    val job = context[Job]
    // A context with no job starts normally. An inactive job, cancelled or already done, resumes
    // the block with a CancellationException, so its code fails at its first step.
    val start = if (job == null || job.isActive) Result.success(Unit) else Result.failure(CancellationException("$job was cancelled"))
    try {
        intercepted().resumeWith(start)
    } catch (e: Throwable) {
        // Anything thrown by dispatching or by the block's first synchronous part goes to
        // fatalCompletion, not to the caller.
        fatalCompletion.resumeWith(Result.failure(e))
    }
}
