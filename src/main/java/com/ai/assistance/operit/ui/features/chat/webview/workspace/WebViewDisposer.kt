package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

/** Private class to handle DisposableEffect cleanup for the temporary WebView. */
class WebViewDisposer(private val tempWebView: WebView) : DisposableEffectResult {
    override fun dispose() {
        // Stop loading and clear the navigation history
        tempWebView.stopLoading()
        tempWebView.clearHistory()
        // Destroy after effect scope ends
        tempWebView.removeAllViews()
        // destroy() comes last because the WebView must not be touched after it; the calls above
        // all need a live instance.
        tempWebView.destroy()
    }
}
