/*
 * Only one protocol value exists, the default one.
 */
package com.example

/**
 * The protocol a connection pool is set up for.
 */
enum class ConnectionProtocol {
    DEFAULT,
}
