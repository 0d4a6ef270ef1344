package com.example

/**
 * What a node is built from: the element it stands for.
 */
class NodeParams(
    val element: Any?,
)
