package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.webkit.WebView

/** Request focus on the WebView. */
val FocusWebView: (WebView) -> Unit = { webView: WebView -> webView.requestFocus() }
