/*
 * Tears down a WebView when the DisposableEffect that returned this object leaves composition. It
 * stops loading, loads about:blank, clears history, removes child views, and finally destroys the
 * WebView. Any Throwable skips the remaining steps and is swallowed.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

class EnhancedCodeBlockHtmlDisposer(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
                            try {
                                webView.stopLoading()
                                webView.loadUrl("about:blank")
                                webView.clearHistory()
                                webView.removeAllViews()
                                webView.destroy()
                            } catch (e: Throwable) {
                                // Ignore cleanup errors
                            }
    }
}
