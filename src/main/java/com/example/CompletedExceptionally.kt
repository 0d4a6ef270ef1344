/*
 * Separates a failed job state from a success value, so a Throwable returned as a value is not
 * mistaken for a failure; toString shows the class and the cause.
 */
package com.example

/**
 * The final state of a job that failed or was cancelled with [cause]. [handled] tells whether the
 * job's handleException took the exception.
 */
internal class CompletedExceptionally(
    val cause: Throwable,
    val handled: Boolean = false,
) {
    override fun toString(): String = "${classSimpleName}[$cause]"
}

/**
 * A success becomes its raw value, a failure a [CompletedExceptionally].
 */
internal fun <T> Result<T>.toState(): Any? = fold({ it }, { CompletedExceptionally(it) })
