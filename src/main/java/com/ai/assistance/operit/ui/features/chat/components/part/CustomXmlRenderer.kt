/*
 * Turns one XML block of a chat message into Compose UI by reading the block's leading tag name
 * and handing the text to a matching private composable, or showing it as formatted monospace text
 * when no tag matches. Regexes at file level, together with the attribute, innerText and unescape
 * helpers, pull attributes, parameters and body text out of the raw string. A tool call uses a
 * token estimate to choose between a parameter list and a short token count. Each block keeps its
 * own remembered expand or dialog flag, so no state is shared between blocks.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.util.stream.Stream

/**
 * At about four characters a token, 200 inner characters give (200+3)/4 = 50 and still list the
 * parameters; 201 characters give 51 and fold.
 */
private const val TOOL_PARAM_TOKEN_THRESHOLD = 50

/**
 * Allows leading whitespace only, so text placed before the first tag gives no match and the block
 * falls through to the plain formatted text branch.
 */
private val TAG_NAME = Regex("""^\s*<([A-Za-z_][\w\-:.]*)""")
/**
 * The lazy body with DOT_MATCHES_ALL keeps multi-line values and stops at the first closing param
 * tag; names must be in double quotes.
 */
private val PARAM = Regex("""<param name="([^"]*)">(.*?)</param>""", RegexOption.DOT_MATCHES_ALL)
/**
 * The end-of-input alternative still matches a content element whose closing tag has not arrived
 * yet, so a partly streamed result can be shown.
 */
private val RESULT_CONTENT = Regex("""<content>(.*?)(</content>|$)""", RegexOption.DOT_MATCHES_ALL)
/**
 * Removes every tag, nested ones included, before entities are decoded, so an escaped "&lt;b&gt;"
 * is kept as visible text.
 */
private val ANY_TAG = Regex("<[^>]*>")

/** Renders the XML blocks of an AI message; holds the helpers its renderers share. */
class CustomXmlRenderer {
    /**
     * Estimates the tokens written so far inside the `<tag ...>` element of a streamed XML text
     * (about four characters a token, counted from the end of the open tag to the close tag or
     * the end of what has arrived). [append] takes the next chunk and returns the estimate.
     */
    class XmlInnerTokenCounter(private val tag: String) {
        /**
         * Keeps every chunk, so each append searches the whole text received so far.
         */
        private val text = StringBuilder()

        fun append(chunk: String): Long {
            text.append(chunk)
            // Requires whitespace or '>' right after the tag name, so "<tools>" does not count as
            // "<tool>"; the result is 0 until the open tag is complete.
            val open = Regex("<$tag(\\s[^>]*)?>").find(text) ?: return 0L
            val start = open.range.last + 1
            val close = text.indexOf("</$tag>", start)
            val innerChars = (if (close >= 0) close else text.length) - start
            // Rounds up: 5 inner characters give (5+3)/4 = 2, and an empty body gives 0.
            return (innerChars + 3) / 4L
        }
    }

    /**
     * One XML block of the message: a tool call, a tool result, a think block, a status, an HTML
     * page; any other element as syntax-coloured XML. [xmlStream] is the block's text while it
     * streams in.
     */
    @Composable
    fun RenderXmlContent(
        xmlContent: String,
        modifier: Modifier = Modifier,
        textColor: Color,
        xmlStream: Stream<String>? = null
    ) {
        when (TAG_NAME.find(xmlContent)?.groupValues?.get(1)) {
            "tool" -> ToolCall(xmlContent, modifier, textColor, xmlStream)
            "tool_result" -> ToolResult(xmlContent, modifier)
            "think", "thinking" -> Think(innerText(xmlContent), modifier, textColor)
            "status" -> Status(xmlContent, modifier, textColor)
            "html" -> HtmlPage(xmlContent, modifier)
            else -> Text(
                formatXmlText(xmlContent),
                modifier = modifier,
                color = textColor,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
            )
        }
    }

