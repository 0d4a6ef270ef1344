/*
 * Lets coroutines expose the context that includes them as a Job.
 */
package com.example

import kotlin.coroutines.CoroutineContext

interface CoroutineContextHolder {
    val coroutineContext: CoroutineContext
}
