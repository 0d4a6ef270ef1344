package com.example

import okhttp3.RequestBody

/**
 * Interface for processing requests within a session.
 */
interface RequestProcessor {
    /**
     * Processes the request and returns the result payload.
     */
    suspend fun process(
        requestBody: RequestBody,
        sessionInfo: SessionInfo,
        parameters: ServiceContext,
        onError: ResponseCallback,
    ): ResultPayload

    /**
     * Reports whether this processor accepts the given component for this session.
     */
    fun canHandle(
        sessionInfo: SessionInfo,
        component: String,
    ): Boolean
}
