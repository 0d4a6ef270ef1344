package com.example

/**
 * A node that has a terminal flag set and also the flag is set if any of its ancestors are set.
 */
open class AncestorFlagNode(
    params: NodeParams,
) : ParentNode(true),
    ViewNode {
    private val ancestorFlag: Boolean

    init {
        setParams(params)
        // Computed once at construction, so later changes to ancestors are not reflected.
        ancestorFlag = checkAncestors()
    }

    /**
     * Walks up the parents and returns true at the first flagged one. It returns false at the root
     * or at an element that is not a ViewGroupElement.
     */
    private fun checkAncestors(): Boolean {
        var node = element as? ViewGroupElement ?: return false
        var ancestorNode = node.parent
        while (ancestorNode != null) {
            if (ancestorNode.hasAncestorFlag()) {
                return true
            }
            node = ancestorNode.element as? ViewGroupElement ?: return false
            ancestorNode = node.parent
        }
        return false
    }

    override fun hasAncestorFlag(): Boolean = ancestorFlag

    override fun isTerminal(): Boolean = true
}
