/*
 * Backs MonotonicClock with System.nanoTime, whose values are meaningful only as differences.
 */
package com.example

object SystemNanoClock : MonotonicClock() {
    override fun currentNanos(): Long = System.nanoTime()
}
