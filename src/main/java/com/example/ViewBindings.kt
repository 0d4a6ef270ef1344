/*
 * Each binding inflates its layout with no parent and looks up its views once, at construction,
 * with findViewById. The fields are non-null, so a missing id throws when the binding is built.
 * The bindings differ only in which views they hold.
 */
package com.example

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

/**
 * Hand-written view bindings: each inflates its layout and holds the views its screen uses.
 */
class StandaloneWebViewBinding private constructor(val root: View) {
    /**
     * Looked up once here; each id must exist in standalone_web_view or construction throws.
     */
    val ivBack: ImageView = root.findViewById(R.id.ivBack)
    val cardView: View = root.findViewById(R.id.cardView)
    val webView: WebView = root.findViewById(R.id.webView)
    val shimmerView: View = root.findViewById(R.id.shimmerView)

    companion object {
        // With a null parent, the root's layout_ attributes are not applied until the view is
        // added to a container.
        fun inflate(inflater: LayoutInflater) = StandaloneWebViewBinding(inflater.inflate(R.layout.standalone_web_view, null, false))
    }
}

/**
 * Holds only the root view; no child views are looked up.
 */
class AccountOpeningBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = AccountOpeningBinding(inflater.inflate(R.layout.account_opening, null, false))
    }
}

class ActivityMfholdingsBinding private constructor(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)
    val animationView: View = root.findViewById(R.id.animationView)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMfholdingsBinding(inflater.inflate(R.layout.activity_mfholdings, null, false))
    }
}

/**
 * Holds only the root view; no child views are looked up.
 */
class ScLoanCustomTabBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = ScLoanCustomTabBinding(inflater.inflate(R.layout.sc_loan_custom_tab, null, false))
    }
}

/**
 * Holds the loader views and the two text views of the processor layout.
 */
class ActivityScLoanProcessorBinding private constructor(val root: View) {
    val scGenericLoader: View = root.findViewById(R.id.scGenericLoader)
    val scLoaderCard: View = root.findViewById(R.id.scLoaderCard)
    val tvRedirectingToLender: TextView = root.findViewById(R.id.tvRedirectingToLender)
    val tvRedirectionDescription: TextView = root.findViewById(R.id.tvRedirectionDescription)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityScLoanProcessorBinding(inflater.inflate(R.layout.activity_sc_loan_processor, null, false))
    }
}
