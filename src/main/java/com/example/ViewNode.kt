/*
 * Declares a view-tree node that exposes its element and two flag queries.
 */
package com.example

interface ViewNode {
    val element: Any?

    /**
     * Whether this node or one of its ancestors carries the flag.
     */
    fun hasAncestorFlag(): Boolean

    fun isTerminal(): Boolean
}
