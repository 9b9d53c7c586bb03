/*
 * Builds a pointer handler for the daily heatmap that, after a long press, follows the finger
 * across the grid and writes the day under it into the shared indicator state. The handler waits
 * for a long press and hands each later move to updateIndicator, which turns a position into a
 * column and row. When the press ends or the pointer leaves the event stream, the indicator is
 * cleared. If the long press is cancelled, nothing is updated.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.data.stats.TokenActivityDay

internal fun tokenActivityDailyHeatmapDragHandler(
    density: Density,
    stepPx: Float,
    blockPx: Float,
    columns: Int,
    grid: List<List<TokenActivityDay>>,
    indicatorDay: MutableState<TokenActivityDay?>,
    indicatorColumn: MutableIntState,
    indicatorRow: MutableIntState
): PointerInputEventHandler = PointerInputEventHandler {
    val pointerScope = this
    val thresholdPerMs = with(density) { 150.dp.toPx() } / 1000f
    awaitEachGesture {
        // Passing requireUnconsumed = false lets the handler see a down even when another modifier
        // has already consumed it.
        val down = awaitFirstDown(requireUnconsumed = false)
        // A null result means the pointer lifted or moved too far before the long-press timeout,
        // so this gesture is dropped and no indicator is shown.
        val longPressChange =
            awaitLongPressOrCancellation(down.id) ?: return@awaitEachGesture
        // Consuming the long-press change lets other detectors that check consumption treat this
        // press as handled.
        longPressChange.consume()
        updateIndicator(
            scope = pointerScope,
            step = stepPx,
            block = blockPx,
            columns = columns,
            grid = grid,
            indicatorDay = indicatorDay,
            indicatorColumn = indicatorColumn,
            indicatorRow = indicatorRow,
            position = longPressChange.position
        )
        while (true) {
            val event = awaitPointerEvent()
            // If the tracked pointer is missing from the event, tracking stops and the indicator
            // is cleared below.
            val change =
                event.changes.firstOrNull { pointerChange -> pointerChange.id == down.id }
                    ?: break
            // The up check ignores consumption, so a lift still ends tracking after another
            // handler consumed it.
            if (change.changedToUpIgnoreConsumed()) {
                change.consume()
                break
            }
            val movedPosition = change.position
            updateIndicator(
                scope = pointerScope,
                step = stepPx,
                block = blockPx,
                columns = columns,
                grid = grid,
                indicatorDay = indicatorDay,
                indicatorColumn = indicatorColumn,
                indicatorRow = indicatorRow,
                position = movedPosition
            )
            val elapsedMs = change.uptimeMillis - down.uptimeMillis
            if (elapsedMs > thresholdPerMs) {
                change.consume()
            }
        }
        // A position outside the grid clears the indicator
        updateIndicator(
            scope = pointerScope,
            step = stepPx,
            block = blockPx,
            columns = columns,
            grid = grid,
            indicatorDay = indicatorDay,
            indicatorColumn = indicatorColumn,
            indicatorRow = indicatorRow,
            position = Offset(-1f, -1f)
        )
    }
}

/**
 * Maps a position in the handler's own pixel space to a grid cell. It sets the day, column and row
 * together, or sets -1 and null together when no day is hit.
 */
private fun updateIndicator(
    scope: PointerInputScope,
    step: Float,
    block: Float,
    columns: Int,
    grid: List<List<TokenActivityDay>>,
    indicatorDay: MutableState<TokenActivityDay?>,
    indicatorColumn: MutableIntState,
    indicatorRow: MutableIntState,
    position: Offset
) {
    val x = position.x
    val y = position.y
    if (x < 0f || x >= scope.size.width || y < 0f || y >= scope.size.height) {
        indicatorDay.value = null
        indicatorColumn.intValue = -1
        indicatorRow.intValue = -1
        return
    }
    // Positions in the gap between cells clear the indicator
    if (x % step >= block || y % step >= block) {
        indicatorDay.value = null
        indicatorColumn.intValue = -1
        indicatorRow.intValue = -1
        return
    }

    val nextColumn = (x / step).toInt().coerceIn(0, columns - 1)
    // Rows are clamped to 0..6, while columns are clamped to the count passed in.
    val nextRow = (y / step).toInt().coerceIn(0, 6)
    // The grid is indexed column first, then row. getOrNull returns null for a short or missing
    // column, which clears the indicator.
    val day = grid.getOrNull(nextColumn)?.getOrNull(nextRow)
    indicatorDay.value = day
    indicatorColumn.intValue = if (day == null) -1 else nextColumn
    indicatorRow.intValue = if (day == null) -1 else nextRow
}
