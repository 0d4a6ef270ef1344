/*
 * A tree node whose element is filled from NodeParams after construction; subclasses may override
 * isTerminal.
 */
package com.example

/**
 * A node of the view tree, holding the element its [NodeParams] give it.
 *
 * @param terminal whether the node ends its branch.
 */
open class ParentNode(
    private val terminal: Boolean,
) {
    /**
     * Null until setParams runs, and only setParams writes it.
     */
    var element: Any? = null
        private set

    fun setParams(params: NodeParams) {
        element = params.element
    }

    open fun isTerminal(): Boolean = terminal
}
