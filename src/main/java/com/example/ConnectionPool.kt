/*
 * Holds pool settings and builds one okhttp pool from them at construction; protocol is kept
 * alongside and is not passed to okhttp.
 */
package com.example

import java.util.concurrent.TimeUnit

/**
 * A pool of connections for [protocol]: at most [maxIdleConnections] idle ones, each closed after
 * [keepAliveDuration] in [timeUnit] unused. The pooling itself is okhttp's [okHttpPool].
 */
class ConnectionPool(
    val protocol: ConnectionProtocol,
    val maxIdleConnections: Int,
    val keepAliveDuration: Long,
    val timeUnit: TimeUnit,
) {
    val okHttpPool = okhttp3.ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit)
}
