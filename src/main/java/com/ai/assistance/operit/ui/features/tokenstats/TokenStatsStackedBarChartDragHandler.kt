/*
 * Lets a horizontal drag move the selected bar of the stacked bar chart: the pointer's x, divided
 * by each bar's slot width, names the bar, and the index is kept in shared int state.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket

class TokenStatsStackedBarChartDragHandler(
        private val barAreaPx: Float,
        private val buckets: List<TokenStatsTrendBucket>,
        private val selectedIndexDelegate: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures { change, _ ->
            change.consume()
            // A drag left of the chart clamps to 0, and a drag past the right end clamps to
            // lastIndex.
            val index = (change.position.x / barAreaPx).toInt().coerceIn(0, buckets.lastIndex)
            selectedIndexDelegate.intValue = index
        }
    }
}
