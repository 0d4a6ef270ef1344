/*
 * Builds the account-opening web address from repository config and signup data, wraps it in a
 * Trusted Web Activity intent builder, and relays lead-status polling and signup completion to
 * observers. Each status type has a private StatusLiveData holder that methods post into, and a
 * public getter returns that same instance typed as LiveData. The repository is read again on
 * every build, so it must be populated first; otherwise a fixed base address is used and the
 * signup parameters are left out.
 */
package com.example

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.prirovia.gateway.data.ConfigRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

class AccountOpeningViewModel internal constructor(
    private val configRepository: ConfigRepository,
    private val gateWayRepo: GatewayRepository,
    private val accountOpeningRepo: AccountOpeningRepositoryImpl,
) : ErrorHandlerViewModel(configRepository, gateWayRepo) {

    private val integerStatusSource by lazy { getIntegerStatusHolder() }
    /**
     * The property's generated getter would be named getIntegerStatusHolder and clash on the JVM
     * with the private function of that name, so each holder's getter is renamed.
     */
    @get:JvmName("integerStatusHolderLazy") private val integerStatusHolder by lazy { StatusLiveData<Int>() }

    /**
     * The source lazily resolves to the same object as its holder, so observers see every status
     * posted to the holder.
     */
    private val booleanStatusSource: LiveData<Boolean> by lazy { getBooleanStatusHolder() }
    @get:JvmName("booleanStatusHolderLazy") private val booleanStatusHolder by lazy { StatusLiveData<Boolean>() }

    private val objectStatusSource: LiveData<Any> by lazy { getObjectStatusHolder() }
    @get:JvmName("objectStatusHolderLazy") private val objectStatusHolder by lazy { StatusLiveData<Any>() }


    private fun getOpeningConfigJson() = accountOpeningRepo.getUseAccountOpeningMobileConfig()

    private fun getSignupConfig() = accountOpeningRepo.signupConfig

    /**
     * Build the USE Account Opening URL:
     * - Base: launchURL + "/accounts" path
     * - Parameters: gateway, deviceType (lowercase), v (version), opaqueId, userId, idType, utmParams
     */
    private fun buildAccountOpeningUri(): Uri {
        val configJson = getOpeningConfigJson()

        // JSONObject.getString throws JSONException when the text isn't a JSON object or has no
        // launchURL, and that fails the whole build.
        val useBaseUrl = if (configJson != null) {
            // configJson is guaranteed to be a String here
            JSONObject(configJson).getString("launchURL")
        } else {
            "https://onboarding-dev.accounts.example"
        }

        // Yields base/accounts?gateway=…&deviceType=…&v=… followed by the optional parameters in
        // the order written; appendQueryParameter percent-encodes each value and appends rather
        // than replaces, so an additional-config key equal to an earlier one repeats that
        // parameter.
        return Uri.parse(useBaseUrl)
            .buildUpon()
            .apply {
                // Add "accounts" as a path segment
                appendPath("accounts")

                // Add query parameters
                appendQueryParameter("gateway", getGatewayName())
                appendQueryParameter("deviceType", GatewayInfo.deviceType().lowercase())
                appendQueryParameter("v", SemanticVersion.DEFAULT.toString())

                // Add signup config parameters (opaqueId, userId, idType, utmParams, retargeting)
                val signupConfig = getSignupConfig()
                // Inside these apply blocks appendQueryParameter still goes to the outer
                // Uri.Builder; a null signupConfig leaves out all of its parameters, and each null
                // UTM field is skipped.
                signupConfig?.apply {
                    appendQueryParameter("opaqueId", opaqueId)
                    appendQueryParameter("userId", userInfo.userId)
                    appendQueryParameter("idType", userInfo.idType)

                    utmParams?.apply {
                        utmCampaign?.let { appendQueryParameter("utmCampaign", it) }
                        utmContent?.let { appendQueryParameter("utmContent", it) }
                        utmMedium?.let { appendQueryParameter("utmMedium", it) }
                        utmSource?.let { appendQueryParameter("utmSource", it) }
                        utmTerm?.let { appendQueryParameter("utmTerm", it) }
                    }

                    retargeting?.let { appendQueryParameter("retargeting", it.toString()) }
                }

                // Add any additional config parameters
                getAdditionalConfig()?.forEach { (key, value) ->
                    appendQueryParameter(key, value.toString())
                }

                // This build() makes a separate Uri only for the log line; the builder is left as
                // it is for the final build.
                Log.d(tag, "USE account opening URL: ${build()}")
            }
            .build()
    }

    private fun getAdditionalConfig(): HashMap<String, Any>? {
        return accountOpeningRepo.additionalConfig
    }

    /**
     * Save the account opening result to the repository.
     */
    fun saveAccountOpeningResult(status: String? = null, statusCode: Int? = null, message: String? = null, details: String? = null) {
        // Omitted arguments reach the repository as null.
        accountOpeningRepo.setUSEAccountOpeningResult(status, statusCode, message, details)
    }

    /**
     * Build a TrustedWebActivityIntentBuilder for the account opening flow
     */
    fun buildAccountOpeningIntent(context: Context): TrustedWebActivityIntentBuilder {
        return TrustedWebActivityIntentBuilder(buildAccountOpeningUri())
            .setToolbarColor(ContextCompat.getColor(context, R.color.colorTransparent))
    }

    fun fetchLeadStatus(leadId: String? = null) {
        getLaunchScope().launch {
            val result = accountOpeningRepo.getLeadStatus(leadId)
            // Null and Failure both flag an internal error and post an ApiResource error, with
            // Failure using the exception message when it has one; Success posts the raw data, so
            // observers of the Any stream must handle both shapes.
            when {
                result == null -> {
                    getObjectStatusHolder().updateStatus(ApiResource.error(GatewayInfo.defaultErrorMessage()))
                    accountOpeningRepo.setInternalErrorOccurred()
                }
                result is PollResult.Success -> {
                    val leadStatusResponse = result.value
                    getObjectStatusHolder().updateStatus(leadStatusResponse.data)
                }
                result is PollResult.Failure -> {
                    val exception = result.error
                    accountOpeningRepo.setInternalErrorOccurred()
                    getObjectStatusHolder().updateStatus(ApiResource.error(exception.message ?: GatewayInfo.defaultErrorMessage()))
                }
            }
        }
    }

    /**
     * Mark the signup flow as complete.
     */
    fun markSignupComplete() {
        getBooleanStatusHolder().updateStatus(true)
    }

    private fun getObjectStatusHolder(): StatusLiveData<Any> {
        return objectStatusHolder
    }

    private fun getBooleanStatusHolder(): StatusLiveData<Boolean> {
        return booleanStatusHolder
    }

    private fun getIntegerStatusHolder(): StatusLiveData<Int> {
        return integerStatusHolder
    }

    fun getBooleanStatusLiveData(): LiveData<Boolean> {
        return booleanStatusSource
    }
    fun getObjectStatusLiveData(): LiveData<Any> {
        return objectStatusSource
    }

    fun attachContext(context: Context) {

    }

    /**
     * Read only when a URI is built, and construction has set it by then.
     */
    private val tag = AccountOpeningViewModel::class.java.simpleName
}
