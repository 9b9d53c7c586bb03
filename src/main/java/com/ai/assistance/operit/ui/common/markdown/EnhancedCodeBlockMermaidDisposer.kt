/*
 * Cleans up the given WebView when the DisposableEffect that returned this object is disposed. It
 * runs the same sequence as EnhancedCodeBlockHtmlDisposer: stop, blank page, clear history, remove
 * children, destroy.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

class EnhancedCodeBlockMermaidDisposer(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
                            try {
                                // Stop loading and clear the WebView
                                webView.stopLoading()
                                webView.loadUrl("about:blank")
                                webView.clearHistory()
                                webView.removeAllViews()
                                // Destroy comes last because a destroyed WebView must receive no
                                // further calls. An exception thrown by any earlier step skips
                                // this call.
                                webView.destroy()
                            } catch (e: Throwable) {
                                // Ignore cleanup errors
                            }
    }
}
