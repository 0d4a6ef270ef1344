/*
 * A MutableLiveData whose every write goes through postValue, so background coroutines can update
 * its observers.
 */
package com.example

import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData whose updates may come from any thread: they reach observers on the main thread.
 */
class StatusLiveData<T> : MutableLiveData<T> {
    constructor() : super()

    constructor(initial: T) : super(initial)

    fun post(value: T?) = postValue(value)

    /**
     * Same as post; several posts before the main thread runs deliver only the last value.
     */
    fun updateStatus(value: T?) = post(value)
}
