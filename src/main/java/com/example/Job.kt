/*
 * Defines the job contract, found in a context by the Job companion key. JobSupport implements it,
 * and startCoroutineCancellable reads isActive through that key.
 */
package com.example

import kotlin.coroutines.CoroutineContext

/**
 * A unit of work in a coroutine context, found there under the [Job] key. Jobs form a tree: a job
 * completes only after its attached children, and cancelling it cancels them.
 */
interface Job : CoroutineContext.Element {
    /**
     * `true` once started and until it completes or is cancelled.
     */
    val isActive: Boolean

    /**
     * Starts a job created in the _new_ state; returns `false` when it was not new.
     */
    fun start(): Boolean

    /**
     * Cancels this job and its children; a job that has not started yet completes at once.
     */
    fun cancel()

    /**
     * Makes [child] part of this job, which then waits for it. Returns `false` when this job has
     * already completed, so the child is not attached.
     */
    fun attachChild(child: Job): Boolean

    /**
     * Called by an attached [child] once it has completed.
     */
    fun childCompleted(child: Job)

    /**
     * key returns the companion, so context[Job] finds any implementation.
     */
    override val key: CoroutineContext.Key<*>
        get() = Job

    /**
     * The companion is the key, so Job itself can be used in a context lookup.
     */
    companion object Key : CoroutineContext.Key<Job>
}
