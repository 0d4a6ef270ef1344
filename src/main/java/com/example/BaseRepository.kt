/*
 * Turns a Retrofit call into a PollResult. Success needs a 2xx response with a non-null body, so
 * an empty 204 becomes a Failure with code 204. A thrown exception becomes a Failure with code -1.
 */
package com.example

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * Runs the backend's calls off the caller's thread and maps their answers to [PollResult].
 */
open class BaseRepository {
    protected suspend fun <T> Call<T>.getResult(): PollResult<T> =
        try {
            val response = awaitResponse()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                PollResult.Success(body)
            } else {
                PollResult.Failure(HttpException(response), response.code())
            }
        } catch (e: Exception) {
            PollResult.Failure(e, -1)
        }
}
