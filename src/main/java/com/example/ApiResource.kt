/*
 * Wraps a backend answer with a status: success carries data and no message, and error carries a
 * message with data typed Nothing, so it fits any ApiResource<T>.
 */
package com.example

enum class ResultStatus {
    SUCCESS,
    ERROR,
}

/**
 * A backend answer as the screens observe it: its data, or an error message.
 */
class ApiResource<out T>(val status: ResultStatus, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): ApiResource<T> = ApiResource(ResultStatus.SUCCESS, data, null)

        fun error(message: String): ApiResource<Nothing> = ApiResource(ResultStatus.ERROR, null, message)
    }
}

typealias Observer<T> = androidx.lifecycle.Observer<T>
