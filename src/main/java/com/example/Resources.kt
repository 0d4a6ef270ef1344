/*
 * Groups resource ids by screen role in plain objects, so callers refer to roles instead of R
 * fields.
 */
package com.example

/**
 * The resources the screens use, by role.
 */
object AnimRes {
    val enterAnimation: Int = R.anim.enter_recall
    /**
     * The exit animation is the platform's fade-out, not an app resource.
     */
    val exitAnimation: Int = android.R.anim.fade_out
}

object DrawableRes {
    val cardBackground: Int = R.drawable.card_background
}

object ThemeResources {
    val USE_ACCOUNT_OPENING: Int = R.style.GatewayTheme_AccountOpening
}

object ScLoanTheme {
    val STYLE: Int = R.style.ScLoanTheme
}
