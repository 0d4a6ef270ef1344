// Example partner app (not a test): sets the gateway SDK up against the backend stand-in and opens the
// flow named in its intent, printing each callback the SDK gives it.
package com.example.partner

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.ScLoanSdk
import com.prirovia.gateway.data.listeners.MFHoldingsResponseListener
import com.prirovia.gateway.data.listeners.USEAccountOpeningListener
import com.prirovia.gateway.data.models.accountOpening.SignUpConfig
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import kotlinx.coroutines.launch

class PartnerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry baseUrl; when it is missing, the !! throws NullPointerException
        // before anything is launched.
        val baseUrl = intent.getStringExtra("baseUrl")!!
        // The coroutine runs setup before any flow is opened, so each flow starts with the
        // environment, base URL and gateway name already given.
        lifecycleScope.launch {
            PriroviaGatewaySdk.setup("development", baseUrl, "demo-gateway")
            // An absent or unknown flow extra falls to the else branch, which lists the accepted
            // names; an absent one prints as null.
            when (val flow = intent.getStringExtra("flow")) {
                "account-opening" -> PriroviaGatewaySdk.openAccount(
                    this@PartnerActivity,
                    SignUpConfig("OPQ-1", SignUpConfig.UserInfo("user-7", "PAN"), SignUpConfig.UtmParams(utmSource = "example")),
                    hashMapOf("lang" to "en"),
                    object : USEAccountOpeningListener {
                        // The callbacks only print, each with a "partner:" prefix, so the run's
                        // output shows what the SDK reported.
                        override fun onSuccess(response: String) = println("partner: onSuccess $response")

                        override fun onError(errorCode: Int, errorMessage: String, leadId: String?) =
                            println("partner: onError $errorCode $errorMessage $leadId")
                    },
                )
                "mf-holdings" -> PriroviaGatewaySdk.importMutualFundHoldings(
                    this@PartnerActivity,
                    "MF-TXN-1",
                    object : MFHoldingsResponseListener {
                        // The data argument is printed in its string form, so null prints as null.
                        override fun onError(errorCode: Int, errorMessage: String, data: Any?) =
                            println("partner: onError $errorCode $errorMessage $data")
                    },
                )
                "loan" -> {
                    // The loan SDK gets the same base URL, and it is set up only when this branch
                    // is chosen.
                    ScLoanSdk.setup(baseUrl)
                    // The outcome comes back to this coroutine; the safe calls below print null
                    // fields when startInteraction returns null.
                    val outcome = ScLoanSdk.startInteraction(this@PartnerActivity, "loan_application", "LOAN-APP-1")
                    println("partner: loan outcome status=${outcome?.status} errorCode=${outcome?.errorCode} ${outcome?.errorMessage}")
                }
                else -> println("partner: no such flow: $flow (account-opening, mf-holdings, loan)")
            }
        }
    }
}
