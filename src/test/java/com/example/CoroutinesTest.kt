/*
 * Exercises coroutine classes in com.example through small subclasses. Probe records whatever its
 * completion hooks receive. Lambda is a minimal suspend lambda whose text changes once it has a
 * completion. create() builds the file-private BlockCoroutine and ErrorReportingCoroutine by
 * reflection from their first declared constructor, so its args must match that constructor in
 * order and type. The file-level suppression lets these classes reach internal declarations.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.example

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CoroutinesTest {
    /**
     * Both hooks append to seen, so one list shows either the value or the exception the coroutine
     * ended with.
     */
    class Probe(context: CoroutineContext) : AbstractCoroutine<String>(context, true, true) {
        val seen = mutableListOf<Any>()
        override fun onCompleted(value: String) = seen.plusAssign(value)
        override fun onCompletedExceptionally(exception: Throwable, handled: Boolean) = seen.plusAssign(exception)
    }

    /**
     * Passes arity 1 and the given completion to SuspendLambdaBase; invoke returns the lambda
     * itself, and invokeSuspend returns the result or rethrows its failure.
     */
    class Lambda(completion: Continuation<Any?>?) : SuspendLambdaBase(1, completion), (Any?) -> Any {
        override fun invoke(p: Any?): Any = this
        override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
    }

    // BlockCoroutine and ErrorReportingCoroutine are private to their files.
    private fun create(name: String, vararg args: Any) =
        Class.forName("com.example.$name").declaredConstructors[0].newInstance(*args) as AbstractCoroutine<*>

    @Test
    fun completesWithValueOrException() {
        val error = IllegalStateException()
        // The assertion right after this shows both blocks have completed by the time start
        // returns.
        val named = Probe(CoroutineName("w")).apply { start(CoroutineStart.DEFAULT, this) { "ok" } }
        val failed = Probe(EmptyCoroutineContext).apply { start(CoroutineStart.DEFAULT, this) { throw error } }
        assertEquals(listOf("ok", error), named.seen + failed.seen)
        // nameString puts the quoted CoroutineName in front of the class's simple name.
        assertEquals("\"w\":Probe", named.nameString())
    }

    @Test
    fun blockRunsOnStartParentWaits() {
        val parent = Probe(EmptyCoroutineContext)
        val ran = mutableListOf<Any>()
        // The block records the Job in its own context, which the last assertion shows to be the
        // child itself.
        val block: suspend CoroutineContextHolder.() -> Unit = { ran += coroutineContext[Job]!! }
        val child = create("BlockCoroutine", parent.context, block)
        // The parent's value is not reported while its child has not run; seen stays empty until
        // the child starts and finishes.
        parent.resumeWith(Result.success("done"))
        assertEquals(listOf<Any>(), ran + parent.seen)
        child.start()
        assertEquals(listOf(child, "done"), ran + parent.seen)
    }

    @Test
    fun errorGoesToHandler() {
        val reported = mutableListOf<Any>()
        // The handler receives the coroutine's context followed by the failure.
        val coroutine = create("ErrorReportingCoroutine", CoroutineExceptionHandler { c, e -> reported.addAll(listOf(c, e)) }, true)
        val error = RuntimeException()
        (coroutine as Continuation<Unit>).resumeWith(Result.failure(error))
        assertEquals(listOf(coroutine.context, error), reported)
    }

    @Test
    fun lambdaTextUntilBound() {
        // With no completion, toString gives the function type.
        assertEquals("Function1<java.lang.Object, java.lang.Object>", Lambda(null).toString())
        val bound = Lambda(Continuation(EmptyCoroutineContext) {})
        // Once bound to a continuation, it names itself by its class.
        assertEquals("Continuation at com.example.CoroutinesTest\$Lambda", bound.toString())
    }
}
