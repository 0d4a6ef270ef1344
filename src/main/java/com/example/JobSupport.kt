/*
 * Implements a job as a locked state machine: NEW or ACTIVE, then COMPLETING, then COMPLETED. A
 * subclass's work ends by calling makeCompletingOnce. The job finishes at once, or later when its
 * last child reports through childCompleted. Cancellation records one cause, cancels the children,
 * and makes the final state a CompletedExceptionally. The hooks and the parent are told outside
 * the lock.
 */
package com.example

import java.util.concurrent.CancellationException

/**
 * Returned by makeCompletingOnce while children are still running: the job completes when the
 * last child does.
 */
internal val COMPLETING_WAITING_CHILDREN: Any =
    object {
        // Gives the marker a readable name in logs.
        override fun toString(): String = "COMPLETING_WAITING_CHILDREN"
    }

/**
 * A job's state machine: _new_ (created inactive, waits for [start]) -> _active_ -> _completing_
 * (its own work is done, children are still running) -> _completed_. The parent comes from the
 * context's [Job] key; a cancelled job completes with a CancellationException.
 *
 * @param active if `true`, the job is created in _active_ state, otherwise in _new_ state.
 */
abstract class JobSupport(active: Boolean) : Job {
    /**
     * Every state field changes only under this lock; onStart, child cancels, completion hooks and
     * the parent call run outside it.
     */
    private val lock = Any()
    private var state = if (active) ACTIVE else NEW
    /**
     * Holds the value the job's own work ended with while children still run; finish reads it when
     * the last child reports.
     */
    private var proposedState: Any? = null
    /**
     * Set once by the first cancel. isActive turns false from then on, even while the state is
     * still ACTIVE.
     */
    private var cancelCause: CancellationException? = null
    /**
     * Set only when the parent accepted this job as a child; finish tells it once.
     */
    private var parent: Job? = null
    /**
     * Holds the attached children. A child leaves the list only through childCompleted.
     */
    private val children = mutableListOf<Job>()

    override val isActive: Boolean
        get() = synchronized(lock) { (state == ACTIVE || state == COMPLETING) && cancelCause == null }

    /**
     * Attaches this job to [parent], starting the parent if it is new. A parent that has already
     * completed cancels this job.
     */
    protected fun initParentJob(parent: Job?) {
        if (parent == null) return
        // Starting a new parent first makes it active before this child joins; start does nothing
        // to a parent that has already started.
        parent.start()
        // A refused attach means the parent has completed, so this job is cancelled at once.
        if (parent.attachChild(this)) this.parent = parent else cancel()
    }

    override fun start(): Boolean {
        synchronized(lock) {
            // Only NEW moves to ACTIVE. A second start, or one after a cancel or completion,
            // returns false, and onStart does not run again.
            if (state != NEW) return false
            state = ACTIVE
        }
        onStart()
        return true
    }

    override fun cancel() {
        val cause = CancellationException(cancellationExceptionMessage())
        var completeNow = false
        val toCancel =
            synchronized(lock) {
                // A second cancel, or one after completion, does nothing.
                if (state == COMPLETED || cancelCause != null) return
                cancelCause = cause
                // A job that never started has no block left to complete it.
                if (state == NEW) {
                    state = COMPLETING
                    proposedState = CompletedExceptionally(cause)
                    // With children, completion waits for the last of them; childCompleted
                    // finishes with the proposedState set here.
                    completeNow = children.isEmpty()
                }
                // A snapshot of the children, taken so the list can be read after the lock is
                // released.
                children.toList()
            }
        // Children are cancelled outside the lock, since each may call back into this job's
        // childCompleted.
        toCancel.forEach(Job::cancel)
        if (completeNow) afterCompletion(finish(proposedState))
    }

    override fun attachChild(child: Job): Boolean {
        val cancelChild =
            synchronized(lock) {
                // The child's initParentJob cancels the child when this returns false.
                if (state == COMPLETED) return false
                children += child
                cancelCause != null
            }
        // A child that joins an already cancelled job is cancelled at once.
        if (cancelChild) child.cancel()
        return true
    }

