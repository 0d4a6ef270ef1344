/*
 * Defines one account-opening status, whose value is its enum name.
 */
package com.example

enum class AccountOpeningStatus {
    COMPLETED;

    fun value(): String = name
}
