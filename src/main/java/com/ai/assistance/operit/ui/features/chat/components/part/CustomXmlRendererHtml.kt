/*
 * Loads a complete HTML string into a WebView without any base URL.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import android.webkit.WebView

internal fun loadHtmlContent(webView: WebView, fullHtml: String) {
    webView.loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null)
}
