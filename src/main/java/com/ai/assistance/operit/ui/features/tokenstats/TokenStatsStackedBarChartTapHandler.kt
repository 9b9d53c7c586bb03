/*
 * Selects the stacked bar under a tap by dividing its x by barAreaPx and writing the clamped index
 * to the shared state, the same rule the stacked bar drag handler uses.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket

class TokenStatsStackedBarChartTapHandler(
        private val barAreaPx: Float,
        private val buckets: List<TokenStatsTrendBucket>,
        private val selectedIndexDelegate: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            val index = (offset.x / barAreaPx).toInt().coerceIn(0, buckets.lastIndex)
            selectedIndexDelegate.intValue = index
        }
    }
}
