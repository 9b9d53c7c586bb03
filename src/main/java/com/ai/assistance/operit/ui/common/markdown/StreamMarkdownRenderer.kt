package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.ui.theme.AiMarkdownTextLayoutSettings
import com.ai.assistance.operit.util.markdown.MarkdownNode
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream

/** The node list of one parse of the text, with the text streams of its XML blocks. */
private class RenderedMarkdown(
    val nodes: List<MarkdownNode>,
    val xmlNodeStreams: Map<Int, Stream<String>>
)

/**
 * Renders markdown (an AI reply, growing while it streams in): text with inline markdown as
 * styled text, fenced code through [EnhancedCodeBlock], tables through [MarkdownTableRenderer],
 * image lines through [MarkdownImageRenderer], XML blocks through [xmlRenderer]. Each new
 * [content] is split into nodes anew; the last finished node list stays shown meanwhile (the raw
 * text before the first one). [textLayoutSettings] set line height, letter spacing and the gap
 * between paragraphs and blocks.
 */
@Composable
fun StreamMarkdownRenderer(
    content: String,
    modifier: Modifier = Modifier,
    textColor: Color = LocalContentColor.current,
    textLayoutSettings: AiMarkdownTextLayoutSettings = AiMarkdownTextLayoutSettings(),
    xmlRenderer: @Composable (xmlContent: String, xmlStream: Stream<String>?) -> Unit = { xml, _ ->
        Text(xml, color = textColor)
    }
) {
    val rendered = remember { mutableStateOf<RenderedMarkdown?>(null) }
    LaunchedEffect(content) {
        val nodes = mutableStateListOf<MarkdownNode>()
        val xmlNodeStreams = mutableStateMapOf<Int, Stream<String>>()
        collectMarkdownNodes(stream { emit(content) }, nodes, BatchNodeUpdater(), xmlNodeStreams)
        rendered.value = RenderedMarkdown(nodes, xmlNodeStreams)
    }
    val typography = MaterialTheme.typography
    val fontSizes = FontSizes(
        bodyMedium = typography.bodyMedium.fontSize,
        headlineLarge = typography.headlineLarge.fontSize,
        headlineMedium = typography.headlineMedium.fontSize,
        headlineSmall = typography.headlineSmall.fontSize,
        titleLarge = typography.titleLarge.fontSize,
        titleMedium = typography.titleMedium.fontSize,
        titleSmall = typography.titleSmall.fontSize,
    )
    val textStyle = typography.bodyMedium.copy(
        color = textColor,
        lineHeight = typography.bodyMedium.lineHeight * textLayoutSettings.lineHeightMultiplier,
        letterSpacing = textLayoutSettings.letterSpacingSp.sp
    )
    val current = rendered.value
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(textLayoutSettings.paragraphSpacingDp.dp)
    ) {
        if (current == null) {
            Text(content, style = textStyle)
            return@Column
        }
        current.nodes.forEachIndexed { index, node ->
            when (node.type) {
                MarkdownProcessorType.CODE_BLOCK -> {
                    val (language, code) = splitCodeFence(node.content.toString())
                    EnhancedCodeBlock(code = code, language = language)
                }
                MarkdownProcessorType.TABLE ->
                    MarkdownTableRenderer(tableContent = node.content.toString(), textStyle = textStyle)
                MarkdownProcessorType.XML_BLOCK ->
                    xmlRenderer(node.content.toString().trim(), current.xmlNodeStreams[index])
                MarkdownProcessorType.HORIZONTAL_RULE -> HorizontalDivider(color = textColor.copy(alpha = 0.3f))
                MarkdownProcessorType.HTML_BREAK -> Spacer(Modifier.fillMaxWidth())
                MarkdownProcessorType.BLOCK_LATEX ->
                    Text(
                        node.content.toString().trim().removeSurrounding("$$").removeSurrounding("\\[", "\\]").trim(),
                        style = textStyle.copy(fontFamily = FontFamily.Serif, fontStyle = FontStyle.Italic)
                    )
                else -> MarkdownTextNode(node, textStyle, fontSizes, textLayoutSettings)
            }
        }
    }
}

/** The language named on the opening fence and the code between the fences. */
private fun splitCodeFence(block: String): Pair<String, String> {
    val lines = block.trimEnd('\n').split('\n')
    val fence = lines.first().trimStart()
    val marker = fence.takeWhile { it == fence.firstOrNull() }
    val language = fence.drop(marker.length).trim()
    val body = lines.drop(1)
    val closed = body.isNotEmpty() && body.last().trim().let { it.length >= marker.length && it.all { c -> c == marker[0] } }
    return language to (if (closed) body.dropLast(1) else body).joinToString("\n")
}

private const val LATEX_MARK = '\u0001'
private val IMAGE_LINE = Regex("""^\s*!\[([^\]]*)]\(([^)\s]+)[^)]*\)\s*$""")
private val HEADING = Regex("""^\s{0,3}(#{1,6})\s+(.*?)\s*#*\s*$""")
private val BULLET = Regex("""^(\s*)[-*+]\s+(.*)$""")
private val ORDERED = Regex("""^(\s*)(\d+[.)])\s+(.*)$""")
private val QUOTE = Regex("""^\s{0,3}>\s?(.*)$""")
private val INLINE = Regex(
    """(\*\*|__)(.+?)\1|~~(.+?)~~|`([^`]+)`|!\[([^\]]*)]\([^)]*\)|\[([^\]]+)]\(([^)\s]+)[^)]*\)""" +
        """|(?<![\w*])\*(?!\s)(.+?)(?<!\s)\*(?![\w*])|(?<![\w_])_(?!\s)(.+?)(?<!\s)_(?![\w_])""" +
        """|$LATEX_MARK([^$LATEX_MARK]*)$LATEX_MARK"""
)

