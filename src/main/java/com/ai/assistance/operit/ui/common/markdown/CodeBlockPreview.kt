package com.ai.assistance.operit.ui.common.markdown

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView

/** What a code block can be previewed as. */
enum class CodeBlockPreviewType {
    MERMAID,
    HTML
}

/**
 * One line of a code block in monospace: the highlighted text from [lineCache] when it holds the
 * line, else the plain line. Without [autoWrapEnabled] the line stays on one row.
 */
@Composable
fun CachedCodeLine(
    line: String,
    language: String,
    lineIndex: Int,
    lineCache: Map<String, AnnotatedString>,
    autoWrapEnabled: Boolean,
    modifier: Modifier = Modifier
) {
    val text = lineCache[line] ?: remember(line, language, lineIndex) { AnnotatedString(line) }
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall,
        fontFamily = FontFamily.Monospace,
        softWrap = autoWrapEnabled,
        maxLines = if (autoWrapEnabled) Int.MAX_VALUE else 1,
        overflow = TextOverflow.Clip
    )
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun PreviewWebView(html: String, mermaid: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val webView = remember(context) {
        WebView(context).apply { settings.javaScriptEnabled = true }
    }
    DisposableEffect(webView) {
        if (mermaid) EnhancedCodeBlockMermaidDisposer(webView) else EnhancedCodeBlockHtmlDisposer(webView)
    }
    AndroidView(
        factory = { webView },
        modifier = modifier,
        update = { it.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null) }
    )
}

/** An HTML code block shown as a web page. */
@Composable
fun HtmlPreviewRenderer(htmlContent: String, modifier: Modifier = Modifier) {
    PreviewWebView(htmlContent, mermaid = false, modifier = modifier)
}

/**
 * A Mermaid diagram in a web page. The page draws it with `mermaid.min.js` from the app's assets
 * when the app ships that script; otherwise the page shows the diagram source.
 */
@Composable
fun MermaidRenderer(mermaidContent: String, modifier: Modifier = Modifier) {
    val escaped = mermaidContent
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
    val html = """
        <!DOCTYPE html>
        <html><head><meta name="viewport" content="width=device-width, initial-scale=1">
        <script src="mermaid.min.js"></script></head>
        <body><pre class="mermaid">$escaped</pre>
        <script>if (window.mermaid) { mermaid.initialize({ startOnLoad: true }); }</script>
        </body></html>
    """.trimIndent()
    PreviewWebView(html, mermaid = true, modifier = modifier)
}
