/*
 * Reads the first broker from the view model, stores its config together with the trigger
 * parameters that ContextHelper builds for this activity, and then opens ComplianceDialogActivity.
 * For an iframe platform with no iframe config, it first waits for broker redirect parameters on
 * LiveData. Every path ends with finish(), so the activity only exists for the length of this
 * decision.
 */
package com.prirovia.gateway.screens.common

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.example.ContextHelper
import com.example.LogoutRedirectViewModel
import com.example.Observer
import com.example.R
import com.example.ResultStatus
import com.example.SdkInjector
import com.example.ViewModelFactory
import com.prirovia.gateway.data.SdkConstants

import javax.inject.Inject

class LogoutRedirectActivity : AppCompatActivity() {

    /**
     * Lazy, so the factory is read on first use in startBrokerFlow, after onCreate has injected
     * it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(LogoutRedirectViewModel::class.java)
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, LogoutRedirectActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must happen before startBrokerFlow touches viewModel, or the lateinit factory
        // throws.
        SdkInjector.getInstance().component().inject(this)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.content_view_only)
        startBrokerFlow()
    }

    private fun startBrokerFlow() {
        // Only index 0 is ever used, so the order of the list picks the broker; an empty list is
        // reported as NO_BROKER_ERROR.
        if (viewModel.getBrokerList().isNotEmpty()) {
            val broker = viewModel.getBrokerList()[0]
            viewModel.setBrokerConfig(broker, ContextHelper.getBrokerTriggerDataParams(this))
            // Waits for redirect parameters only for an iframe platform whose iframe config is
            // still false; every other broker goes straight to the dialog.
            if (broker.isIframePlatform() && !viewModel.getBrokerIFrameConfig()) {
                observeRedirectParams()
            } else {
                openComplianceDialog()
            }
        } else {
            viewModel.updateError(
                SdkConstants.ErrorMap.NO_BROKER_ERROR.code,
                SdkConstants.ErrorMap.NO_BROKER_ERROR.error
            )
            finish()
        }
    }

    private fun observeRedirectParams() {
        // finish() runs on every emission, so the first value delivered ends the activity; it
        // opens the dialog only if it carries data, and it reports API_ERROR only on ERROR status.
        viewModel.getBrokerRedirectParamsLiveData().observe(this, Observer { apiResource ->
            if (apiResource.data != null) {
                openComplianceDialog()
            }
            if (apiResource.status == ResultStatus.ERROR) {
                viewModel.updateError(
                    SdkConstants.ErrorMap.API_ERROR.code,
                    SdkConstants.ErrorMap.API_ERROR.error
                )
            }
            finish()
        })
    }

    private fun openComplianceDialog() {
        // Relies on setBrokerConfig having run in startBrokerFlow; the !! throws if the config is
        // still null.
        ComplianceDialogActivity.launch(
            this,
            viewModel.getAuthId(),
            "NON_TRANSACTIONAL_INTENT",
            viewModel.getBrokerConfig()!!
        )
        finish()
    }


}
