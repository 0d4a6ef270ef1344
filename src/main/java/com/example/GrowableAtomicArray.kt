package com.example

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * A growable array implementation using AtomicReferenceArray, which accepts a capacity at initialization time.
 * Every `set` operation that surpasses the current capacity creates a new internal array with a capacity of
 * max(index + 1, currentCapacity * 2).
 *
 * Its `get` methods returns `null` if the index is outside of the current capacity.
 */
internal class GrowableAtomicArray<T>(initialSize: Int) {
    /**
     * Delegating methods to an internal AtomicReferenceArray which will be used to hold our atomic data
     */
    @Volatile
    private var array = AtomicReferenceArray<T>(initialSize)

    /**
     * This is the current capacity, not the number of slots that have been set.
     */
    fun size(): Int = array.length()

    /**
     * Defining custom getter to return `null` if we get outside of our current bound
     */
    operator fun get(index: Int): T? {
        // capture the current array defensively
        val currentArray = array
        // Indices at or beyond capacity return null rather than throwing; a negative index still
        // throws from AtomicReferenceArray.
        return if (index < currentArray.length()) {
            currentArray[index]
        } else {
            null
        }
    }

    /**
     * Defining custom setter as we need to grow our internal array if needed
     */
    operator fun set(index: Int, value: T) {
        // capture the current array defensively
        val currentArray = array

        // Growth example: at capacity 4, set(5) allocates max(6, 8) = 8 slots, while set(20)
        // allocates 21.
        val currentMaxSize = currentArray.length()
        if (index < currentMaxSize) {
            // simply set into the current array if we are still within the capacity
            currentArray[index] = value
        } else {
            // otherwise, create a new array large enough for the index and at least twice the current capacity
            val newArray = AtomicReferenceArray<T>((index + 1).coerceAtLeast(currentMaxSize * 2))
            // then set the previous array's values to this new array so we don't lose previous state
            for (i in 0 until currentMaxSize) {
                newArray[i] = currentArray[i]
            }
            // but ensure that the new value is set properly
            newArray[index] = value
            // finally replace the current array with the newly prepared one
            array = newArray
        }
    }
}
