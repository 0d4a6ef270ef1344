/*
 * Screen that launch() starts with three extras: an auth id, an intent string and the broker's
 * name. onCreate shows only the broker name as the screen's whole content and leaves the other two
 * extras unread.
 */
package com.prirovia.gateway.screens.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.prirovia.gateway.data.models.BrokerConfig

/**
 * The broker's compliance step of a re-login: shows the broker it was started for.
 */
class ComplianceDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing BROKER extra yields null text, which leaves the view blank.
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_BROKER) })
    }

    companion object {
        const val EXTRA_AUTH_ID = "AUTH_ID"
        const val EXTRA_INTENT = "INTENT"
        const val EXTRA_BROKER = "BROKER"

        /**
         * Only broker.broker travels in the intent, not the BrokerConfig itself.
         */
        fun launch(activity: Activity, authId: String, intent: String, broker: BrokerConfig) {
            activity.startActivity(
                Intent(activity, ComplianceDialogActivity::class.java)
                    .putExtra(EXTRA_AUTH_ID, authId)
                    .putExtra(EXTRA_INTENT, intent)
                    .putExtra(EXTRA_BROKER, broker.broker),
            )
        }
    }
}
