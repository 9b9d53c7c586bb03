/*
 * Handles taps on the heatmap by clearing any drag indicator and toggling selectedDay for the
 * tapped cell. It uses the same step and block geometry as the drag handler.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

import com.ai.assistance.operit.data.stats.TokenActivityDay

internal fun tokenActivityDailyHeatmapTapHandler(
    stepPx: Float,
    blockPx: Float,
    grid: List<List<TokenActivityDay>>,
    indicatorDay: MutableState<TokenActivityDay?>,
    indicatorColumn: MutableIntState,
    indicatorRow: MutableIntState,
    selectedDay: MutableState<TokenActivityDay?>
): PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(
        onTap = { position ->
            indicatorDay.value = null
            indicatorColumn.intValue = -1
            indicatorRow.intValue = -1
            // Taps in the gap between cells are ignored; tapping the selected day deselects it
            if (position.x % stepPx < blockPx && position.y % stepPx < blockPx) {
                // Unlike the drag path, indices are not clamped. A tap beyond the grid yields null
                // from getOrNull and leaves the selection unchanged, for example x = 200 with step
                // 14 gives column 14.
                val column = (position.x / stepPx).toInt()
                val row = (position.y / stepPx).toInt()
                grid.getOrNull(column)?.getOrNull(row)?.let { day ->
                    selectedDay.value = if (selectedDay.value == day) null else day
                }
            }
        }
    )
}