/** A paragraph of a text node: styled text (a heading when [headingLevel] > 0) or an image line. */
private class TextParagraph(
    val text: AnnotatedString? = null,
    val headingLevel: Int = 0,
    val imageUrl: String? = null,
    val imageAlt: String = ""
)

@Composable
private fun MarkdownTextNode(
    node: MarkdownNode,
    textStyle: TextStyle,
    fontSizes: FontSizes,
    settings: AiMarkdownTextLayoutSettings
) {
    // Inline LaTeX children are marked so the inline pass styles them as formulas.
    val source =
        if (node.children.isEmpty()) {
            node.content.toString()
        } else {
            node.children.joinToString("") { child ->
                if (child.type == MarkdownProcessorType.INLINE_LATEX) {
                    LATEX_MARK + child.content.toString().trim('$').removeSurrounding("\\(", "\\)") + LATEX_MARK
                } else {
                    child.content.toString()
                }
            }
        }
    val quoteColor = textStyle.color.copy(alpha = 0.7f)
    val codeBackground = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    val linkColor = MaterialTheme.colorScheme.primary
    val paragraphs = remember(source, quoteColor, codeBackground, linkColor) {
        splitParagraphs(source, InlineStyles(quoteColor, codeBackground, linkColor))
    }
    paragraphs.forEach { paragraph ->
        when {
            paragraph.imageUrl != null -> MarkdownImageRenderer(paragraph.imageUrl, paragraph.imageAlt)
            paragraph.headingLevel > 0 -> {
                val size = when (paragraph.headingLevel) {
                    1 -> fontSizes.headlineSmall
                    2 -> fontSizes.titleLarge
                    3 -> fontSizes.titleMedium
                    else -> fontSizes.titleSmall
                }
                Text(
                    paragraph.text!!,
                    style = textStyle.copy(
                        fontSize = size,
                        fontWeight = FontWeight.Bold,
                        lineHeight = size * (1.3f * settings.lineHeightMultiplier)
                    )
                )
            }
            else -> Text(paragraph.text!!, style = textStyle.copy(fontSize = fontSizes.bodyMedium))
        }
    }
}

private class InlineStyles(val quoteColor: Color, val codeBackground: Color, val linkColor: Color)

/** Blank lines end paragraphs; headings and image lines are paragraphs of their own. */
private fun splitParagraphs(source: String, styles: InlineStyles): List<TextParagraph> {
    val paragraphs = ArrayList<TextParagraph>()
    val lines = ArrayList<String>()
    fun flush() {
        if (lines.isEmpty()) return
        paragraphs.add(TextParagraph(text = buildAnnotatedString {
            lines.forEachIndexed { i, line ->
                if (i > 0) append('\n')
                appendLine(line, styles)
            }
        }))
        lines.clear()
    }
    for (line in source.trim('\n').split('\n')) {
        val image = IMAGE_LINE.find(line)
        val heading = HEADING.find(line)
        when {
            line.isBlank() -> flush()
            image != null -> {
                flush()
                paragraphs.add(TextParagraph(imageUrl = image.groupValues[2], imageAlt = image.groupValues[1]))
            }
            heading != null -> {
                flush()
                paragraphs.add(
                    TextParagraph(
                        text = buildAnnotatedString { appendInline(heading.groupValues[2], styles) },
                        headingLevel = heading.groupValues[1].length
                    )
                )
            }
            else -> lines.add(line)
        }
    }
    flush()
    return paragraphs
}

/** One line: list items get a bullet (or keep their number), quotes are dimmed and italic. */
private fun AnnotatedString.Builder.appendLine(line: String, styles: InlineStyles) {
    val bullet = BULLET.find(line)
    val ordered = ORDERED.find(line)
    val quote = QUOTE.find(line)
    when {
        bullet != null -> {
            append(bullet.groupValues[1] + "\u2022 ")
            appendInline(bullet.groupValues[2], styles)
        }
        ordered != null -> {
            append(ordered.groupValues[1] + ordered.groupValues[2] + " ")
            appendInline(ordered.groupValues[3], styles)
        }
        quote != null -> withStyle(SpanStyle(color = styles.quoteColor, fontStyle = FontStyle.Italic)) {
            append("\u258E ")
            appendInline(quote.groupValues[1], styles)
        }
        else -> appendInline(line, styles)
    }
}

/** Bold, italic, strike-through, inline code, links, inline formulas; an inline image shows its alt text. */
private fun AnnotatedString.Builder.appendInline(text: String, styles: InlineStyles) {
    var last = 0
    for (match in INLINE.findAll(text)) {
        append(text.substring(last, match.range.first))
        val g = match.groups
        when {
            g[2] != null -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { appendInline(g[2]!!.value, styles) }
            g[3] != null -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { appendInline(g[3]!!.value, styles) }
            g[4] != null -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = styles.codeBackground)) { append(g[4]!!.value) }
            g[5] != null -> append(g[5]!!.value)
            g[6] != null ->
                withLink(LinkAnnotation.Url(g[7]!!.value, TextLinkStyles(SpanStyle(color = styles.linkColor, textDecoration = TextDecoration.Underline)))) {
                    appendInline(g[6]!!.value, styles)
                }
            g[8] != null -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { appendInline(g[8]!!.value, styles) }
            g[9] != null -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { appendInline(g[9]!!.value, styles) }
            else -> withStyle(SpanStyle(fontFamily = FontFamily.Serif, fontStyle = FontStyle.Italic)) { append(g[10]!!.value) }
        }
        last = match.range.last + 1
    }
    append(text.substring(last))
}