    override fun childCompleted(child: Job) {
        // Only the last child of a completing job finishes it; a child leaving an active job just
        // drops out. E.g. with the work done and two children left, the first report leaves one
        // and the second completes the job.
        val last = synchronized(lock) { children.remove(child) && state == COMPLETING && children.isEmpty() }
        if (last) afterCompletion(finish(proposedState))
    }

    /**
     * Completes the job's own work with [proposedUpdate] (a value or a [CompletedExceptionally]).
     * Returns the final state, or [COMPLETING_WAITING_CHILDREN] when children still run.
     *
     * @throws IllegalStateException when the job is already completing or completed.
     */
    protected fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        val waiting =
            synchronized(lock) {
                // A second call throws, so the work can end only once; a job cancelled while NEW
                // is already COMPLETING and also throws here.
                check(state == NEW || state == ACTIVE) { "Job $this is already complete or completing, but is being completed with $proposedUpdate" }
                state = COMPLETING
                proposedState = proposedUpdate
                children.isNotEmpty()
            }
        // Without children the job finishes here and returns its final state to the caller.
        return if (waiting) COMPLETING_WAITING_CHILDREN else finish(proposedUpdate)
    }

    /**
     * Moves to _completed_: a failure other than cancellation goes to [handleException], then
     * [onCompletionInternal] runs and the parent is told.
     */
    private fun finish(proposedUpdate: Any?): Any? {
        // A failure proposed by the work wins; otherwise the cancel cause is used. E.g. a value
        // proposed after cancel still ends as CompletedExceptionally with the
        // CancellationException.
        val cause = (proposedUpdate as? CompletedExceptionally)?.cause ?: synchronized(lock) { cancelCause }
        val finalState =
            when (cause) {
                // handleException never sees a cancellation; any other failure goes to it, and
                // handled records its answer.
                null -> proposedUpdate
                is CancellationException -> CompletedExceptionally(cause)
                else -> CompletedExceptionally(cause, handleException(cause))
            }
        // The state is COMPLETED before any hook runs, so attachChild refuses new children from
        // here on.
        synchronized(lock) { state = COMPLETED }
        try {
            onCompletionInternal(finalState)
        } catch (e: Throwable) {
            // An exception thrown by the hook reaches the parent only if
            // handleOnCompletionException returns normally; by default it rethrows.
            handleOnCompletionException(e)
        }
        // The parent hears of this job only after onCompletionInternal has run.
        parent?.childCompleted(this)
        return finalState
    }

    /**
     * Runs when a job created in _new_ state is started.
     */
    protected open fun onStart() {}

    /**
     * Runs once with the final state.
     */
    protected open fun onCompletionInternal(state: Any?) {}

    /**
     * The last step of completion, with the final state. The job calls it itself when it
     * completes later than makeCompletingOnce (its last child finishing, or a cancelled job that
     * never started); otherwise the caller of makeCompletingOnce does.
     */
    protected open fun afterCompletion(state: Any?) {}

    /**
     * Takes a failure of this job; returns `true` when it was handled.
     */
    protected open fun handleException(throwable: Throwable): Boolean = false

    /**
     * Receives what [onCompletionInternal] throws; rethrows it unless overridden.
     */
    protected open fun handleOnCompletionException(exception: Throwable) {
        throw exception
    }

    /**
     * This message goes into each CancellationException that cancel creates.
     */
    protected open fun cancellationExceptionMessage(): String = "Job was cancelled"

    internal open fun nameString(): String = classSimpleName

    /**
     * Prints the name with the state, e.g. "MyJob{Completing}".
     */
    override fun toString(): String = "${nameString()}{${STATE_NAMES[synchronized(lock) { state }]}}"

    private companion object {
        /**
         * STATE_NAMES is indexed by these values, so they must stay 0 to 3 in this order.
         */
        const val NEW = 0
        const val ACTIVE = 1
        const val COMPLETING = 2
        const val COMPLETED = 3
        val STATE_NAMES = listOf("New", "Active", "Completing", "Completed")
    }
}
