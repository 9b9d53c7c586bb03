/*
 * Draws a markdown table on one Compose canvas with Android text layouts. The table text is parsed
 * into equal-length rows of cell strings. Each cell becomes styled text laid out by StaticLayout,
 * and columns and rows take the size of their widest and tallest cell. MarkdownTableRenderer
 * caches the parse and the layout and keeps a horizontal scroll offset in state. That state goes
 * to both pointer handlers and is read by the draw pass; the fling job and velocity state go to
 * the drag handler.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlin.math.ceil

/**
 * A row whose cells hold only dashes with optional colons, such as "|---|:--:|", counts as the
 * separator and is dropped.
 */
private val TABLE_SEPARATOR = Regex("""^\s*\|?\s*:?-+:?\s*(\|\s*:?-+:?\s*)*\|?\s*$""")
private val CELL_MARKUP = Regex("""\*\*(.+?)\*\*|`([^`]+)`|\[([^\]]+)]\(([^)\s]+)[^)]*\)""")

/**
 * A markdown table drawn on one canvas: cells laid out as text (bold header row, bold / code /
 * links inside cells), sideways drag with fling when it is wider than the space, links opened on
 * tap.
 */
@Composable
fun MarkdownTableRenderer(
    tableContent: String,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    onLinkClick: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val touchSlop = LocalViewConfiguration.current.touchSlop
    val coroutineScope = rememberCoroutineScope()
    val scrollOffsetPx = remember { mutableStateOf(0f) }
    val flingJob = remember { mutableStateOf<Job?>(null) }
    val dragVelocityPxPerSec = remember { mutableStateOf(0f) }
    val lastDragEventTimeMs = remember { mutableStateOf(0L) }
    val cellHorizontalPaddingPx = with(density) { 8.dp.toPx() }
    val cellVerticalPaddingPx = with(density) { 6.dp.toPx() }
    // Cells wider than this wrap onto further lines inside their column.
    val maxCellWidthPx = with(density) { 240.dp.roundToPx() }
    val textColor = textStyle.color.toArgb()
    val rows = remember(tableContent) { parseTableRows(tableContent) }
    // The layout is redone only when the rows, the style or the density change. The paint's color
    // comes from the style, which is one of the keys.
    val renderLayout = remember(rows, textStyle, density) {
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            textSize = with(density) { textStyle.fontSize.toPx() }
            color = textColor
        }
        layoutTable(rows, paint, maxCellWidthPx, cellHorizontalPaddingPx, cellVerticalPaddingPx)
    }
    // The default opener sends an ACTION_VIEW intent in a new task. runCatching absorbs failures
    // such as no app being able to open the link.
    val openLink = onLinkClick ?: { url: String ->
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        Unit
    }
    val gridColor = textStyle.color.copy(alpha = 0.25f)
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val totalWidthPx = renderLayout.columnWidthsPx.sum().toFloat()
        val totalHeightPx = renderLayout.rowHeightsPx.sum().toFloat()
        // For example, columns of 300 and 400 px in a 500 px wide box allow 200 px of scroll; a
        // table that fits gets 0.
        val maxScrollPx = (totalWidthPx - constraints.maxWidth).coerceAtLeast(0f)
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { totalHeightPx.toDp() })
                .clipToBounds()
                .semantics { contentDescription = renderLayout.cells.joinToString("\n") { row -> row.joinToString(" | ") { it.layout.text } } }
                .pointerInput(
                    maxScrollPx,
                    DragScrollPointerInputHandler(
                        maxScrollPx, dragVelocityPxPerSec, lastDragEventTimeMs, coroutineScope, scrollOffsetPx, flingJob
                    )
                )
                .pointerInput(
                    renderLayout,
                    LinkTapPointerHandler(
                        openLink, touchSlop, renderLayout, cellHorizontalPaddingPx, cellVerticalPaddingPx, scrollOffsetPx
                    )
                )
        ) {
            // The stored offset is clamped again because maxScrollPx can shrink, for example when
            // the box gets wider, while the offset still holds an older, larger value.
            val scroll = scrollOffsetPx.value.coerceIn(0f, maxScrollPx)
            var y = 0f
            // x and y add up column widths and row heights. Each cell is drawn at its column's
            // left edge minus the scroll plus padding, and save/restore undoes the translation
            // before the next cell.
            renderLayout.cells.forEachIndexed { row, cells ->
                var x = 0f
                cells.forEachIndexed { col, cell ->
                    val left = x - scroll
                    drawIntoCanvas { canvas ->
                        canvas.nativeCanvas.save()
                        canvas.nativeCanvas.translate(left + cellHorizontalPaddingPx, y + cellVerticalPaddingPx)
                        cell.layout.draw(canvas.nativeCanvas)
                        canvas.nativeCanvas.restore()
                    }
                    x += renderLayout.columnWidthsPx[col]
                    // A vertical line is drawn at each cell's right edge; the first column's left
                    // edge and the table's top get no line.
                    drawLine(gridColor, Offset(x - scroll, y), Offset(x - scroll, y + renderLayout.rowHeightsPx[row]))
                }
                y += renderLayout.rowHeightsPx[row]
                drawLine(gridColor, Offset(-scroll, y), Offset(totalWidthPx - scroll, y))
            }
        }
    }
}

