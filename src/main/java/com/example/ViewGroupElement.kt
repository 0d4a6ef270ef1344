package com.example

/**
 * An element inside a view group; [parent] is the group's node, `null` at the root.
 */
class ViewGroupElement(
    val parent: ViewNode?,
)
