/*
 * Maps a horizontal drag on an area chart to the bucket under the pointer and writes that index
 * into a shared int state that the chart reads.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket

private class TokenStatsAreaChartDragHandler(
    private val stepPx: Float,
    private val buckets: List<TokenStatsTrendBucket>,
    private val selectedIndexDelegate: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures { change, _ ->
            change.consume()
            // Each bucket is stepPx wide, so x 95 with stepPx 40 gives 2. An x off the chart
            // clamps into 0..lastIndex, and an empty bucket list makes coerceIn throw.
            val index = (change.position.x / stepPx).toInt().coerceIn(0, buckets.lastIndex)
            selectedIndexDelegate.intValue = index
        }
    }
}