/** The cells of each row; the separator row under the header is dropped. */
private fun parseTableRows(tableContent: String): List<List<String>> {
    // Blank lines and separator rows are dropped, and one leading and one trailing pipe are
    // removed. For example, "| a | b |" becomes ["a", "b"].
    val rows = tableContent.split('\n')
        .filter { it.isNotBlank() && !TABLE_SEPARATOR.matches(it) }
        .map { line -> line.trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() } }
    val columns = rows.maxOfOrNull { it.size } ?: 0
    // Short rows are padded with empty cells up to the longest row, so every row has the same
    // length, which layoutTable's indexing depends on. A header of 3 cells and a row "|x|" give
    // ["x", "", ""]. Empty input gives no rows.
    return rows.map { it + List(columns - it.size) { "" } }
}

/**
 * Text between matches is copied unchanged, and each match is replaced by its inner text with a
 * span. For example, "**a** `b`" gives "a b" with a bold, b monospace.
 */
private fun cellText(cell: String, bold: Boolean): Spanned {
    val text = SpannableStringBuilder()
    var last = 0
    for (match in CELL_MARKUP.findAll(cell)) {
        text.append(cell, last, match.range.first)
        val start = text.length
        val g = match.groups
        when {
            g[1] != null -> text.append(g[1]!!.value).setSpan(StyleSpan(Typeface.BOLD), start, text.length, 0)
            g[2] != null -> text.append(g[2]!!.value).setSpan(TypefaceSpan("monospace"), start, text.length, 0)
            else -> text.append(g[3]!!.value).setSpan(URLSpan(g[4]!!.value), start, text.length, 0)
        }
        last = match.range.last + 1
    }
    text.append(cell, last, cell.length)
    // The header row is bolded over its whole text, on top of any inner spans.
    if (bold) text.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, 0)
    return text
}

private fun layoutTable(
    rows: List<List<String>>,
    paint: TextPaint,
    maxCellWidthPx: Int,
    cellHorizontalPaddingPx: Float,
    cellVerticalPaddingPx: Float
): TableRenderLayout {
    val cells = rows.mapIndexed { row, cellsOfRow ->
        cellsOfRow.map { cell ->
            val text = cellText(cell, bold = row == 0)
            // The width is the text's one-line width rounded up, clamped to 1..maxCellWidthPx. At
            // a 480 px cap, 310 px stays 310 and 900 px becomes 480 and wraps; the minimum of 1
            // gives empty cells a valid width.
            val width = ceil(Layout.getDesiredWidth(text, paint)).toInt().coerceIn(1, maxCellWidthPx)
            TableCellLayout(StaticLayout.Builder.obtain(text, 0, text.length, paint, width).build())
        }
    }
    // The column count is taken from the first row, which is safe because parseTableRows makes all
    // rows the same length. No rows means no columns and zero totals.
    val columns = cells.firstOrNull()?.size ?: 0
    val columnWidthsPx = (0 until columns).map { col ->
        cells.maxOf { it[col].layout.width } + (cellHorizontalPaddingPx * 2).toInt()
    }
    val rowHeightsPx = cells.map { row ->
        (row.maxOfOrNull { it.layout.height } ?: 0) + (cellVerticalPaddingPx * 2).toInt()
    }
    return TableRenderLayout(cells, columnWidthsPx, rowHeightsPx)
}
