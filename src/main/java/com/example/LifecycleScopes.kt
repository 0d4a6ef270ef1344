/*
 * Adds an extension that gives a lifecycle owner its coroutine scope.
 */
package com.example

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

/**
 * Converts [LifecycleOwner] to its matching [LifecycleCoroutineScope]
 */
fun LifecycleOwner.toLifecycleScope(): LifecycleCoroutineScope {
    // This scope is cancelled when the owner's lifecycle is destroyed.
    return this.lifecycle.coroutineScope
}
