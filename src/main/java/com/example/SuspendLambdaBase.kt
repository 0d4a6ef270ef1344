/*
 * Base for suspend lambdas: a ContinuationImpl that also reports its arity as a FunctionBase. With
 * no completion continuation, toString renders the lambda's signature through Reflection.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.example

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambdaBase(
    override val arity: Int,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion),
    FunctionBase<Any> {
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String = if (this.completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
