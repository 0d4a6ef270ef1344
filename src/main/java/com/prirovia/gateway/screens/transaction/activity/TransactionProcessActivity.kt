/*
 * An activity with no members of its own; its companion holds one volatile flag that is shared
 * process-wide and read across threads.
 */
package com.prirovia.gateway.screens.transaction.activity

import androidx.appcompat.app.AppCompatActivity

internal class TransactionProcessActivity : AppCompatActivity() {
    companion object {
        /** When set, custom tabs open only in Chrome. */
        @Volatile
        var altDefaultBrowser: Boolean = false
    }
}
