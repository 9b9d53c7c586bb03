/*
 * Maps a tap on an area chart to the bucket under it and stores that index in the shared int
 * state, using the same rule as the area chart drag handler.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket

private class TokenStatsAreaChartTapHandler(
    private val stepPx: Float,
    private val buckets: List<TokenStatsTrendBucket>,
    private val selectedIndexDelegate: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            val index = (offset.x / stepPx).toInt().coerceIn(0, buckets.lastIndex)
            selectedIndexDelegate.intValue = index
        }
    }
}