    // The expand flag starts false, so a call first shows only its name and summary row.
    @Composable
    private fun ToolCall(xmlContent: String, modifier: Modifier, textColor: Color, xmlStream: Stream<String>?) {
        val toolName = attribute(xmlContent, "name")
        val tokens =
            if (xmlStream != null) {
                // Starts at 0 and keeps collecting for as long as the same stream instance is
                // passed; a new stream restarts the producer.
                produceState(0L, xmlStream) { collectToolParamTokens(xmlStream) }.value
            } else {
                // A new counter each time the text changes, so the estimate is always taken from
                // the whole content and never added to an earlier count.
                remember(xmlContent) { XmlInnerTokenCounter("tool").append(xmlContent) }
            }
        val summary =
            if (tokens > TOOL_PARAM_FOLD_THRESHOLD) {
                "~$tokens tokens"
            } else {
                // For example, one parameter named path with value a.txt gives "path=a.txt"; the
                // summary is empty when there are no parameters.
                PARAM.findAll(xmlContent).joinToString(", ") { "${it.groupValues[1]}=${unescape(it.groupValues[2])}" }
            }
        val expanded = remember { mutableStateOf(false) }
        Column(modifier = modifier.fillMaxWidth()) {
            CanvasToolSummaryRow(
                toolName = toolName,
                summary = summary,
                semanticDescription = "$toolName: $summary",
                leadingIcon = Icons.Default.Build,
                titleColor = MaterialTheme.colorScheme.primary,
                summaryColor = textColor.copy(alpha = 0.7f),
                onClick = { expanded.value = !expanded.value }
            )
            if (expanded.value) {
                Text(
                    formatXmlText(xmlContent),
                    modifier = Modifier.padding(start = 24.dp),
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                )
            }
        }
    }

