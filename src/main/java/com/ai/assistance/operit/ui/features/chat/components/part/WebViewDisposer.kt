/*
 * Tears down a WebView when the Compose effect that owns it is disposed.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

internal class WebViewDisposer(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
        // Any Throwable thrown during teardown is caught and ignored.
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            // destroy comes last, and the WebView must not be used after it.
            webView.destroy()
        } catch (e: Throwable) {
        }
    }
}
