/*
 * Runs the account opening screen: handleIntent routes each incoming intent, and the view model's
 * two LiveData streams drive everything after that. A true boolean status launches a custom tab
 * through TwaLauncher and sets a flag, so each later resume fetches the lead status again. An
 * object status always finishes the screen, first saving a JSON copy when the status is not
 * completed.
 */
package com.prirovia.gateway.screens.useAccountOpening.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.lifecycle.ViewModelProvider
import com.example.AccountOpeningBinding
import com.example.AccountOpeningStatus
import com.example.AccountOpeningViewModel
import com.example.CustomTabsCallbackImpl
import com.example.SdkInjector
import com.example.ThemeResources
import com.example.TwaLauncher
import com.example.ViewModelFactory
import com.google.gson.Gson
import javax.inject.Inject

internal class USEAccountOpeningActivity : AppCompatActivity() {

  private lateinit var accountOpeningScreen: AccountOpeningBinding

  @Inject
  lateinit var viewModelFactory: ViewModelFactory

  private val logTag = USEAccountOpeningActivity::class.java.simpleName

  /**
   * Built on first use, which is in observeViewModel; it reads viewModelFactory, so injection must
   * have run by then.
   */
  private val viewModel by lazy {
    ViewModelProvider(this, viewModelFactory).get(AccountOpeningViewModel::class.java)
  }

  private val customTabsCallback: CustomTabsCallback = CustomTabsCallbackImpl()

  /**
   * Set in launchCustomTab and never cleared here, so every resume after the first launch fetches
   * the status again.
   */
  private var launchedCustomTab = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must run before any use of viewModel, or the lateinit viewModelFactory throws.
    SdkInjector.getInstance().component().inject(this)

    // Set before super.onCreate so the theme is in place before views are created.
    setTheme(ThemeResources.USE_ACCOUNT_OPENING)
    super.onCreate(savedInstanceState)

    window.statusBarColor = Color.TRANSPARENT
    accountOpeningScreen = AccountOpeningBinding.inflate(layoutInflater)
    setContentView(accountOpeningScreen.root)
    observeViewModel()

    handleIntent(intent)
  }

  override fun onDestroy() {
    viewModel.attachContext(this)
    super.onDestroy()
  }

  override fun onResume() {
    if (launchedCustomTab) {
      viewModel.fetchLeadStatus()
    }

    super.onResume()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  private fun handleIntent(intent: Intent) {
    // An intent with no action, such as the one built by start(), marks signup complete instead of
    // fetching a lead.
    if (intent.action == null) {
      viewModel.markSignupComplete()
      return
    }
    val appLinkData = intent.data
    Log.d(logTag, "handleIntent: App Link Data = ${appLinkData}")

    if (Intent.ACTION_VIEW == intent.action) {
      // Null when the link has no data or no leadId parameter; it is passed on unchanged.
      val leadId = appLinkData?.getQueryParameter("leadId")
      viewModel.fetchLeadStatus(leadId)
    }
  }

  private fun observeViewModel() {
    viewModel.getBooleanStatusLiveData().observe(this) { shouldLaunchCustomTab ->
      if (shouldLaunchCustomTab) {
        launchCustomTab()
      }
    }

    viewModel.getObjectStatusLiveData().observe(this) { objectStatus ->
      if (objectStatus.toString() != AccountOpeningStatus.COMPLETED.value()) {
        viewModel.saveAccountOpeningResult(Gson().toJson(objectStatus))
      }
      finish()
    }
  }

  private fun launchCustomTab() {
    Log.d(logTag, "launching TWA")
    TwaLauncher(this).launch(
      viewModel.buildAccountOpeningIntent(this),
      customTabsCallback,
      null,
      null
    )
    launchedCustomTab = true
  }

  companion object {
    /**
     * Starts this activity without a transition animation.
     */
    fun start(activity: Activity) {
      val startIntent = Intent(activity, USEAccountOpeningActivity::class.java)
      activity.startActivity(startIntent)
      activity.overridePendingTransition(0, 0)
    }
  }
}