    @Composable
    private fun ToolResult(xmlContent: String, modifier: Modifier) {
        val context = LocalContext.current
        val toolName = attribute(xmlContent, "name")
        // Only an explicit status="error" counts as a failure, so a missing status attribute is
        // shown as success.
        val isSuccess = attribute(xmlContent, "status") != "error"
        // Takes the content element when present and otherwise the whole block with its tags
        // stripped.
        val result = unescape(RESULT_CONTENT.find(xmlContent)?.groupValues?.get(1) ?: innerText(xmlContent)).trim()
        val expanded = remember { mutableStateOf(false) }
        Column(modifier = modifier.fillMaxWidth()) {
            CanvasToolResultRow(
                summary = result,
                isSuccess = isSuccess,
                semanticDescription = "$toolName: $result",
                onClick = { expanded.value = !expanded.value },
                onCopyClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(toolName, result))
                }
            )
            if (expanded.value) {
                Text(result, modifier = Modifier.padding(start = 24.dp), style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    @Composable
    private fun Think(body: String, modifier: Modifier, textColor: Color) {
        val context = LocalContext.current
        // The flow is fetched once and starts as true, so thinking is shown until the stored
        // preference arrives; when it is false nothing is composed.
        val showThinkingProcess by remember { UserPreferencesManager.getInstance(context).showThinkingProcess }.collectAsState(initial = true)
        if (!showThinkingProcess) return
        val expanded = remember { mutableStateOf(false) }
        val thinkVisibilityState = remember { MutableTransitionState(false) }
        val scrollState = rememberScrollState()
        val autoScrollEnabled = remember { mutableStateOf(true) }
        val userHasInteractedWithScroll = remember { mutableStateOf(false) }
        val isProgrammaticScroll = remember { mutableStateOf(false) }
        // Runs on every expand toggle, keeping the animation target and the scroll flags in step
        // with the header.
        LaunchedEffect(expanded.value) {
            syncThinkVisibilityTarget(thinkVisibilityState, expanded)
            resetScrollFlagsWhenExpanded(expanded, autoScrollEnabled, userHasInteractedWithScroll)
        }
        LaunchedEffect(scrollState.value, scrollState.isScrollInProgress) {
            updateAutoScrollOnScroll(scrollState, expanded, isProgrammaticScroll, userHasInteractedWithScroll, autoScrollEnabled)
        }
        // Re-runs when streamed text grows or the animation settles; scrollThinkContentToBottom
        // does nothing until the body is composed and auto-scroll is on, then waits a frame so
        // maxValue includes the new text.
        LaunchedEffect(body, thinkVisibilityState.currentState) {
            scrollThinkContentToBottom(thinkVisibilityState.currentState, scrollState, autoScrollEnabled, isProgrammaticScroll)
        }
        // Uses the first line of the trimmed body as the header; an empty body gives an empty
        // title.
        val title = body.trim().lineSequence().firstOrNull().orEmpty()
        Column(modifier = modifier.fillMaxWidth()) {
            CanvasExpandableHeaderRow(
                title = title,
                semanticDescription = title,
                expanded = expanded.value,
                titleColor = textColor.copy(alpha = 0.7f),
                onClick = { expanded.value = !expanded.value }
            )
            AnimatedVisibility(visibleState = thinkVisibilityState) {
                // Capped at 240 dp and scrolled by the shared scrollState, which the effects above
                // move to the bottom.
                Text(
                    body.trim(),
                    modifier = Modifier.padding(start = 24.dp).heightIn(max = 240.dp).verticalScroll(scrollState),
                    color = textColor.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    @Composable
    private fun Status(xmlContent: String, modifier: Modifier, textColor: Color) {
        val type = attribute(xmlContent, "type")
        // Falls back from inner text to the title attribute to the type, so an empty block with
        // type "complete" shows "complete".
        val text = innerText(xmlContent).trim().ifEmpty { attribute(xmlContent, "title").ifEmpty { type } }
        if (type == "warning" || type == "error") {
            CanvasWarningStatusRow(summaryText = text, modifier = modifier)
        } else {
            CanvasStatusCard(
                text = text,
                textColor = textColor,
                backgroundColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
                borderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                modifier = modifier
            )
        }
    }

    @Composable
    private fun HtmlPage(xmlContent: String, modifier: Modifier) {
        val showPage = remember { mutableStateOf(false) }
        TextButton(onClick = { showPage.value = true }, modifier = modifier, content = `ComposableSingletons$CustomXmlRendererKt`.`lambda$624156624`)
        if (showPage.value) {
            // usePlatformDefaultWidth = false lets the surface fill the whole screen width.
            Dialog(onDismissRequest = { showPage.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    Column {
                        TextButton(onClick = { showPage.value = false }, content = `ComposableSingletons$CustomXmlRendererKt`.`lambda$1610171401`)
                        HtmlWebView(xmlContent)
                    }
                }
            }
        }
    }

    @Composable
    private fun HtmlWebView(fullHtml: String) {
        val context = LocalContext.current
        // One WebView per context, kept across recompositions; WebViewDisposer ties its cleanup to
        // this composable leaving composition.
        val webView = remember(context) { WebView(context) }
        DisposableEffect(webView) { WebViewDisposer(webView) }
        // update passes the full block, html tag included, to loadHtmlContent whenever the view is
        // updated.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize(), update = { loadHtmlContent(it, fullHtml) })
    }

    private fun attribute(xmlContent: String, name: String): String {
        // Searches only the open tag, so attributes of nested elements are never read; a missing
        // attribute gives an empty string.
        val openTag = xmlContent.substringBefore('>')
        return Regex("""\b$name="([^"]*)"""").find(openTag)?.groupValues?.get(1).orEmpty()
    }

    private fun innerText(xmlContent: String): String = unescape(ANY_TAG.replace(xmlContent, ""))

    // Decodes &amp; last, so "&amp;lt;" becomes "&lt;" and not "<"; other entities are left as
    // they are.
    private fun unescape(text: String): String = text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    companion object {
        /** Tool parameters estimated above this many tokens are shown folded. */
        const val TOOL_PARAM_FOLD_THRESHOLD = TOOL_PARAM_TOKEN_THRESHOLD
    }
}
