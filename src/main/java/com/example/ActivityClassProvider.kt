/*
 * Extends DeclarationContainer with one method that returns a Class object for an activity.
 */
package com.example

interface ActivityClassProvider : DeclarationContainer {
    fun getActivityClass(): Class<*>
}
