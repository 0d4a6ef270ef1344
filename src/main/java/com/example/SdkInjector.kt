/*
 * Builds the gateway SDK's objects for one base URL. These are a session store shared by every
 * repository, one Retrofit client, the backend services and repositories, and a Dagger component
 * that gives screens a ViewModelFactory wrapping this injector. setup creates a new injector and
 * publishes it as the instance getInstance returns. Screens inject themselves through component().
 */
package com.example

import com.prirovia.gateway.data.ConfigRepository
import com.prirovia.gateway.screens.common.LogoutRedirectActivity
import com.prirovia.gateway.screens.common.RedirectActivity
import com.prirovia.gateway.screens.mutualfunds.activity.MFHoldingsActivity
import com.prirovia.gateway.screens.useAccountOpening.activity.USEAccountOpeningActivity
import dagger.BindsInstance
import dagger.Component
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the SDK's objects for one setup: the session, the backend services and the repositories.
 */
class SdkInjector private constructor(baseUrl: String) {
    /**
     * One store per injector, passed to each repository, so they all see the same session.
     */
    internal val sessionStore = GatewaySessionStore()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    internal val gatewayApiService: GatewayApiService = retrofit.create(GatewayApiService::class.java)
    /**
     * The config repository writes loaded broker configs and default params into this same store.
     */
    internal val configRepository = ConfigRepository(retrofit.create(GatewayConfigApi::class.java), sessionStore)
    internal val gatewayRepository = GatewayRepository(gatewayApiService, sessionStore)
    internal val accountOpeningRepository = AccountOpeningRepositoryImpl(gatewayApiService, sessionStore)

    /**
     * The factory keeps this injector and reads its repositories only when a view model is
     * created.
     */
    private val component: SdkComponent = DaggerSdkComponent.factory().create(ViewModelFactory(this))

    internal fun component(): SdkComponent = component

    companion object {
        /**
         * Volatile, so an instance written by setup on one thread is seen by getInstance on
         * others.
         */
        @Volatile
        private var instance: SdkInjector? = null

        /**
         * Throws IllegalStateException until setup has run.
         */
        fun getInstance(): SdkInjector = checkNotNull(instance) { "PriroviaGatewaySdk.setup has not run" }

        internal fun setup(baseUrl: String): SdkInjector = SdkInjector(baseUrl).also { instance = it }
    }
}

/**
 * Injects the screens' view-model factory.
 */
@Component
internal interface SdkComponent {
    fun inject(activity: MFHoldingsActivity)

    fun inject(activity: LogoutRedirectActivity)

    fun inject(activity: USEAccountOpeningActivity)

    fun inject(activity: RedirectActivity)

    @Component.Factory
    interface Factory {
        // The factory is bound as an instance, so every injected screen receives this same
        // factory.
        fun create(@BindsInstance viewModelFactory: ViewModelFactory): SdkComponent
    }
}
