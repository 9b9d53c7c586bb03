/*
 * Detects a single-finger tap on a table and, when it lands on a URLSpan in a cell's text layout,
 * passes the span's url to onLinkClick and consumes the release. The pointer is followed until
 * release, and a second pressed pointer, losing the pointer, movement beyond touch slop or another
 * handler consuming a move all abandon the tap. Rows and columns are then walked, summing heights
 * and widths, to find the cell under the release point.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.text.Spanned
import android.text.style.URLSpan
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun AwaitPointerEventScope.handleTableLinkTap(
    touchSlop: Float,
    renderLayout: TableRenderLayout,
    cellHorizontalPaddingPx: Float,
    cellVerticalPaddingPx: Float,
    scrollOffsetPx: MutableState<Float>,
    onLinkClick: (String) -> Unit,
) {
    // The down is read on the Initial pass without requiring it to be unconsumed, so an enclosing
    // clickable does not block it; later events are read on the Final pass, after other handlers
    // have run.
    val down = awaitFirstDown(false, PointerEventPass.Initial)
    val downId = down.id
    val downPosition = down.position
    var canceled = false
    var movedBeyondSlop = false
    var pointerUp: PointerInputChange? = null
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Final)
        // A second pressed pointer turns the gesture into something other than a tap.
        if (event.changes.any { it.id != downId && it.pressed }) {
            canceled = true
        }
        val change = event.changes.firstOrNull { it.id == downId }
        if (change == null) {
            canceled = true
            break
        }
        if ((change.position - downPosition).getDistance() > touchSlop) {
            movedBeyondSlop = true
        }
        // A consumed move that is still pressed means another handler, such as drag scrolling,
        // claimed the gesture. The down itself does not count: a clickable bubble around the
        // table consumes every down.
        if (change.isConsumed && change.pressed && change.previousPressed) {
            canceled = true
        }
        if (!change.pressed) {
            pointerUp = change
            break
        }
    }
    if (canceled || movedBeyondSlop || pointerUp == null) {
        return
    }
    val upPosition = pointerUp.position
    var y = 0f
    var row = 0
    while (row < renderLayout.cells.size) {
        val rowCells = renderLayout.cells[row]
        var x = 0f
        var col = 0
        while (col < rowCells.size) {
            // Only columns shift with the horizontal scroll. With widths 100 and 120 and offset
            // 50, column 1 spans 50..170.
            val left = x - scrollOffsetPx.value
            val width = renderLayout.columnWidthsPx[col].toFloat()
            val height = renderLayout.rowHeightsPx[row].toFloat()
            val insideCell =
                upPosition.x >= left &&
                    upPosition.x <= left + width &&
                    upPosition.y >= y &&
                    upPosition.y <= height + y
            if (insideCell) {
                val cell = rowCells[col]
                val text = cell.layout.text
                if (text is Spanned) {
                    // Removing the padding makes the point relative to the text layout; taps in
                    // the padding fall outside the text and open nothing.
                    val localX = upPosition.x - left - cellHorizontalPaddingPx
                    val localY = upPosition.y - y - cellVerticalPaddingPx
                    val insideText =
                        localX >= 0f &&
                            localX <= cell.layout.width.toFloat() &&
                            localY >= 0f &&
                            localY < cell.layout.height.toFloat()
                    if (insideText) {
                        // Line and horizontal position give the character under the point, and the
                        // zero-length query returns URLSpans covering that offset; the first one
                        // is used.
                        val lineIndex = cell.layout.getLineForVertical(localY.toInt())
                        val charOffset =
                            cell.layout.getOffsetForHorizontal(lineIndex, localX)
                        val spans =
                            text.getSpans(charOffset, charOffset, URLSpan::class.java)
                        val urlSpan = spans.firstOrNull()
                        if (urlSpan != null) {
                            val url = urlSpan.url
                            onLinkClick(url)
                            pointerUp.consume()
                        }
                    }
                }
                // The first cell containing the point ends the search, hit or not, so a shared
                // edge resolves to the earlier cell.
                return
            }
            x += width
            col++
        }
        y += renderLayout.rowHeightsPx[row].toFloat()
        row++
    }
}
