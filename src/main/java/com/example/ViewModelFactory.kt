/*
 * Builds each screen's view model by hand from the injector's shared repositories and session
 * store, so all screens of one setup share the same instances.
 */
package com.example

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the gateway screens' view models from the SDK's objects.
 */
class ViewModelFactory internal constructor(private val injector: SdkInjector) : ViewModelProvider.Factory {
    /**
     * The cast holds because each branch builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        with(injector) {
            // Compares exact classes, so a subclass of a listed view model is rejected with
            // IllegalArgumentException.
            when (modelClass) {
                AccountOpeningViewModel::class.java ->
                    AccountOpeningViewModel(configRepository, gatewayRepository, accountOpeningRepository)
                MutualFundsHoldingsViewModel::class.java -> MutualFundsHoldingsViewModel(gatewayRepository)
                LogoutRedirectViewModel::class.java ->
                    LogoutRedirectViewModel(configRepository, gatewayRepository, sessionStore)
                ErrorHandlerViewModel::class.java -> ErrorHandlerViewModel(configRepository, gatewayRepository)
                else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
            }
        } as T
}
