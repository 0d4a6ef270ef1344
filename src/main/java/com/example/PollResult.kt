/*
 * Models a backend call's outcome as either a success value or a failure carrying the throwable
 * and status code.
 */
package com.example

import android.util.Log

/**
 * The outcome of a call to the gateway backend.
 */
sealed class PollResult<out T> {
    class Success<out T>(val value: T) : PollResult<T>()

    /**
     * [code] is the HTTP status, or -1 when no answer came.
     */
    class Failure(val error: Throwable, val code: Int) : PollResult<Nothing>() {
        /**
         * Marks the failure as handled: it is logged and goes no further.
         */
        fun dismiss() {
            // Logs at warning level with the status code and the stack trace; nothing else is
            // done.
            Log.w("PollResult", "Dismissed failure $code", error)
        }
    }
}
