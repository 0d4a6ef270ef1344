/*
 * Runs a coroutine whose exceptions are passed, together with its context, to defaultErrorHandler.
 * handleException then returns true in every case.
 */
package com.example

import kotlin.coroutines.CoroutineContext

/**
 * Coroutine capable of error reporting.
 */
private open class ErrorReportingCoroutine(
    context: CoroutineContext,
    active: Boolean,
) : AbstractCoroutine<Unit>(context, true, active) {
    override fun handleException(throwable: Throwable): Boolean {
        defaultErrorHandler(context, throwable)
        return true
    }
}
