/*
 * An abstract clock whose subclasses supply a nanosecond reading through currentNanos.
 */
package com.example

/**
 * A clock that never goes back, for measuring elapsed time.
 */
abstract class MonotonicClock {
    abstract fun currentNanos(): Long
}
