/*
 * Wraps a ConnectionPool built with ConnectionProtocol.DEFAULT. The no-argument constructor keeps
 * at most five idle connections, each alive for five minutes.
 */
package com.example

import java.util.concurrent.TimeUnit

class ConnectionPoolHolder(
    val delegate: ConnectionPool,
) {
    constructor(
        maxIdleConnections: Int,
        keepAliveDuration: Long,
        timeUnit: TimeUnit,
    ) : this(
        ConnectionPool(
            ConnectionProtocol.DEFAULT,
            maxIdleConnections,
            keepAliveDuration,
            timeUnit,
        ),
    )

    constructor() : this(5, 5, TimeUnit.MINUTES)
}
